package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.Subtract;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Implements subtraction for BigDecimal objects.
 * The default behaviour is to use the {@link BigDecimal#subtract(BigDecimal)} method,
 * alternatively you can set a math context which uses the {@link BigDecimal#subtract(BigDecimal, MathContext)}
 * method. 
 */
public class BigDecSub extends Subtract {
	
	private static final long serialVersionUID = 300L;
	
	/**
	 * Null means exact subtraction; otherwise the result is rounded to this context. It can be
	 * replaced at any time through setMathContext.
	 */
	MathContext mc;
	
	/**
	 * Construct a BigDecimal subtraction operator.
	 * @param mc null for the default behaviour, or a {@link MathContext} object.
	 */
	public BigDecSub(MathContext mc) {
		this.mc = mc;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.functions.Subtract#sub(java.lang.Object, java.lang.Object)
	 */
	@Override
	public Object sub(Object l, Object r)
			throws EvaluationException {
		if(l instanceof BigDecimal) {
			if(r instanceof BigDecimal) {
				BigDecimal lb = (BigDecimal) l;
				BigDecimal rb = (BigDecimal) r;
				BigDecimal res;
				// Without a context the result scale is the larger of the two: 1.5 - 0.25 gives
				// 1.25, with scale 2.
				if(mc!=null)
					res = lb.subtract(rb, mc);
				else 
					res = lb.subtract(rb);
				return res;
			}
			// A boxed right operand is converted and the call repeated, landing in the BigDecimal
			// branch above.
			if(r instanceof Double) return sub(l, BigDecimal.valueOf(((Double)r).doubleValue()));
			if(r instanceof Integer) return sub(l, BigDecimal.valueOf(((Integer)r).intValue()));
			if(r instanceof Float) return sub(l, BigDecimal.valueOf(((Float)r).floatValue()));
			if(r instanceof Short) return sub(l, BigDecimal.valueOf(((Short)r).shortValue()));
			if(r instanceof Long) return sub(l, BigDecimal.valueOf(((Long)r).longValue()));
			throw new IllegalParameterException(this,1,BigDecimal.class,r);
		}
		// The left operand is converted first; a boxed right one is converted on the recursive
		// call.
		if(l instanceof Double) return sub(BigDecimal.valueOf(((Double)l).doubleValue()), r);
		if(l instanceof Integer) return sub(BigDecimal.valueOf(((Integer)l).intValue()), r);
		if(l instanceof Float) return sub(BigDecimal.valueOf(((Float)l).floatValue()), r);
		if(l instanceof Short) return sub(BigDecimal.valueOf(((Short)l).shortValue()), r);
		if(l instanceof Long) return sub(BigDecimal.valueOf(((Long)l).longValue()), r);
		// Null or an unsupported type on either side ends in an IllegalParameterException naming
		// that argument.
		throw new IllegalParameterException(this,0,BigDecimal.class,l);
	}

	public MathContext getMathContext() {
		return mc;
	}

	public void setMathContext(MathContext mc) {
		this.mc = mc;
	}
	
}
