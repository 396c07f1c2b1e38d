package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.IllegalParameterException;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * Implements addition for BigDecimal objects.
 * The default behaviour is to use the {@link BigDecimal#add(BigDecimal)} method,
 * alternatively you can set a math context which uses the {@link BigDecimal#add(BigDecimal, MathContext)}
 * method. When strings are allowed two strings are concatenated.
 */
public class BigDecAdd extends Add {

	private static final long serialVersionUID = 300L;

	/**
	 * Null means exact addition; otherwise the result is rounded to this context.
	 */
	MathContext mc;

	/** Whether two strings are concatenated. */
	boolean allowStrings = false;

	/**
	 * Construct a BigDecimal addition operator.
	 * @param mc null for the default behaviour, or a {@link MathContext} object.
	 */
	public BigDecAdd(MathContext mc) {
		this.mc = mc;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.functions.Add#add(java.lang.Object, java.lang.Object)
	 */
	@Override
	public Object add(Object l, Object r)
			throws EvaluationException {
		if(allowStrings && l instanceof String && r instanceof String)
			return (String) l + (String) r;
		BigDecimal lb = toBigDec(l);
		if(lb==null) throw new IllegalParameterException(this,0,BigDecimal.class,l);
		BigDecimal rb = toBigDec(r);
		if(rb==null) throw new IllegalParameterException(this,1,BigDecimal.class,r);
		if(mc!=null)
			return lb.add(rb, mc);
		return lb.add(rb);
	}

	/**
	 * Converts a BigDecimal or a boxed Double, Integer, Float, Short or Long to a BigDecimal,
	 * as {@link BigDecSub} does. Shared by the BigDecimal functions of this package.
	 * @param o the value
	 * @return the BigDecimal, or null for any other type and for NaN or infinite values
	 */
	static BigDecimal toBigDec(Object o) {
		if(o instanceof BigDecimal) return (BigDecimal) o;
		if(o instanceof Double || o instanceof Float) {
			double d = ((Number)o).doubleValue();
			return Double.isFinite(d) ? BigDecimal.valueOf(d) : null;
		}
		if(o instanceof Integer) return BigDecimal.valueOf(((Integer)o).intValue());
		if(o instanceof Short) return BigDecimal.valueOf(((Short)o).shortValue());
		if(o instanceof Long) return BigDecimal.valueOf(((Long)o).longValue());
		return null;
	}

	public MathContext getMathContext() {
		return mc;
	}

	public void setMathContext(MathContext mc) {
		this.mc = mc;
	}

	/**
	 * Sets whether two strings are concatenated.
	 * @param allowStrings true to allow strings
	 */
	public void setAllowStrings(boolean allowStrings) {
		this.allowStrings = allowStrings;
	}
}
