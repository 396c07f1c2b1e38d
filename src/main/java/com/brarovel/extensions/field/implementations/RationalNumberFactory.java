/*
 * Turns parsed literals and Java numeric values into Rational instances, reusing the shared
 * constants for -1, 0, 1 and 2 for the numeric overloads. String images must be whole numbers that
 * BigInteger can parse. Floating-point and general Number inputs are accepted only when they hold
 * an integral value; otherwise they raise ParseException.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.ParseException;

import java.math.BigInteger;

/**
 * Implementation of the NumberFactory interface that creates 
 * <code>Rational</code> instances.
 */
public class RationalNumberFactory extends SimpleNumberFactory {
	
	private static final long serialVersionUID = 330L;

	/**
	 * Class constructor. Passes the pre-constructed values of MinusOne, Zero, One and Two to parent
	 */
	public RationalNumberFactory() {
		super(Rational.MINUSONE, Rational.ZERO, Rational.ONE, Rational.TWO);
	}
	 
	@Override
	public Rational createNumber(String image) throws ParseException {
		BigInteger num;
		// An image with a decimal point or exponent, such as 2.5, fails here and becomes a
		// ParseException.
		try { num = new BigInteger(image); }
		catch(java.lang.NumberFormatException e) {
			throw new ParseException(e);
		}
		return new Rational(num);
	}

	@Override
	public Rational createNumber(double value) throws ParseException {
		long l = Double.valueOf(value).longValue();
		// 3.0 truncates to 3 and matches, so it is accepted; 2.5 truncates to 2, which differs, so
		// it is rejected.
		if(l==value) return createNumber(l);
		else throw new ParseException("Cannot convert "+value+" to a Rational number");
	}
	
	@Override
	public Rational createNumber(int i) {
		return Rational.valueOf(i);
	}
	
	@Override
	public Rational createNumber(short i) {
		return Rational.valueOf(i);
	}
	
	@Override
	public Rational createNumber(long i) {
		return Rational.valueOf(i);
	}
	
	@Override
	public Rational createNumber(float value) throws ParseException {
		int i = Float.valueOf(value).intValue();
		// 2.0f gives 2 and is accepted; 1.5f truncates to 1 and is rejected.
		if(i==value) return createNumber(i);
		else throw new ParseException("Cannot convert "+value+" to a Rational number");
	}
	
	@Override
	public Rational createNumber(Number value) throws ParseException {
		long l = value.longValue();
		// A Rational such as 1/2 has longValue 0 but doubleValue 0.5, so it is rejected.
		if(l==value.doubleValue()) {
			return Rational.valueOf(l);
		} else {
			throw new ParseException("Value "+value+" cannot be converted to a rational number");
		}
	}
}
