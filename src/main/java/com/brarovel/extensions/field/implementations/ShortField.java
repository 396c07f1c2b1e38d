/*
 * Gives the generic power field Short arithmetic, passing zero and one to its constructor. Each
 * operation computes in int and narrows back to short, so results wrap on overflow.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.EvaluationException;

public class ShortField extends GenericPowerField<Short> {
	private static final long serialVersionUID = 330L;

	public ShortField() {
		super((short) 0, (short) 1);
	}

	@Override
	public Short cast(Object a) {
		// Other Number types are not converted, so an Integer 5 gives null.
		if (a instanceof Short) {
			return (Short) a;
		} else {
			return null;
		}
	}

	@Override
	public Short addG(Short a, Short b) {
		// Narrowing wraps: 32767 + 1 gives -32768.
		return (short) (a + b);
	}

	@Override
	public Short subG(Short a, Short b) {
		return (short) (a - b);
	}

	@Override
	public Short negG(Short a) {
		return (short) (-a);
	}

	@Override
	public Short mulG(Short a, Short b) {
		return (short) (a * b);
	}

	@Override
	public Short divG(Short a, Short b) {
		// Truncates toward zero: -7 / 2 gives -3.
		return (short) (a / b);
	}

	@Override
	public Short modG(Short a, Short b) {
		return (short) (a % b);
	}

	@Override
	public Short powNonInt(Short a, Short b) throws EvaluationException {
		// Always throws; with assertions enabled the assert fails first with an AssertionError.
		assert false;
		throw new EvaluationException("PowG: method should not have been reached");
	}

	@Override
	public Integer cmpG(Short a, Short b) {
		return a.compareTo(b);
	}

	@Override
	public Short convertFromInt(Integer a) {
		// Keeps the low 16 bits: 70000 becomes 4464.
		return (short) a.intValue();
	}

	@Override
	public Short getOne() {
		return 1;
	}

	@Override
	public Short getZero() {
		return 0;
	}

	@Override
	public Integer convertToIntE(Short a) {
		return (int) a.shortValue();
	}
}
