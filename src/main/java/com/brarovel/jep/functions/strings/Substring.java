/*
 * Extracts a substring by start index and an optional exclusive end index, taking two or three
 * arguments and rejecting any index outside the string instead of clamping it.
 */
package com.brarovel.jep.functions.strings;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.NaryFunction;

import java.text.MessageFormat;

/**
 * Substring extract function. Takes a start index and an
 * optional end index; throws an error if either is out of range.
 * 
 */
public class Substring extends NaryFunction {


    private static final long serialVersionUID = 330L;
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean checkNumberOfParameters(int n) {
        // Only two or three arguments pass, so eval can read args[1] unconditionally and reads
        // args[2] only when it exists.
        if (n==2 || n==3) return true;
        return false;
    }

    @Override
    public Object eval(Object[] args) throws EvaluationException {
        String ls = asString(0, args[0]);
        int len = ls.length();
        int start = asStrictInt(1, args[1]);
        // A start equal to the length is allowed and yields an empty string.
        if(start > len || start < 0)
            throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IndexOutOfRange"), toString(args), Integer.valueOf(start)));
        if (args.length==2) {
            return ls.substring(start);
        } else {
            int end = asStrictInt(2, args[2]);
            // The end is exclusive and must lie between start and the length; for "hello", 1 and 3
            // give "el".
            if(end < start || end > len)
                throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IndexOutOfRange"), toString(args), Integer.valueOf(end)));
            else return ls.substring(start, end);
        }
    }
}
