/*
 * Unary string function that turns its single argument into a string and returns it in upper case.
 */
package com.brarovel.jep.functions.strings;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.UnaryFunction;

/**
 * Converts a String to upper-case.
 * 
 */
public class UpperCase extends UnaryFunction {

    private static final long serialVersionUID = 330L;

    @Override
    public Object eval(Object arg) throws EvaluationException
    {
        String s = asString(0, arg);
        // Case mapping follows the default locale of the JVM.
        return s.toUpperCase();
    }
}
