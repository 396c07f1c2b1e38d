package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;

import java.util.Comparator;

/**
 * Abstract implementation for fields with a comparison function. 
 */
public abstract class AbstractComparativeField implements FieldI {

	/** For serialization versioning */
	private static final long serialVersionUID = 350L;

	/**
	 * Comparison method.
	 *
	 * @param lo the left side operand
	 * @param ro the right side operand
	 * @return an integer which is -ve, 0 , or +ve according to whether
	 * left is less than, equal to or greater than right
	 * @throws EvaluationException if the inputs are not compatible with the field
	 */
	public abstract Integer cmp(Object lo, Object ro) throws EvaluationException;

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Boolean eq(Object l, Object r) throws EvaluationException {
		// A null from cmp means the operands cannot be ordered, and every comparison then returns
		// null rather than false.
		Integer res = cmp(l, r);
		if(res==null) return null;
		if(res==0) return true;
		return false;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Boolean ne(Object l, Object r) throws EvaluationException {
		Integer res = cmp(l, r);
		if(res==null) return null;
		if(res!=0) return true;
		return false;
	}
	

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Boolean gt(Object l, Object r) throws EvaluationException {
		Integer res = cmp(l, r);
		if(res==null) return null;
		if(res>0) return true;
		return false;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Boolean ge(Object l, Object r) throws EvaluationException {
		Integer res = cmp(l, r);
		if(res==null) return null;
		if(res>=0) return true;
		return false;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Boolean lt(Object l, Object r) throws EvaluationException {
		Integer res = cmp(l, r);
		if(res==null) return null;
		if(res<0) return true;
		return false;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public Boolean le(Object l, Object r) throws EvaluationException {
		Integer res = cmp(l, r);
		if(res==null) return null;
		if(res<=0) return true;
		return false;
	}

	/**
	 * Make comparator.
	 *
	 * @return the comparator based on this field
	 */
	public Comparator<Object> makeComparator() {
		// Operands that cmp rejects compare as equal, so a sort does not abort. A null from cmp is
		// unboxed here and throws NullPointerException.
		Comparator<Object> comp =  (a,b) -> {
			try {
				return cmp(a,b);
			} catch (EvaluationException e) {
				return 0;
			}
		};
		return comp; 
	}
}
