package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.standard.Complex;

/**
 * Returns Integer or Double values depending on what input is used.
 */
public class IntDoubleNumberFactory implements NumberFactory {
	private static final long serialVersionUID = 330L;
	/**
	 * Defaults to false, so strings written with a point or exponent stay Double.
	 */
	boolean aggressive = false;
	
	public final static Integer MINUS_ONE = -1, ONE = 1, TWO = 2, ZERO = 0;
	
	/**
	 * Constructs a number factory.
	 */
	public IntDoubleNumberFactory() {
	}
	
	/**
	 * Constructs a number factory. Doubles which
	 * are equal to integers are rendered as integers.
	 * In non-aggressive mode a literal string written as a double 
	 * value is always a Double.
	 * @param aggressive flag indicating whether this
	 * factory should be aggressive
	 */
	public IntDoubleNumberFactory(boolean aggressive) {
		this.aggressive=aggressive;
	}
	
	/** {@inheritDoc} */
	@Override
	public Object createNumber(String s) {
		// In aggressive mode, and for plain digit strings, values go through createNumber(double)
		// so whole numbers become Integer. "3" gives 3 and aggressive "3.0" gives 3, but
		// non-aggressive "3.0" gives 3.0.
		if (aggressive || !(s.contains(".") || s.toLowerCase().contains("e"))) {
			return createNumber(Double.parseDouble(s));
		} else {
			return Double.parseDouble(s);
		}
	}

	/** {@inheritDoc} */
	@Override
	public Object createNumber(double d) {
		// The cast truncates and saturates, so the round trip keeps only exact ints. 2.0 gives 2,
		// 2.5 stays Double, and 3e9 casts to 2147483647, fails the test and stays Double.
		int i = (int)d;
		if (i==d) 
			return Integer.valueOf(i);
		return Double.valueOf(d);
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
	public Object createNumber(long v) {
		// Longs pass through double, so values outside int range come back as Double and those
		// above 2^53 may be rounded.
		return createNumber((double)v);
	}
	
	/** {@inheritDoc} */
	@Override
	public Object createNumber(float v) {
		return createNumber((double)v);
	}
	
	/** {@inheritDoc} */
	@Override
	public Object createNumber(boolean v) {
		return v;
	}

	/** {@inheritDoc} */
	@Override
	public Object createNumber(Number n) {
		return createNumber(n.doubleValue());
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
		// The factory holds no state beyond the flag, so the same instance is returned.
		return this;
	}

	/**
	 * Initialisation, does nothing.
	 * @param j the Jep instance
	 */
	@Override
	public void init(Jep j) {
		// do nothing
	}

}
