/*
 * Gives logical meaning to numbers by mapping them to Boolean, with zero as false and anything
 * else as true, and builds and, or and not on that mapping. Every arithmetic, comparison and
 * identity method returns null, meaning unknown.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;

/**
 * Implements Field that defines boolean operations on numbers and returns null (unknown) for all others.
 * Non-zero input numbers are taken as true.
 */
public class NumberAsBooleanField implements FieldI {
	private static final long serialVersionUID = 330L;

	/**
	 * Only the five numeric wrapper types listed and Boolean are recognised; any other object,
	 * including null, gives null. NaN is not equal to 0, so it counts as true, while -0.0 counts
	 * as false.
	 */
	Boolean asBool(Object o) {
		if (o instanceof Double) {
			double d = (double) o;
			return d == 0 ? Boolean.FALSE : Boolean.TRUE;
		} else if (o instanceof Integer) {
			int i = (int) o;
			return i == 0 ? Boolean.FALSE : Boolean.TRUE;
		} else if (o instanceof Long) {
			long i = (long) o;
			return i == 0 ? Boolean.FALSE : Boolean.TRUE;
		} else if (o instanceof Short) {
			short s = (short) o;
			return s == 0 ? Boolean.FALSE : Boolean.TRUE;
		} else if (o instanceof Float) {
			float t = (float) o;
			return t == 0 ? Boolean.FALSE : Boolean.TRUE;
		} else if (o instanceof Boolean) {
			// this case probably not required here but is defined for completeness.
			return (Boolean) o;
		}
		return null;
	}

	@Override
	public Boolean and(Object left, Object right) {
		var l= asBool(left);
		if (l==null) 
			return null;
		// Short-circuits: a false left returns false without looking at the right, so and(0, "x")
		// is false. Otherwise the right's value, possibly null, is the result.
		if (l==false) return false;
		return asBool(right);
	}

	@Override
	public Boolean or(Object left, Object right) {
		var l= asBool(left);
		if (l==null) 
			return null;
		// Mirrors and: a true left wins outright, so or(5, null) is true, while or(0, "x") is
		// null.
		if (l==true) return true;
		return asBool(right);
	}

	@Override
	public Boolean not(Object left) {
		var l= asBool(left);
		if (l==null) 
			return null;
		// Negation comes only after the null check, since unboxing null would throw
		// NullPointerException.
		return !l;
	}

	@Override
	public Boolean eq(Object left, Object right) {
		return null;
	}

	@Override
	public Boolean ne(Object left, Object right) {
		return null;
	}

	@Override
	public Boolean gt(Object left, Object right) {
		return null;
	}

	@Override
	public Boolean ge(Object left, Object right) {
		return null;
	}

	@Override
	public Boolean lt(Object left, Object right) {
		return null;
	}

	@Override
	public Boolean le(Object left, Object right) {
		return null;
	}

	@Override
	public Object add(Object left, Object right) {
		return null;
	}

	@Override
	public Object sub(Object left, Object right) {
		return null;
	}

	@Override
	public Object neg(Object right) {
		return null;
	}

	@Override
	public Object mul(Object left, Object right) {
		return null;
	}

	@Override
	public Object div(Object left, Object right) {
		return null;
	}

	@Override
	public Object mod(Object left, Object right) {
		return null;
	}

	@Override
	public Object pow(Object left, Object right) {
		return null;
	}

	@Override
	public Object getOne() {
		return null;
	}

	@Override
	public Object getZero() {
		return null;
	}

}
