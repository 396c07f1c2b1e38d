/*
 * Supplies BigDecimal arithmetic to the generic field: cast admits only BigDecimal operands, and
 * each operation except negate applies the stored MathContext. Failures from add, subtract,
 * multiply, divide and pow are rethrown as EvaluationException, while a remainder failure escapes
 * as a plain ArithmeticException. Exponents must be exactly integral, and convertToIntE returns
 * null rather than throwing when a value is not an exact int.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.EvaluationException;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * An implementation of FieldI for BigDecimal.
 * Arithmetic is performed using the given {@link MathContext}.
 * Errors such as division by zero are reported as {@link EvaluationException}s,
 * and only integer powers are allowed.
 */
public class BigDecimalField  extends GenericField<BigDecimal> {
	private static final long serialVersionUID = 330L;
	/**
	 * Sets the precision and rounding for add, subtract, multiply, divide, remainder and pow; negG
	 * ignores it and returns the exact negation.
	 */
	final MathContext mc;
	
	public BigDecimalField(MathContext mc) {
		this.mc = mc;
	}

	/// {@inheritDoc}
	@Override
	public BigDecimal cast(Object o) {
		if(o instanceof BigDecimal) {
			return (BigDecimal)o;
		}
		// Null marks the operand as not a BigDecimal; no conversion from Integer, Double or other
		// Number types is attempted.
		return null;
	}

	///{@inheritDoc}
	@Override
	public BigDecimal addG(BigDecimal left, BigDecimal right)
			throws EvaluationException {
		try {
			return left.add(right, mc);
		} catch (ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	///{@inheritDoc}
	@Override
	public BigDecimal subG(BigDecimal left, BigDecimal right)
			throws EvaluationException {
		try {
			return left.subtract(right, mc);
		} catch (ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	///{@inheritDoc}
	@Override
	public BigDecimal negG(BigDecimal value)  {
		return value.negate();
	}

	///{@inheritDoc}
	@Override
	public BigDecimal mulG(BigDecimal left, BigDecimal right)
			throws EvaluationException {
		try {
			return left.multiply(right, mc);
		} catch (ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	///{@inheritDoc}
	@Override
	public BigDecimal divG(BigDecimal left, BigDecimal right)
			throws EvaluationException {
		try {
			// Under a MathContext with unlimited precision, a non-terminating quotient such as 1/3
			// throws ArithmeticException, as does a zero divisor; both surface as
			// EvaluationException.
			return left.divide(right, mc);
		} catch (ArithmeticException ex) {
			throw new EvaluationException(ex);
		}
	}

	///{@inheritDoc}
	@Override
	public  BigDecimal modG(BigDecimal left, BigDecimal right) {
		return left.remainder(right, mc);
	}

	///{@inheritDoc}
	@Override
	public BigDecimal powG(BigDecimal lcast, BigDecimal rcast)
			throws EvaluationException {
		BigDecimal bd = lcast;
		BigDecimal exponent = rcast;
		try {
			// intValueExact rejects 2.5 and anything outside int range, so both give the
			// only-integer-powers message; an exponent of 3.0 passes as n = 3.
			int n = exponent.intValueExact();
			return bd.pow(n,mc);
		} catch (ArithmeticException ex) {
			throw new EvaluationException("power: only integer powers allowed, found "+exponent);
		}
	}

	///{@inheritDoc}
	@Override
	public Integer cmpG(BigDecimal lcast, BigDecimal rcast) {
		return lcast.compareTo(rcast);
	}
	
	///{@inheritDoc}
	@Override
	public BigDecimal getOne() {
		return BigDecimal.ONE;
	}
	///{@inheritDoc}
	@Override
	public BigDecimal getZero() {
		return BigDecimal.ZERO;
	}
	///{@inheritDoc}
	@Override
	public BigDecimal convertFromInt(Integer i) {
		return BigDecimal.valueOf(i.intValue());
	}
	///{@inheritDoc}
	@Override
	public Integer convertToIntE(BigDecimal R) {
		try {
		// Null signals a value such as 2.5 or 3000000000 that has no exact int form.
		return R.intValueExact();
		} catch(ArithmeticException ex) {
			return null;
		}
	}
}
