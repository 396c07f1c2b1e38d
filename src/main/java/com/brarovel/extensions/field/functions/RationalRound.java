package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.jep.functions.UnaryFunction;

import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Implements the
 * 
 * <pre>
 *  round()
 *  </pre>
 * 
 * function for a Rational number. This requires the function to take a mode
 * parameter.
 */

public class RationalRound extends UnaryFunction {
	private static final long serialVersionUID = 350L;

	/// {@inheritDoc}
	@Override
	public Object eval(Object z) {
		Rational r = (Rational) z;
		if (r.equals(Rational.ZERO))
			return r;
		// Integers leave every mode unchanged, so UNNECESSARY throws only for non-integers.
		if (r.getDenominator().equals(BigInteger.ONE))
			return r;

		// divideAndRemainder truncates toward zero, so for -7/2 the quotient is -3 and the
		// remainder -1; the sign of the remainder follows the numerator.
		BigInteger[] BI = r.getNumerator().divideAndRemainder(r.getDenominator());

		// Zero was returned above, so not positive here means strictly negative.
		boolean positive = r.getNumerator().signum() > 0;

		switch (mode) {
		case CEILING:
			return positive ? new Rational(BI[0].add(BigInteger.ONE)) : new Rational(BI[0]);
		case DOWN:
			return new Rational(BI[0]);
		case FLOOR:
			return positive ? new Rational(BI[0]) : new Rational(BI[0].subtract(BigInteger.ONE));
		case UP:
			return positive ? new Rational(BI[0].add(BigInteger.ONE)) : new Rational(BI[0].subtract(BigInteger.ONE));
		default:
			break;
		}

		// remaining modes are the HALF_ modes and UNNECESSARY

		// if we have a negative number then we must do the calculations as if
		// it was positive
		if (!positive) {
			// the "remainder" from divideAndRemainder will be negative
			// so we add the denominator to it and take one from the quotient.
			BI[0] = BI[0].subtract(BigInteger.ONE);
			// Example: -7/2 gives quotient -4 and remainder 1, so the value is quotient plus
			// remainder/denominator with the fraction part positive.
			BI[1] = BI[1].add(r.getDenominator());
		}
		// Doubling the remainder tests the fraction against one half without division; for 1/2
		// this gives 2 against 2, compare 0, a tie.
		BigInteger remainderx2 = BI[1].shiftLeft(1);
		int compare = remainderx2.compareTo(r.getDenominator());
		switch (mode) {
		case HALF_DOWN:
			// A negative tie rounds toward zero, to the quotient plus one: -3.5 has quotient -4
			// and gives -3.
			return (compare < 0 || (compare == 0 && positive)) ? new Rational(BI[0]) : new Rational(BI[0].add(BigInteger.ONE));
		case HALF_UP:
			return (compare < 0 || (compare == 0 && !positive)) ? new Rational(BI[0]) : new Rational(BI[0].add(BigInteger.ONE));
		case HALF_EVEN:
			boolean isEven = !BI[0].testBit(0);
			return (compare < 0 || (compare == 0 && isEven)) ? new Rational(BI[0]) : new Rational(BI[0].add(BigInteger.ONE));
		case UNNECESSARY:
			throw new ArithmeticException("Attempt to round non integer with mode UNNECESSARY");
		default:
			// should not get here;
			return null;
		}
	}

	final RoundingMode mode;

	/**
	 * Constructor takes a rounding mode parameter
	 * 
	 * @param mode the rounding mode
	 */
	public RationalRound(RoundingMode mode) {
		this.mode = mode;
	}

	/// {@inheritDoc}
	@Override
	public String getDescription() {
		if (description != null)
			return description;
		return getDescriptionWithType(mode.toString());
	}
}
