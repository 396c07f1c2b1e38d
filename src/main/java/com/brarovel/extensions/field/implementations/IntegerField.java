package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.EvaluationException;

/**
 * Field implementation for Integer arithmetic.
 */
public final class IntegerField extends GenericField<Integer> {
	private static final long serialVersionUID = 330L;

	/**
	 * Casts objects to integers.
	 * @param o the input
	 * @return an Integer or null
	 */
	@Override
	public Integer cast(Object o) {
		// Only Integer is accepted; Long, Double and others give null, so the generic operations
		// return null for them.
		if (o instanceof Integer)
			return (Integer) o;
		return null;
	}

	@Override
	public Integer addG(Integer left, Integer right) {
		// int arithmetic wraps on overflow without an exception, e.g. 2147483647 + 1 gives
		// -2147483648.
		return left + right;
	}

	@Override
	public Integer subG(Integer left, Integer right) {
		return left - right;
	}

	@Override
	public Integer negG(Integer right) {
		return -right;
	}

	@Override
	public Integer mulG(Integer left, Integer right) {
		return left * right;
	}

	@Override
	public Integer modG(Integer left, Integer right) {
		return left % right;
	}

	/**
	 * Division by zero throws ArithmeticException, which GenericField turns into
	 * EvaluationException.
	 */
	@Override
	public Integer divG(Integer left, Integer right) {
		return left / right;
	}
	
	@Override
	public Integer powG(Integer l, Integer r) throws EvaluationException {
		int base = l;
		int exponent = r;
		// This is checked before the base tests, so 0^0 gives 1.
		if (exponent == 0) {
			return 1;
		}
		if (exponent == 1) {
			return l; // return base case
		}
		// base is 0
		if (base == 0) {
			if (exponent > 0) {
				return 0;
			} else {
				throw new EvaluationException((new ArithmeticException("Pow: Overflow: " + base + "^" + exponent)));
			}
		}
		// base is 1 or -1
		if (base == 1) {
			return 1;
		}
		if (base == -1) {
			// The low-bit test also works for negative exponents in two's complement: -3 & 1 is 1,
			// so (-1)^-3 gives -1.
			boolean exponentIsEven = ((exponent & 0x01) == 0);
			return exponentIsEven ? 1 : -1;
		}
		// exponent is negative normal integer expected
		if (exponent < 0) {
			return 0;
		}
		// Use integer power function
		return PowerImplementations.intpower(base, exponent);
	}

	@Override
	public Integer cmpG(Integer left, Integer right) {
		return left.compareTo(right);
	}

	/** Returns Integer 1. */
	@Override
	public Integer getOne() {
		return 1;
	}

	/** Returns Integer 0. */
	@Override
	public Integer getZero() {
		return 0;
	}
	
	/** Returns input as Integer. */
	@Override public Integer convertToIntE(Integer n) {return n;}
	
	/** Returns Integer input. */
	@Override
	public Integer convertFromInt(Integer n) { return n;}
	
}
