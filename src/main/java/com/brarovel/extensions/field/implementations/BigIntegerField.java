package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.EvaluationException;

import java.math.BigInteger;

/**
 * An implementation of FieldI for BigInteger.
 * If performing a power the exponent must be
 * representable as a non-negative integer.
 * Division is simple integer division, and mod
 * is the usual integer modulus.
 * Division and mod may throw {@link ArithmeticException}s, for instance
 * if the denominator is zero.
 *
 */
public class BigIntegerField extends GenericField<BigInteger> {
	
	/// {@inheritDoc}
	@Override
	public BigInteger cast(Object o) {
		if(o instanceof BigInteger)
			return (BigInteger)o;
		else return null;
	}

	private static final long serialVersionUID = 330L;

	/// {@inheritDoc}
	@Override
	public BigInteger addG(BigInteger left, BigInteger right) {
			return left.add(right);
	}
	
	/// {@inheritDoc}
	@Override
	public BigInteger subG(BigInteger left, BigInteger right) {
		return left.subtract(right);
	}
	
	/// {@inheritDoc}
	@Override
	public BigInteger negG(BigInteger value) {
		return value.negate();
	}
	
	/// {@inheritDoc}
	@Override
	public  BigInteger modG(BigInteger left, BigInteger right) {
		// The result lies in [0, right), so -7 mod 3 is 2. A zero or negative right throws
		// ArithmeticException.
		return left.mod(right);
	}
	
	/// {@inheritDoc}
	@Override
	public BigInteger mulG(BigInteger left, BigInteger right) {
		return left.multiply(right);
	}
	
	/// {@inheritDoc}
	@Override
	public BigInteger divG(BigInteger left, BigInteger right) {
		// Division truncates toward zero, so -7/2 is -3. A zero divisor throws
		// ArithmeticException.
		return left.divide(right);
	}
	
	/// {@inheritDoc}
	@Override
	public BigInteger powG(BigInteger lcast, BigInteger rcast)
			throws EvaluationException {
		// longValue keeps only the low 64 bits. The int round trip then rejects longs outside the
		// int range; for example, 4294967296 narrows to 0 and fails the check.
		long n = rcast.longValue();
		int in = (int) n;
		if (in != n)
			throw new EvaluationException("BigInt, power, exponent too large "
					+ in);
		// BigInteger.pow throws on a negative exponent, so negatives are reported here, under the
		// same message.
		if (in < 0)
			throw new EvaluationException("BigInt, power, exponent too large "
					+ in);
		else {
			return lcast.pow(in);
		}
	}
	
	/// {@inheritDoc}
	@Override
	public Integer cmpG(BigInteger lcast, BigInteger rcast) {
		return lcast.compareTo(rcast);
	}
	
	/// {@inheritDoc}
	@Override
	public BigInteger getOne() {
		return BigInteger.ONE;
	}
	
	/// {@inheritDoc}
	@Override
	public BigInteger getZero() {
		return BigInteger.ZERO;
	}

	///{@inheritDoc}
	@Override
	public Integer convertToIntE(BigInteger value) {
		try {
			return value.intValueExact();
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
