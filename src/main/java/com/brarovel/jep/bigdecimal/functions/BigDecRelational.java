package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.Comparative;
import com.brarovel.jep.functions.IllegalParameterException;

import java.math.BigDecimal;

/**
 * Relational operators for BigDecimal numbers. Numbers are compared with
 * {@link BigDecimal#compareTo(BigDecimal)}, which ignores the scale, so 2 == 2.0 is true.
 * Strings are compared lexicographically when allowed. For == and != other objects,
 * such as booleans, are compared as by {@link Comparative}.
 */
public class BigDecRelational extends Comparative {
	private static final long serialVersionUID = 300L;

	/** Whether strings can be compared. */
	boolean allowStrings = false;

	/**
	 * Constructs a comparison.
	 * @param id 0 for &lt;, 1 for &gt;, 2 for &lt;=, 3 for &gt;=, 4 for != and 5 for ==
	 */
	public BigDecRelational(int id) {
		super(id);
	}

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return compare(l, r);
	}

	/*
	 * (non-Javadoc)
	 * @see com.brarovel.jep.functions.Comparative#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean compare(Object l, Object r) throws EvaluationException {
		BigDecimal lb = BigDecAdd.toBigDec(l);
		BigDecimal rb = BigDecAdd.toBigDec(r);
		if(lb!=null && rb!=null)
			return test(lb.compareTo(rb));
		if(l instanceof String && r instanceof String) {
			if(allowStrings)
				return test(((String) l).compareTo((String) r));
			throw new IllegalParameterException(this,0,BigDecimal.class,l);
		}
		// equality of other objects, e.g. booleans
		if((id==4 || id==5) && !(l instanceof String) && !(r instanceof String))
			return super.compare(l, r);
		if(lb==null)
			throw new IllegalParameterException(this,0,BigDecimal.class,l);
		throw new IllegalParameterException(this,1,BigDecimal.class,r);
	}

	/**
	 * Tests the result of a compareTo against this relation.
	 * @param cmp negative, zero or positive
	 * @return the truth of the relation
	 */
	private boolean test(int cmp) {
		switch(id) {
		case 0: return cmp<0;
		case 1: return cmp>0;
		case 2: return cmp<=0;
		case 3: return cmp>=0;
		case 4: return cmp!=0;
		default: return cmp==0;
		}
	}

	/**
	 * Sets whether strings can be compared.
	 * @param allowStrings true to allow strings
	 */
	public void setAllowStrings(boolean allowStrings) {
		this.allowStrings = allowStrings;
	}
}
