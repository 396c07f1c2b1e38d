package com.brarovel.jep.functions.strings;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.NaryBinaryFunction;

/**
 * String concatenation.
 *
 */
public class Concat extends NaryBinaryFunction {


    private static final long serialVersionUID = 330L;
    
    /**
     * Concatenate two objects.
     */
    @Override
    public Object eval(Object l, Object r) throws EvaluationException {
        return concat(l, r);
    }

    /**
     * Concatenate two objects.
     * 
     * @param l The left string
     * @param r The right string
     * @return The concatenated string
     */
    public String concat(Object l, Object r) throws EvaluationException {
        // A null or empty operand contributes whatever asString gives for it, and the result
        // length is the sum of both, e.g. "ab" and "cd" give "abcd".
        String ls = asString(-1, l);
        String rs = asString(-1, r);

        return ls + rs;
    }
}
