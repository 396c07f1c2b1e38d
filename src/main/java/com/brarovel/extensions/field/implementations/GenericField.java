package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.AbstractComparativeField;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;

/**
 * A Field that uses a generic type to store values.
 * Implements fields for most of the basic operations.
 * @param <E> the generic type
 * @see GenericPowerField
 */
public abstract class GenericField<E> extends AbstractComparativeField implements IntegerConvertor {
	/**
	 * Subclasses supply the typed ...G operations. The Object-level methods here cast each operand
	 * to E and return null as soon as a cast yields null. They also rethrow any
	 * ArithmeticException as EvaluationException.
	 */
	private static final long serialVersionUID = 330L;

	/**
	 * Attempts to cast values to type E.
	 * Used to allow the same field to be used nested in complex numbers.
	 * @param o the input
	 * @return the object cast to class E
	 * @throws EvaluationException could raise a parse exception if it has to parse strings
	 */
	public abstract E cast(Object o) throws EvaluationException;

	/**
	 * Add two elements in class E.
	 * @param left left value
	 * @param right right value
	 * @return sum
	 * @throws EvaluationException parse exception
	 */
	public abstract E addG(E left, E right) throws EvaluationException;

	/**
	 * Subtract two elements in class E
	 * @param left left value
	 * @param right right value
	 * @return difference
	 * @throws EvaluationException parse exception
	 */
	public abstract E subG(E left, E right) throws EvaluationException;

	/**
	 * Negate an element in class E.
	 * @param o the input
	 * @return the result
	 * @throws EvaluationException parse exception
	 */
	public abstract E negG(E o) throws EvaluationException;

	/**
	 * Multiply two elements in class E.
	 * @param left left value
	 * @param right right value
	 * @return product
	 * @throws EvaluationException parse exception
	 */
	public abstract E mulG(E left, E right) throws EvaluationException;

	/**
	 * Divide two elements in class E.
	 * @param left left value
	 * @param right right value
	 * @return quotient
	 * @throws EvaluationException parse exception
	 */
	public abstract E divG(E left, E right) throws EvaluationException;
	
	/**
	 * Modulus two elements in class E.
	 * @param left left value
	 * @param right right value
	 * @return remainder
	 * @throws EvaluationException parse exception
	 */
	public abstract E modG(E left, E right) throws EvaluationException;

	/**
	 * Raise two elements in class E.
	 * @param left left value
	 * @param right right value
	 * @return power
	 * @throws EvaluationException parse exception
	 */
	public abstract E powG(E left, E right) throws EvaluationException;
	
	/**
	 * Compare two elements in class E.
	 * @param left left value
	 * @param right right value
	 * @return comparison
	 * @throws EvaluationException parse exception
	 */
	public abstract Integer cmpG(E left, E right) throws EvaluationException;
	
	/** {@inheritDoc} */
	@Override
	public Object add(Object left, Object right) throws EvaluationException {
		// A null from cast means the operand is not a value of this field, so the operation
		// answers null instead of throwing.
		var l = cast(left);
		if (l == null) return null;
		// The right operand is cast only after the left one succeeds, so cast is never called on
		// it when the left fails.
		var r = cast(right);
		if (r == null) return null;
		// Typed operations may throw ArithmeticException, for example integer division by zero. It
		// is wrapped so callers only see the declared EvaluationException.
		try {
			return addG(l,r);
		} catch (ArithmeticException ae) {
			throw new EvaluationException(ae);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public Object sub(Object left, Object right) throws EvaluationException {
		var l = cast(left);
		if (l == null) return null;
		var r = cast(right);
		if (r == null) return null;
		try {
			return subG(l,r);
		} catch (ArithmeticException ae) {
			throw new EvaluationException(ae);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public Object neg(Object right) throws EvaluationException {
		var r = cast(right);
		if (r == null) return null;
		try {
			return negG(r);
		} catch (ArithmeticException ae) {
			throw new EvaluationException(ae);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object mul(Object left, Object right) throws EvaluationException {
		var l = cast(left);
		if (l == null) return null;
		var r = cast(right);
		if (r == null) return null;
		try {
			return mulG(l,r);
		} catch (ArithmeticException ae) {
			throw new EvaluationException(ae);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object div(Object left, Object right) throws EvaluationException {
		var l = cast(left);
		if (l == null) return null;
		var r = cast(right);
		if (r == null) return null;
		try {
			return divG(l,r);
		} catch (ArithmeticException ae) {
			throw new EvaluationException(ae);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object mod(Object left, Object right) throws EvaluationException {
		var l = cast(left);
		if (l == null) return null;
		var r = cast(right);
		if (r == null) return null;
		try {
			return modG(l,r);
		} catch (ArithmeticException ae) {
			throw new EvaluationException(ae);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object pow(Object left, Object right)  throws EvaluationException {
		var l = cast(left);
		if (l == null) return null;
		var r = cast(right);
		if (r == null) return null;
		try {
			return powG(l,r);
		} catch (ArithmeticException ae) {
			throw new EvaluationException(ae);
		}
	}
	
	/** {@inheritDoc} */
	@Override
	public Integer cmp(Object left, Object right) throws EvaluationException {
		// cmpG may itself return null for fields without an ordering, and that null is passed
		// straight through.
		var l = cast(left);
		if (l == null) return null;
		var r = cast(right);
		if (r == null) return null;
		try {
			return cmpG(l,r);
		} catch (ArithmeticException ae) {
			throw new EvaluationException(ae);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Boolean and(Object left, Object right) {
		// Boolean operations are not defined on generic values; null marks them as not handled by
		// this field.
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	public Boolean or(Object left, Object right) {
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	public Boolean not(Object left) {
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	public abstract E getOne();
	
	/** {@inheritDoc} */
	@Override
	public abstract E getZero();

	/**
	 * Conversion of a value in generic type to an integer.
	 */
	public abstract Integer convertToIntE(E o) throws EvaluationException;
	
	/** {@inheritDoc} */
	@Override
	public Integer convertToInt(Object o) throws EvaluationException {
		// The result can be null twice over: when o does not cast to E, or when convertToIntE
		// finds no int for the value.
		var e = cast(o);
		if (e==null) return null;
		return convertToIntE(e);
	}

	/**
	 * {@inheritDoc}
	 * Conversion of an integer to a value in generic type.
	 */
	@Override
	public abstract E convertFromInt(Integer i) throws EvaluationException;
}
