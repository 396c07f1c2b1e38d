/*
 * Turns literals, primitives and boxed numbers into Integer values, and throws ParseException for
 * anything with no exact int form. The double, long and float paths narrow with a cast and keep
 * the result only when it compares equal to the input. createNumber(Number) picks one of those
 * paths from the boxed type. Booleans and Complex values pass through unchanged.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.standard.Complex;

/**
 * Returns Integer values.
 */
public class IntegerNumberFactory implements NumberFactory {
	private static final long serialVersionUID = 330L;

	public final static Integer MINUS_ONE = -1, ONE = 1, TWO = 2, ZERO = 0;
	
	/** {@inheritDoc} */
	@Override
	public Object createNumber(String s) throws ParseException {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
			// Text that is not an integer or is out of int range, such as "2.5" or "3000000000",
			// surfaces as a ParseException rather than a NumberFormatException.
			throw new ParseException(nfe);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object createNumber(double d) throws ParseException {
		var ui = (int) d;
		// The int is widened back for the comparison, so 3.0 gives 3 while 2.5 becomes 2 and
		// fails; huge values and NaN also fail because the cast saturates or yields 0.
		if (ui == d)
			return ui;
		throw new ParseException(
				new NumberFormatException("Cannot convert " + d + " to an integer"));
	}

	/** {@inheritDoc} */
	@Override
	public Object createNumber(int v) {
		return v;
	}

	/** {@inheritDoc} */
	@Override
	public Object createNumber(short v) {
		return (int)v;
	}
	
	/** {@inheritDoc} */
	@Override
	public Object createNumber(long v) throws ParseException {
		var ui = (int) v;
		// Here the cast drops the high bits, so 4294967296L becomes 0 and the comparison rejects
		// it.
		if (ui == v)
			return ui;
		throw new ParseException(
				new NumberFormatException("Cannot convert " + v + " to an integer"));
	}
	
	/** {@inheritDoc} */
	@Override
	public Object createNumber(float v) throws ParseException {
		return createNumber((double)v);
	}
	
	/** {@inheritDoc} */
	@Override
	public Object createNumber(boolean v) {
		return v;
	}

	/** {@inheritDoc} */
	@Override
	public Object createNumber(Number n) throws ParseException {
		if (n instanceof Integer) {
			return n;
		}
		if (n instanceof Short) {
			return createNumber((short) n);
		}
		if (n instanceof Long) {
			return createNumber((long) n);
		}
		if (n instanceof Double) {
			return createNumber((double) n);
		}
		if (n instanceof Float) {
			return createNumber((float)n);
		}
		// Number types not tested above, for example BigInteger or BigDecimal, always reach this
		// throw.
		throw new ParseException(
				new NumberFormatException("Cannot convert " + n + " to an integer"));
	}
	
	/** {@inheritDoc} */
	@Override
	public Object createNumber(Complex c) {
		return c;
	}

	/**
	 * Returns the integer -1.
	 * @return -1
	 */
	@Override
	public Object getMinusOne() {
		return MINUS_ONE;
	}
	
	/**
	 * Returns the integer 1.
	 * @return 1
	 */
	@Override
	public Object getOne() {
		return ONE;
	}
	
	/**
	 * Returns the integer 2.
	 * @return 2
	 */
	@Override
	public Object getTwo() {
		return TWO;
	}
	
	/**
	 * Returns the integer 0.
	 * @return 0
	 */
	@Override
	public Object getZero() {
		return ZERO;
	}
	
	
	/** {@inheritDoc} */
	@Override
	public JepComponent getLightWeightInstance() {
		return this;
	}

	/** {@inheritDoc} */
	@Override
	public void init(Jep j) {
		// donothing
	}
	
}
