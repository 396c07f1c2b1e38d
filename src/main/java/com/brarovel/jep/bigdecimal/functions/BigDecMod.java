package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.Modulus;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Implements the modulus (remainder) for BigDecimal objects, using
 * {@link BigDecimal#remainder(BigDecimal)}, or {@link BigDecimal#remainder(BigDecimal, MathContext)}
 * when a math context is set. As with doubles the result takes the sign of the dividend.
 * A zero divisor raises an {@link EvaluationException}.
 */
public class BigDecMod extends Modulus {

	private static final long serialVersionUID = 300L;

	/**
	 * Null means an exact remainder; otherwise this context is used.
	 */
	MathContext mc;

	/**
	 * Construct a BigDecimal modulus operator.
	 * @param mc null for the default behaviour, or a {@link MathContext} object.
	 */
	public BigDecMod(MathContext mc) {
		this.mc = mc;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.functions.Modulus#mod(java.lang.Object, java.lang.Object)
	 */
	@Override
	public Object mod(Object l, Object r)
			throws EvaluationException {
		BigDecimal lb = BigDecAdd.toBigDec(l);
		if(lb==null) throw new IllegalParameterException(this,0,BigDecimal.class,l);
		BigDecimal rb = BigDecAdd.toBigDec(r);
		if(rb==null) throw new IllegalParameterException(this,1,BigDecimal.class,r);
		try {
			if(mc!=null)
				return lb.remainder(rb, mc);
			return lb.remainder(rb);
		} catch(ArithmeticException e) {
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
