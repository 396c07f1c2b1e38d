package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;

import java.math.BigDecimal;

/**
 * Comparative for BigDecimal numbers that always distinguishes
 * between 0.0 and 0.00. Only supports LT and GT.
 */
public class BigDecTieBreakComparative extends BigDecRelational {
	private static final long serialVersionUID = 350L;

	/**
	 * Constructs a new tie-break comparison
	 * @param id only LT (0) and GT (1) are supported
	 */
	public BigDecTieBreakComparative(int id) {
		super(id);
		// compare only handles ids 0 and 1, so anything else is rejected here.
		if(id != 0 && id != 1)
			throw new IllegalArgumentException("Only LT and GT supported");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brarovel.jep.bigdecimal.functions.BigDecRelational#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public boolean compare(Object l, Object r)
			throws EvaluationException {
		// Any operand that is not a BigDecimal is left to the inherited comparison.
		if(l instanceof BigDecimal && r instanceof BigDecimal) {
			BigDecimal p1 = (BigDecimal) l;
			BigDecimal p2 = (BigDecimal) r;
			// compareTo ignores scale: 1.0 and 1.00 compare as 0.
			int cmp = p1.compareTo(p2);
			if(cmp!=0) {
				boolean res=false;
				switch(id) {
				case 0: res = cmp<0; break; // LT
				case 1: res = cmp>0; break; // GT
				}
				return res;
			}
			// if compareTo is zero, then they are either
			// exactly the same value (e.g. both 1.0)
			// or they are numerically the same (e.g. 1.0 and 1.00).
			// Identical values give false, otherwise true is
			// returned for LT if the left value has fewer fraction digits (GT: more).
			if(p1.equals(p2))
				return false;
			// For 1.0 against 1.00 the scales are 1 and 2, giving true for LT; with the operands
			// swapped the LT result is false.
			if(id==0 ? p1.scale()<p2.scale() : p1.scale()>p2.scale())
				return true;
			return false;
		} else
			return super.compare(l, r);
	}
}
