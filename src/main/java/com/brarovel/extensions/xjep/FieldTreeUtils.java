/*
 * Adapts an arbitrary FieldI to the TreeUtils constants and value tests used when manipulating
 * expression trees. The constructor derives minus one, two, both infinities and NaN by doing
 * arithmetic in the field, and passes null for any constant whose calculation throws. Each is*Val
 * predicate asks the field to compare the value with one of these constants, and reports false
 * when the field answers null or throws. Integer tests work only when the field also implements
 * IntegerConvertor.
 */
package com.brarovel.extensions.xjep;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;

public class FieldTreeUtils extends TreeUtils {
	private static final long serialVersionUID = 350L;
	final FieldI field;
	
	public FieldTreeUtils(FieldI field) {
		// The constants come from static helpers because the field member cannot be read until the
		// superclass constructor has returned.
		super(field.getZero(),field.getOne(),calcMinusOne(field),calcTwo(field),calcPInf(field),calcNInf(field),calcNaN(field));
		this.field = field;
	}	
	
	private static Object calcMinusOne(FieldI f) {
		Object val;
		try { val = f.neg(f.getOne()); } catch(EvaluationException e) {val=null;}
		return val;
	}

	private static Object calcTwo(FieldI f) {
		Object val;
		try { val = f.add(f.getOne(),f.getOne()); } catch(EvaluationException e) {val=null;}
		return val;
	}

	private static Object calcPInf(FieldI f) {
		Object val;
		// Positive infinity is taken as one divided by zero, so it is null in any field whose div
		// throws on a zero divisor.
		try { val = f.div(f.getOne(),f.getZero()); } catch(EvaluationException e) {val=null;}
		return val;
	}

	private static Object calcNInf(FieldI f) {
		Object val;
		// Negative infinity is computed as (-1)/0 in the field.
		try { val = f.div(f.neg(f.getOne()),f.getZero()); } catch(EvaluationException e) {val=null;}
		return val;
	}
	
	private static Object calcNaN(FieldI f) {
		Object val;
		try { val = f.div(f.getZero(),f.getZero()); } catch(EvaluationException e) {val=null;}
		return val;
	}

	@Override
	public boolean isMinusOneVal(Object value) {
		try {
			Boolean res = field.eq(value, getMinusOne());
			// A null answer from eq counts as not equal, the same as an exception.
			if(res==null || !res) return false; else return true;
		} catch(EvaluationException e) {
			return false;
		}
	}

	@Override
	public boolean isNegativeVal(Object value) {
		try {
			// Negativity is a strict lt against zero, so zero itself is neither negative nor
			// positive.
			Boolean res = field.lt(value, field.getZero());
			if(res==null || !res) return false; else return true;
		} catch(EvaluationException e) {
			return false;
		}
	}

	@Override
	public boolean isOneVal(Object value) {
		try {
			Boolean res = field.eq(value, field.getOne());
			if(res==null || !res) return false; else return true;
		} catch(EvaluationException e) {
			return false;
		}
			
	}

	@Override
	public boolean isPositiveVal(Object value) {
		try {
			Boolean res = field.gt(value, field.getZero());
			if(res==null || !res) return false; else return true;
		} catch(EvaluationException e) {
			return false;
		}
	}

	@Override
	public boolean isZeroVal(Object value) {
		try {
			Object zero  = field.getZero();
			Boolean res = field.eq(value, zero);
			if(res==null || !res) return false; else return true;
		} catch(EvaluationException e) {
			return false;
		}
	}

	@Override
	public boolean isInfinityVal(Object val) {
		// When hasInfinity reports none, no comparison is made.
		if(!hasInfinity()) return false;
		try {
			// A match with either positive or negative infinity counts, so -1/0 is an infinity
			// value too.
			Boolean resp = field.eq(val, getPositiveInfinity());
			if(resp!=null && resp)
				return true;
			Boolean resn = field.eq(val, getNegativeInfinity());
			if(resn!=null && resn)
				return true;
			return false;
		} catch(EvaluationException e) {
			return false;
		}
	}
	
	@Override
	public boolean isNaNVal(Object val) {
		if(!hasNaN()) return false;
		// Only the hasNaN guard is added here; the comparison itself is done by the superclass.
		return super.isNaNVal(val);
	}

	@Override
	public boolean isIntegerVal(Object val) {
		try {
			// Any exception from the conversion is also swallowed, so a value the convertor
			// rejects is simply not an integer.
			if(!(field instanceof IntegerConvertor)) return false;
			Integer i = ((IntegerConvertor)field).convertToInt(val);
			if(i==null) return false;
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	@Override
	public int getIntValue(Object val) throws EvaluationException {
		if(field instanceof IntegerConvertor) {
			Integer i = ((IntegerConvertor)field).convertToInt(val);
			if(i!= null)
				return i;
		}
		// This is the failing counterpart of isIntegerVal, which returns false for the same
		// inputs.
		throw new EvaluationException("Could not convert "+val+" to an integer value");
	}

}
