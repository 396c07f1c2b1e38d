/*
 * Returns the sign of a number as a BigDecimal -1, 0 or 1, converting Double, Integer, Float,
 * Short and Long arguments to BigDecimal first and recursing.
 */
package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.Signum;

import java.math.BigDecimal;

/**
 * Signum operator.
 * Note: unlike the {@link com.brarovel.jep.functions.Signum} operator,
 * this operator returns an integer value as the number classes
 * do not permit negative zero.
 */
public class BigDecSignum extends Signum {
	private static final long serialVersionUID = 350L;

	@Override
	public Object eval(Object l) throws EvaluationException {
		if(l instanceof BigDecimal) {
			// Scale is ignored, so 0.00 yields ZERO, and a Double -0.0 converts to a BigDecimal
			// zero and also yields ZERO.
			switch(((BigDecimal)l).signum()) {
			case -1: return BigDecNumberFactory.MINUSONE;
			case 0: return BigDecimal.ZERO;
			case 1: return BigDecimal.ONE;
			}
		}
		if(l instanceof Double) return eval(BigDecimal.valueOf(((Double)l).doubleValue()));
		if(l instanceof Integer) return eval(BigDecimal.valueOf(((Integer)l).intValue()));
		if(l instanceof Float) return eval(BigDecimal.valueOf(((Float)l).floatValue()));
		if(l instanceof Short) return eval(BigDecimal.valueOf(((Short)l).shortValue()));
		if(l instanceof Long) return eval(BigDecimal.valueOf(((Long)l).longValue()));
		// Any other type, including null, ends here.
		throw new IllegalParameterException(this,0,BigDecimal.class,l);
	}
	

}
