/*
 * Cuts a list, vector, iterable or stream, given as the second argument, down to at most the count
 * given as the first, and returns a lazy stream. The count comes from the optional
 * IntegerConvertor and falls back to the base class conversion when there is no convertor or it
 * yields null.
 */
package com.brarovel.extensions.stream;

import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * Limit    size of a stream
 *
 */
public class StreamLimit extends BinaryFunction implements JepComponent {
    private static final long serialVersionUID = 400;
    StreamListProcessor lp;

    final IntegerConvertor ic;

    public StreamLimit() {
        ic = null;
    }
    
    public StreamLimit(IntegerConvertor ic) {
    	this.ic=ic;
    }

    @Override
    public Object eval(Object arg1, Object arg2) throws EvaluationException {
    	Integer i = null;
		if(ic!=null) i = ic.convertToInt(arg1);
		if(i==null) i = asInt(0,arg1);
        // For example, a count of 3 applied to a, b, c, d yields a, b, c; Stream.limit rejects a
        // negative count with IllegalArgumentException.
        return lp.argAsStream(arg2).limit(i);
    }

    @Override
    public void init(Jep j) {
        lp = j.getAdditionalComponent(StreamListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        return new StreamLimit(ic);
    }
}
