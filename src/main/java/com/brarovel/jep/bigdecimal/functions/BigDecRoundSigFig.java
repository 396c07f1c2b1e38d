/*
 * Rounds a number to a given count of significant figures using the rounding mode fixed at
 * construction; Double, Integer, Float, Short and Long operands are converted to BigDecimal and
 * passed back through eval.
 */
package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.IllegalParameterException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Rounds a BigDecimal number to the given number of significant figures, using
 * a given rounding mode.
 */
public class BigDecRoundSigFig extends BinaryFunction {
	private static final long serialVersionUID = 350L;
	final RoundingMode mode;
	
	/**
	 * Creates the function.
	 * @param mode the rounding mode to use
	 */
	public BigDecRoundSigFig(RoundingMode mode) {
		this.mode = mode;
	}

	/*
	 * (non-Javadoc)
	 * @see com.brarovel.jep.functions.BinaryFunction#eval(java.lang.Object, java.lang.Object)
	 */
	@Override
	public Object eval(Object l, Object r)
			throws EvaluationException {
		if(l instanceof BigDecimal) {
			if(r instanceof Number) {
				// Fractional counts are truncated, so 2.7 asks for 2 figures.
				int prec = ((Number)r).intValue();
				BigDecimal bdl = (BigDecimal) l;
				// With fewer digits than requested, the scale is raised to pad zeros: 1.5
				// (precision 2, scale 1) to 4 figures gives 1.500.
				if(bdl.precision()<prec)
					return bdl.setScale(bdl.scale()+(prec-bdl.precision()),mode);
				// E.g. 123.456 to 4 figures with HALF_UP gives 123.5; a count of 0 means unlimited
				// precision, leaving the value unchanged.
				return bdl.round(new MathContext(prec, mode));
			} else 
				throw new IllegalParameterException(this,1,Number.class,r);
		}
		if(l instanceof Double) return eval(BigDecimal.valueOf(((Double)l).doubleValue()), r);
		if(l instanceof Integer) return eval(BigDecimal.valueOf(((Integer)l).intValue()), r);
		if(l instanceof Float) return eval(BigDecimal.valueOf(((Float)l).floatValue()), r);
		if(l instanceof Short) return eval(BigDecimal.valueOf(((Short)l).shortValue()), r);
		if(l instanceof Long) return eval(BigDecimal.valueOf(((Long)l).longValue()), r);
		throw new IllegalParameterException(this,0,BigDecimal.class,l);
	}

}
