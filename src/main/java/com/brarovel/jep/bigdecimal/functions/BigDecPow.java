package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.Power;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.MessageFormat;

/**
 * Implements the power operator for BigDecimal objects, using {@link BigDecimal#pow(int)},
 * or {@link BigDecimal#pow(int, MathContext)} when a math context is set.
 * Only integer exponents are supported; negative exponents need a math context
 * with a non-zero precision.
 */
public class BigDecPow extends Power {

	private static final long serialVersionUID = 300L;

	/**
	 * Null means an exact power; otherwise the result is rounded to this context.
	 */
	MathContext mc;

	/**
	 * Construct a BigDecimal power operator.
	 * @param mc null for the default behaviour, or a {@link MathContext} object.
	 */
	public BigDecPow(MathContext mc) {
		this.mc = mc;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.functions.Power#power(java.lang.Object, java.lang.Object)
	 */
	@Override
	public Object power(Object l, Object r) throws EvaluationException {
		BigDecimal base = BigDecAdd.toBigDec(l);
		if(base==null) throw new IllegalParameterException(this,0,BigDecimal.class,l);
		BigDecimal exponent = BigDecAdd.toBigDec(r);
		if(exponent==null) throw new IllegalParameterException(this,1,BigDecimal.class,r);
		int n;
		try {
			n = exponent.intValueExact();
		} catch(ArithmeticException e) {
			throw new EvaluationException(MessageFormat.format(
					JepMessages.getString("bigdecimal.functions.BigDecPow.OnlyIntegerPowers"),
					getName(), exponent));
		}
		try {
			if(mc!=null)
				return base.pow(n, mc);
			return base.pow(n);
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
