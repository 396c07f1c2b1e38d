/*
 * Three-argument extract function that takes a string, a start index and a character count, and
 * returns up to that many characters from the start, stopping at the end of the string rather than
 * failing.
 */
package com.brarovel.jep.functions.strings;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.NaryFunction;

import java.text.MessageFormat;

/**
 * String middle extract function. Does not throw an
 * error if the size goes off the end of the string.
 */
public class Mid extends NaryFunction {


    private static final long serialVersionUID = 330L;

    /**
     * Constructor. Three parameters.
     */
    public Mid() {
        super(3);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object eval(Object[] args) throws EvaluationException {
        String ls = asString(0, args[0]);
        int len = ls.length();
        int start = asStrictInt(1, args[1]);
        // A start equal to the length is allowed and gives an empty string; a start below zero or
        // past the end is an error.
        if(start < 0 || start > len)
            throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IndexOutOfRange"), toString(args), Integer.valueOf(start)));
        int nc = asStrictInt(2, args[2]);
        if (nc < 0)
            throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IndexOutOfRange"), toString(args), Integer.valueOf(nc)));

        // Clamps the count: for "hello", start 3, count 10 exceeds 5-3, so "lo" is returned;
        // comparing against len - start avoids overflowing start + nc.
        if(nc > len - start) {
            return ls.substring(start);
        }
        else return ls.substring(start, start+nc);
    }

}
