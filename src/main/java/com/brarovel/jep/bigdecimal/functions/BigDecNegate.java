package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UMinus;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Implements unary minus for BigDecimal objects, using {@link BigDecimal#negate()},
 * or {@link BigDecimal#negate(MathContext)} when a math context is set.
 * BigDecimal has no negative zero, so -0.0 gives 0.0.
 */
public class BigDecNegate extends UMinus {

	private static final long serialVersionUID = 300L;

	/**
	 * Null means exact negation; otherwise the result is rounded to this context.
	 */
	MathContext mc;

	/**
	 * Construct a BigDecimal negation operator.
	 * @param mc null for the default behaviour, or a {@link MathContext} object.
	 */
	public BigDecNegate(MathContext mc) {
		this.mc = mc;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.functions.UMinus#umin(java.lang.Object)
	 */
	@Override
	public Object umin(Object arg) throws EvaluationException {
		BigDecimal val = BigDecAdd.toBigDec(arg);
		if(val==null) throw new IllegalParameterException(this,0,BigDecimal.class,arg);
		if(mc!=null)
			return val.negate(mc);
		return val.negate();
	}

	public MathContext getMathContext() {
		return mc;
	}

	public void setMathContext(MathContext mc) {
		this.mc = mc;
	}
}
