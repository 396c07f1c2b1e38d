/*
 * Builds BigInteger values for the expression engine from strings, primitives, boxed numbers and
 * real-valued Complex numbers. Four common literals map to shared constants, and fractional inputs
 * are truncated toward zero through a long. The factory keeps no per-engine state, so init does
 * nothing and the lightweight instance is the factory itself.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.standard.Complex;

import java.math.BigInteger;

public class BigIntegerNumberFactory implements NumberFactory {
	private static final long serialVersionUID = 350L;

	private final BigInteger MINUSONE = BigInteger.valueOf(-1);
	private final BigInteger TWO = BigInteger.valueOf(2);

	@Override
	public void init(Jep j) {
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return this;
	}

	@Override
	public Object createNumber(String s) {
		// The literals 0, 1, -1 and 2 reuse constants; any other string goes to the BigInteger
		// parser, which throws NumberFormatException on text such as 2.5.
		if (s.equals("0"))
			return BigInteger.ZERO;
		else if (s.equals("1"))
			return BigInteger.ONE;
		else if (s.equals("-1"))
			return MINUSONE;
		else if (s.equals("2"))
			return TWO;
		else
			return new BigInteger(s);
	}

	@Override
	public Object createNumber(double d) {
		// Truncates toward zero: 2.9 becomes 2 and -2.9 becomes -2, while doubles beyond long
		// range are clamped to the long limits before conversion.
		return BigInteger.valueOf(Double.valueOf(d).longValue());
	}

	@Override
	public Object createNumber(int i) {
		return BigInteger.valueOf(i);
	}

	@Override
	public Object createNumber(short s) {
		return BigInteger.valueOf(s);
	}

	@Override
	public Object createNumber(long lg) {
		return BigInteger.valueOf(lg);
	}

	@Override
	public Object createNumber(float f) {
		return BigInteger.valueOf(Float.valueOf(f).longValue());
	}

	@Override
	public Object createNumber(boolean b) {
		return b?BigInteger.ONE:BigInteger.ZERO;
	}

	@Override
	public Object createNumber(Number value) {
		return BigInteger.valueOf(value.longValue());
	}

	@Override
	public Object createNumber(Complex value) throws ParseException {
		if(value.im()==0) {
			return createNumber(value.re());
		}
		// Only a zero imaginary part is accepted; for example 3+0i becomes 3 through the double
		// overload, but 3+1i is rejected.
		throw new ParseException("Cannot convert a complex number "+value+" to a BigInteger");
	}

	@Override
	public Object getZero() {
		return BigInteger.ZERO;
	}

	@Override
	public Object getOne() {
		return BigInteger.ONE;
	}

	@Override
	public Object getMinusOne() {
		return MINUSONE;
	}

	@Override
	public Object getTwo() {
		return TWO;
	}
}
