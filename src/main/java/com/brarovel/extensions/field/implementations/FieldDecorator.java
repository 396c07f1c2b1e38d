/*
 * Adapts another field to a different value representation. Each operation runs its operands
 * through convertInput, hands them to the wrapped field, and passes a non-null arithmetic result
 * back through convertOutput. Subclasses supply the two conversions. A null from either input
 * conversion or from the wrapped field makes the operation return null. Comparison and logical
 * results are Booleans and are returned unconverted, as are getOne and getZero, which give the
 * wrapped field's own values. Integer conversion is forwarded only when the wrapped field is also
 * an IntegerConvertor.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;

/**
 * A field which wraps an underlying field, converting the inputs before
 * each operation and the results after it.
 */
public abstract class FieldDecorator implements FieldI, IntegerConvertor {
	
	private static final long serialVersionUID = 330L;
	/**
	 * The wrapped field, fixed at construction; every operation delegates to it.
	 */
	final FieldI field;
	
	/**
	 * Default constructor.
	 * @param f Underlying field
	 */
	public FieldDecorator(FieldI f){
		this.field = f;
	}

	/**
	 * Maps a value from the outer representation into the wrapped field's representation;
	 * returning null makes the calling operation return null without reaching the wrapped field.
	 */
	public abstract Object convertInput(Object left) throws EvaluationException;
	/**
	 * Maps a non-null result of the wrapped field back to the outer representation; it is applied
	 * only to arithmetic results and in convertFromInt.
	 */
	public abstract Object convertOutput(Object left) throws EvaluationException;
	
	@Override
	public Object add(Object left, Object right) throws EvaluationException {
	    // Both operands are converted before the null check, so convertInput runs on the right
	    // operand even when the left one failed, and an exception from either propagates.
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Object res = field.add(left, right);
	    // A null from the wrapped field is passed on as is, so convertOutput never sees null.
	    if(res==null) return null;
	    return convertOutput(res);
	}

	@Override
	public Object sub(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Object res = field.sub(left, right);
	    if(res==null) return null;
	    return convertOutput(res);
	}
	
    
    @Override
	public Object neg(Object left) throws EvaluationException {
        left = convertInput(left);
        if(left==null) return null;
        // Unary operations follow the same three steps with a single operand.
        Object res = field.neg(left);
        if(res==null) return null;
        return convertOutput(res);
   }
    
	@Override
	public Object mul(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Object res = field.mul(left, right);
	    if(res==null) return null;
	    return convertOutput(res);
    }

    @Override
	public Object div(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Object res = field.div(left, right);
	    if(res==null) return null;
	    return convertOutput(res);
    }
    
    @Override
	public Object mod(Object left, Object right) throws EvaluationException {
        left = convertInput(left);
        right = convertInput(right);
        if(left==null || right==null) return null;
        Object res = field.mod(left, right);
        if(res==null) return null;
	    return convertOutput(res);
    }

    @Override
	public Object  pow(Object left, Object right) throws EvaluationException {
        left = convertInput(left);
        right = convertInput(right);
        if(left==null || right==null) return null;
        Object res = field.pow(left, right);
        if(res==null) return null;
	    return convertOutput(res);
    }

    @Override
	public Boolean eq(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Boolean res = field.eq(left, right);
	    return res;
    }
    
    
    @Override
	public Boolean ne(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Boolean res = field.ne(left, right);
	    return res;
    }

    @Override
	public Boolean gt(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Boolean res = field.gt(left, right);
	    return res;
    }

    @Override
	public Boolean ge(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Boolean res = field.ge(left, right);
	    return res;
    }

    @Override
	public Boolean lt(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Boolean res = field.lt(left, right);
	    return res;
    }

    @Override
	public Boolean le(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Boolean res = field.le(left, right);
	    return res;
    }

    @Override
	public Boolean and(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Boolean res = field.and(left, right);
	    return res;
    }

    @Override
	public Boolean or(Object left, Object right) throws EvaluationException {
	    left = convertInput(left);
	    right = convertInput(right);
	    if(left==null || right==null) return null;
	    Boolean res = field.or(left, right);
	    return res;
    }

    @Override
	public Boolean not(Object left) throws EvaluationException { 
        left = convertInput(left);
        if(left==null ) return null;
        Boolean res = field.not(left);
        return res;
    }
    
    @Override
	public Object getOne() {
    	Object res = field.getOne();
        return res;
    }

    @Override
	public Object getZero() {
		Object res = field.getZero();
        return res;
    }

	@Override
	public Integer convertToInt(Object left) throws EvaluationException {
		if(field instanceof IntegerConvertor) {
			IntegerConvertor ic = (IntegerConvertor)field;
			// The operand is put into the inner representation before the wrapped convertor sees
			// it; unlike the operations, no null check follows, so a failed conversion is passed
			// on as null.
			left = convertInput(left);
			Integer i = ic.convertToInt(left);
			if(i!=null) return i;
			else return null;
		} else {
			// A wrapped field without integer conversion makes every value unconvertible here.
			return null;
		}
	}

	@Override
	public Object convertFromInt(Integer i) throws EvaluationException {
		if(field instanceof IntegerConvertor) {
			IntegerConvertor ic = (IntegerConvertor)field;
			Object o = ic.convertFromInt(i);
			// The wrapped field builds the value from the int, and the result is then mapped
			// outward, the reverse of the order in convertToInt.
			if(o!=null) return convertOutput(o);
			else return null;
		} else {
			return null;
		}
	}
}
