package com.brarovel.jep.functions.strings;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.BinaryFunction;

import java.text.MessageFormat;

/**
 * Substring from start. Does not throw an error if the length
 * of the substring goes off the end of the string.
 */
public class Left extends BinaryFunction {

    private static final long serialVersionUID = 330L;

    /**
     * {@inheritDoc}
     */
    @Override
    public Object eval(Object l, Object r) throws EvaluationException {
        String ls = asString(0, l);
        int num = asStrictInt(1, r);
        // Only negative counts are rejected; zero is accepted and yields the empty string.
        if (num < 0) {
            throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IndexOutOfRange"), toString(l, r), Integer.valueOf(num)));
        }
        // A count past the end returns the whole string instead of throwing, e.g. "abc" with 5
        // gives "abc" and with 2 gives "ab".
        if (num > ls.length()) return ls;
        else return ls.substring(0, num);
    }

}
