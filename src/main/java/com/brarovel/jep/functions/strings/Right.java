package com.brarovel.jep.functions.strings;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.BinaryFunction;

import java.text.MessageFormat;

/**
 * String extract from end. Does not throw an
 * error if the length of the string goes off the
 * end of the string.
 */
public class Right extends BinaryFunction {


    private static final long serialVersionUID = 330L;

    @Override
    public Object eval(Object l, Object r) throws EvaluationException {
        String ls = asString(0, l);
        int num = asStrictInt(1, r);
        // Zero is accepted and gives the empty string.
        if (num < 0) {
            throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IndexOutOfRange"), toString(l, r), Integer.valueOf(num)));
        }
        // A count larger than the length returns the whole string; otherwise the last num chars
        // are kept, e.g. "hello" with 2 gives "lo".
        if (num > ls.length()) return ls;
        else return ls.substring(ls.length()-num);
    }
}
