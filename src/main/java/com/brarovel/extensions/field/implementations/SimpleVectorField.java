/*
 * Applies element-wise arithmetic and equality to java.util.Vector operands by delegating each
 * element to a wrapped base field. The public Object-typed methods check operand types and
 * dispatch to the typed helpers. They return null for combinations they do not handle, such as
 * scalar times scalar or vector times vector. The pow method, the ordering tests, the logical
 * operators and both identity elements always return null. Each result is a new Vector with the
 * same length as the left vector.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;

import java.util.Vector;

/**
 * Vector field just uses a standard Java Vector
 * 
 * Note: the 'cross' product is not implemented
 *
 */
public class SimpleVectorField implements FieldI {

	private static final long serialVersionUID = 410L;
	/**
	 * Performs every per-element operation; its results, including any null, go into the result
	 * vectors as returned.
	 */
	FieldI baseField;
	
	public SimpleVectorField(FieldI baseField) {
		this.baseField = baseField;
	}

	@Override
	public Vector<Object> getOne() {
		return null;
	}

	@Override
	public Vector<Object> getZero() {
		return null;
	}

	public Vector<Object> addG(Vector<?> a, Vector<?> b)
			throws EvaluationException {
		// Mismatched lengths give null rather than an exception. Equal lengths pair elements by
		// index, so [1,2]+[3,4] gives [add(1,3), add(2,4)].
		int al = a.size();
		int bl = b.size();
		if (al != bl) {
			return null;
		}
		// The constructor argument sets capacity only. The vector is filled by add(i, ...) in
		// index order, which appends because i always equals the current size.
		Vector<Object> r = new Vector<Object>(al);
		for (int i = 0; i < al; i++) {
			Object pair = baseField.add(a.get(i),b.get(i));
			r.add(i, pair);
		}
		return r;
	}

	public Vector<Object> subG(Vector<?> a, Vector<?> b)
			throws EvaluationException {
		int al = a.size();
		int bl = b.size();
		if (al != bl) {
			return null;
		}
		Vector<Object> r = new Vector<Object>(al);
		for (int i = 0; i < al; i++) {
			Object pair = baseField.sub(a.get(i),b.get(i));
			r.add(i, pair);
		}
		return r;
	}

	public Vector<Object> negG(Vector<?> a) throws EvaluationException {
		int al = a.size();
		Vector<Object> r = new Vector<Object>(al);
		for (int i = 0; i < al; i++) {
			Object pair = baseField.neg(a.get(i));
			r.add(i, pair);
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object mul(Object a, Object b) throws EvaluationException {
		// Scalar multiplication works in either order. The scalar is always passed as the base
		// field's second argument, so 2*[a,b] calls mul(a,2) and mul(b,2).
		if(a instanceof Vector && !(b instanceof Vector)) {
			return mulG((Vector<?>) a,b);
		}
		if(b instanceof Vector && !(a instanceof Vector)) {
			return mulG((Vector<?>) b,a);
		}
		return null;
	}
	
	private Object mulG(Vector<?> a, Object b) throws EvaluationException {
		int al = a.size();
		Vector<Object> r = new Vector<Object>(al);
		for (int i = 0; i < al; i++) {
			Object pair = baseField.mul(a.get(i),b);
			r.add(i, pair);
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object div(Object a, Object b) throws EvaluationException {
		// Only a vector divided by a scalar is handled; scalar/vector and vector/vector give null.
		if(a instanceof Vector && !(b instanceof Vector)) {
			return divG((Vector<?>) a,b);
		}
		return null;
	}
	
	private Object divG(Vector<?> a, Object b) throws EvaluationException {
		int al = a.size();
		Vector<Object> r = new Vector<Object>(al);
		for (int i = 0; i < al; i++) {
			Object pair = baseField.div(a.get(i),b);
			r.add(i, pair);
		}
		return r;
	}

	public Vector<Object> modG(Vector<?> a, Object b) throws EvaluationException {
		// b can be a vector or a scalar
		int na = a.size();
		// The whole of b goes to each element, so a vector b is not split by index; the base field
		// decides what that gives.
		Vector<Object> r = new Vector<Object>(na);
		
		for (int i = 0; i < na; i++) {
			Object pair = baseField.mod(a.get(i), b);
			r.add(i, pair);
		}
		return r;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object add(Object a, Object b) throws EvaluationException {
		// Both operands must be Vectors; a scalar on either side gives null.
		if(a instanceof Vector && b instanceof Vector) {
			return addG((Vector<?>) a,(Vector<?>) b);
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object sub(Object a, Object b) throws EvaluationException {
		if(a instanceof Vector && b instanceof Vector) {
			return subG((Vector<?>) a,(Vector<?>) b);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object neg(Object a) throws EvaluationException {
		if(a instanceof Vector) {
			return negG((Vector<?>) a);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object mod(Object a, Object b) throws EvaluationException {
		if(a instanceof Vector) {
			return modG((Vector<?>) a,b);
		}
		return null;
	}

	@Override
	public Object pow(Object a, Object b) throws EvaluationException {
		return null;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Boolean eq(Object a, Object b) throws EvaluationException {
		if(a instanceof Vector && b instanceof Vector) {
			return eqG((Vector<?>) a,(Vector<?>) b);
		}
		return null;
	}
	
	private Boolean eqG(Vector<?> a, Vector<?> b) throws EvaluationException {
		int al = a.size();
		int bl = b.size();
		// Different lengths count as unequal without consulting the base field. Otherwise the scan
		// stops at the first element pair the base field reports as unequal.
		if (al != bl) {
			return false;
		}
		for (int i = 0; i < al; i++) {
			if (baseField.eq(a.get(i), b.get(i))==false) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Boolean ne(Object a, Object b) throws EvaluationException {
		if(a instanceof Vector && b instanceof Vector) {
			return neG((Vector<?>) a,(Vector<?>) b);
		}
		return null;
	}
	
	private Boolean neG(Vector<?> a, Vector<?> b) throws EvaluationException {
		int al = a.size();
		int bl = b.size();
		// Mirror of eqG: any length difference or any element pair reported unequal gives true,
		// and only all-equal pairs give false.
		if (al != bl) {
			return true;
		}
		for (int i = 0; i < al; i++) {
			if (baseField.ne(a.get(i), b.get(i))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Boolean gt(Object a, Object b) throws EvaluationException {
		return null;
	}

	@Override
	public Boolean ge(Object a, Object b) throws EvaluationException {
		return null;
	}

	@Override
	public Boolean lt(Object a, Object b) throws EvaluationException {
		return null;
	}

	@Override
	public Boolean le(Object a, Object b) throws EvaluationException {
		return null;
	}

	@Override
	public Boolean and(Object a, Object b) throws EvaluationException {
		return null;
	}

	@Override
	public Boolean or(Object a, Object b) throws EvaluationException {
		return null;
	}

	@Override
	public Boolean not(Object a) throws EvaluationException {
		return null;
	}
}
