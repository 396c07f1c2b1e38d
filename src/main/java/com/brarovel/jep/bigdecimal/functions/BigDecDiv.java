package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.Divide;
import com.brarovel.jep.functions.IllegalParameterException;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Implements division for BigDecimal objects.
 * The default behaviour is to use the {@link BigDecimal#divide(BigDecimal)} method,
 * which fails for results without an exact decimal form such as 1/3;
 * alternatively you can set a math context which uses the {@link BigDecimal#divide(BigDecimal, MathContext)}
 * method. Division by zero, and an inexact result without a math context, raise an
 * {@link EvaluationException}.
 */
public class BigDecDiv extends Divide {

	private static final long serialVersionUID = 300L;

	/**
	 * Null means exact division; otherwise the result is rounded to this context.
	 */
	MathContext mc;

	/**
	 * Scale of the result, or null to leave the scale to the division.
	 */
	Integer scale = null;

	/**
	 * Construct a BigDecimal division operator.
	 * @param mc null for the default behaviour, or a {@link MathContext} object.
	 */
	public BigDecDiv(MathContext mc) {
		this.mc = mc;
	}

	/**
	 * Construct a BigDecimal division operator giving results with a fixed scale,
	 * rounded with the rounding mode of the math context.
	 * @param mc a {@link MathContext} object, or null to round HALF_UP.
	 * @param scale the scale of each result
	 */
	public BigDecDiv(MathContext mc, int scale) {
		this.mc = mc;
		this.scale = scale;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.functions.Divide#div(java.lang.Object, java.lang.Object)
	 */
	@Override
	public Object div(Object l, Object r)
			throws EvaluationException {
		BigDecimal lb = BigDecAdd.toBigDec(l);
		if(lb==null) throw new IllegalParameterException(this,0,BigDecimal.class,l);
		BigDecimal rb = BigDecAdd.toBigDec(r);
		if(rb==null) throw new IllegalParameterException(this,1,BigDecimal.class,r);
		try {
			if(scale!=null)
				return lb.divide(rb, scale, mc!=null ? mc.getRoundingMode() : RoundingMode.HALF_UP);
			if(mc!=null)
				return lb.divide(rb, mc);
			return lb.divide(rb);
		} catch(ArithmeticException e) {
			// division by zero, or a non-terminating expansion without a math context
			throw new EvaluationException(e);
		}
	}

	public MathContext getMathContext() {
		return mc;
	}

	public void setMathContext(MathContext mc) {
		this.mc = mc;
	}
}
