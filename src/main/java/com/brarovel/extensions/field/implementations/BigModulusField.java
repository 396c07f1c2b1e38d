package com.brarovel.extensions.field.implementations;

import java.math.BigInteger;

/**
 * Implements BigIntegers modulo a given modulus.
 * Note, all values including the input values are restricted to the range
 * [0,modulus).  So comparisons do not make sense.
 * Division is performed by multiplying with the modular inverse. Direct
 * division is not implemented (and would not be useful).  Thus,
 * division by numbers that are not co-prime to the modulus (eg zero) will
 * produce an {@link java.lang.ArithmeticException}.
 */
public class BigModulusField extends GenericField<BigInteger> {
	private static final long serialVersionUID = 1L;
	/**
	 * Every operation reduces with mod or modInverse, both of which throw ArithmeticException
	 * unless the modulus is positive.
	 */
	final BigInteger modulus;
	
	public BigModulusField(BigInteger modulus) {
		this.modulus = modulus;
	}

	///{@inheritDoc}
	@Override
	public BigInteger cast(Object o) {
		if(o instanceof BigInteger) {
			BigInteger b = (BigInteger) o;
			// mod maps negatives into range: with modulus 7, -3 becomes 4.
			return b.mod(modulus);					
		}
		return null;
	}

	///{@inheritDoc}
	@Override
	public BigInteger addG(BigInteger left, BigInteger right) {
		return left.add(right).mod(modulus);
	}

	///{@inheritDoc}
	@Override
	public BigInteger subG(BigInteger left, BigInteger right) {
		return left.subtract(right).mod(modulus);
	}

	///{@inheritDoc}
	@Override
	public BigInteger negG(BigInteger value) {
		// Inputs are already in [0, modulus), so modulus minus value lies in (0, modulus]. The
		// final mod sends the negation of 0 to 0 rather than to the modulus.
		return modulus.subtract(value).mod(modulus);
	}

	///{@inheritDoc}
	@Override
	public BigInteger modG(BigInteger left, BigInteger right) {
		// The value is reduced by right first, then by the modulus: with modulus 7, 20 mod 6 gives
		// 2.
		return left.mod(right).mod(modulus);
	}

	///{@inheritDoc}
	@Override
	public BigInteger mulG(BigInteger left, BigInteger right) {
		return left.multiply(right).mod(modulus);
	}

	///{@inheritDoc}
	@Override
	public BigInteger divG(BigInteger left, BigInteger right) {
		// modInverse throws ArithmeticException unless right is coprime to the modulus, zero
		// included. With modulus 7, 3/5 uses inverse 3 (since 15 mod 7 is 1) and gives 9 mod 7 =
		// 2.
		BigInteger inv = right.modInverse(modulus);
		return left.multiply(inv).mod(modulus);
	}

	///{@inheritDoc}
	@Override
	public BigInteger powG(BigInteger lcast, BigInteger rcast) {
		// A negative exponent uses the inverse of the base and throws if the base is not
		// invertible.
		return lcast.modPow(rcast, modulus);
	}

	///{@inheritDoc}
	@Override
	public Integer cmpG(BigInteger lcast, BigInteger rcast) {
		// Residues have no ordering, so comparison always yields null.
		return null;
	}
	
	/**
	 * Equality tests if the values are equivalent mod modulus
	 * @param o1 first object
	 * @param o2 second object
	 * @return true if objects are equal
	 */
	@Override
	public Boolean eq(Object o1, Object o2) {
		// Both sides are reduced first, so with modulus 7 the values 9 and 2 are equal. A
		// non-BigInteger operand gives null.
		BigInteger v1 = cast(o1);
		if(v1==null) return null;
		BigInteger v2 = cast(o2);
		if(v2==null) return null;
		return v1.equals(v2);
	}

	/**
	 * negated equality test.
	 * @param o1 first object
	 * @param o2 second object
	 * @return true if objects are not equivalent mod modulus
	 */
	@Override
	public Boolean ne(Object o1, Object o2) {
		BigInteger v1 = cast(o1);
		if(v1==null) return null;
		BigInteger v2 = cast(o2);
		if(v2==null) return null;
		return !v1.equals(v2);
	}
	
	/**
	 * Ordering is undefined for residues, so all four order tests always return null.
	 */
	@Override
	public Boolean gt(Object obj, Object other) {
		return null;
	}


	@Override
	public Boolean ge(Object obj, Object other) {
		return null;
	}


	@Override
	public Boolean lt(Object obj, Object other) {
		return null;
	}


	@Override
	public Boolean le(Object obj, Object other) {
		return null;
	}

	///{@inheritDoc}
	@Override
	public BigInteger getOne() {
		return BigInteger.ONE;
	}

	///{@inheritDoc}
	@Override
	public BigInteger getZero() {
		return BigInteger.ZERO;
	}

	///{@inheritDoc}
	@Override
	public Integer convertToIntE(BigInteger R) {
		try {
			return R.intValueExact();
			} catch(ArithmeticException ex) {
				return null;
			}
	}

	///{@inheritDoc}
	@Override
	public BigInteger convertFromInt(Integer i) {
		return BigInteger.valueOf(i.intValue());
	}

}
