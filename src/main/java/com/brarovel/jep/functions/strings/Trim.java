package com.brarovel.jep.functions.strings;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.UnaryFunction;

/**
 * Returns a string with leading and trailing whitespace removed.
 * Uses {@link java.lang.String#trim()}.
 * 
 */
public class Trim extends UnaryFunction {

    private static final long serialVersionUID = 330L;

    @Override
    public Object eval(Object arg) throws EvaluationException {
        String ls = asString(0, arg);
        // Removes only chars at or below U+0020, not other Unicode whitespace such as U+00A0.
        return ls.trim();
    }

}
