package com.brarovel.extensions.field.implementations;

import java.math.BigInteger;

/**
 * An implementation of the <code>FieldI</code> interface operating on <code>Rational</code> objects.
 */
public class RationalField extends GenericPowerField<Rational> {

	private static final long serialVersionUID = 330L;

	/**
	 * Class constructor
	 */
	public RationalField() {
		super(Rational.ZERO, Rational.ONE);
	}
	
	/**
	 * Cast to a Rational.
	 * @param elem object to be cast
	 * @return an Rational or null if elem is of the wrong type.
	 */
	public Rational cast(Object elem) {
		// Returns null for every other type, including other Number types, rather than converting.
		if(elem instanceof Rational) 
			return (Rational)elem;
		else return null;
	}


	/**
	 * Add two Rational objects.
	 */
	public Rational addG(Rational lhs, Rational rhs) {
		return lhs.add(rhs);
	}

	/**
	 * Compare two Rational objects.
	 */
	public Integer cmpG(Rational lhs, Rational rhs) {
		return lhs.compareTo(rhs);
	}

	/**
	 * Divide two Rational objects.
	 */
	public Rational divG(Rational lhs, Rational rhs) {
		return lhs.div(rhs);
	}

	/**
	 * Remainder of two Rational objects.
	 */
	public Rational modG(Rational lhs, Rational rhs) {
		// Integer case uses BigInteger.mod: the result is never negative, e.g. -7 mod 3 = 2, and a
		// divisor of zero or below throws ArithmeticException.
		if(lhs.getDenominator().equals(BigInteger.ONE) && rhs.getDenominator().equals(BigInteger.ONE)) {
			BigInteger r = lhs.getNumerator().mod(rhs.getNumerator()); 
			return new Rational(r);
		}
		else {
			// General case: lhs - rhs*q with q the quotient truncated toward zero, so the result
			// takes the sign of lhs: (7/2) mod (3/2) = 7/2 - 3 = 1/2.
			Rational div = lhs.div(rhs);
			BigInteger intPart = div.getNumerator().divide(div.getDenominator());			
			return lhs.sub(rhs.mul(new Rational(intPart)));
		}
	}

	/**
	 * Multiply two Rational objects.
	 */
	public Rational mulG(Rational lhs, Rational rhs) {
		return lhs.mul(rhs);
	}

	/**
	 * Negate a Rational object.
	 */
	public Rational negG(Rational rhs) {
		return rhs.neg();
	}


	/**
	 * Power function with a non-integer power.
	 * @return null
	 */
	public Rational powNonInt(Rational x, Rational y) {
		// Non-integer powers have no Rational result here and always give null.
		return null;
	}

	/**
	 * Subtract two Rational objects.
	 */
	public Rational subG(Rational lhs, Rational rhs) {
		return lhs.sub(rhs);
	}

	/**
	 * Convert to a Rational
	 */
	public Rational convertFromInt(Integer o) {
		return new Rational(o.intValue());
	}

	/**
	 * Returns the unit value of one.
	 * @return Rational.ONE
	 */
	public Rational getOne() {
		return Rational.ONE;
	}

	/**
	 * Returns the unit additive value of zero.
	 * @return Rational.ZERO
	 */
	@Override
	public Rational getZero() {
		return Rational.ZERO;
	}

	/**
	 * Return an Integer if a Rational is an integer.
	 * @return integer or null;
	 */
	@Override
	public Integer convertToIntE(Rational D) {
		// BigInteger.intValue keeps only the low 32 bits, so numerators outside int range do not
		// round-trip.
		if(D.denominator.equals(BigInteger.ONE)) return D.numerator.intValue();
		else return null;
	}
}
