/*
 * Checks FieldSqrt over double, BigDecimal and rational fields against Math.sqrt. checkSqrt
 * evaluates through whatever FieldSqrt is currently in fsqrt, converts both results to double, and
 * accepts a gap of at most one between their bit patterns. Each test sets fsqrt before calling it.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.functions.FieldSqrt;
import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.jep.EvaluationException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.time.Duration;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class FieldSqrtTest {
	/**
	 * Printing is on unless the environment variable DO_NOT_PRINT_TESTS is set, whatever its
	 * value.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	FieldI field;
	FieldSqrt fsqrt;

	Object checkSqrt(Object a) throws EvaluationException {
		double d = Math.sqrt(((Number) a).doubleValue());
		Object o = fsqrt.eval(a);
		double d2 = ((Number) o).doubleValue();
		if (PRINT_RESULTS)
			System.out.println("sqrt(" + a + ")\t= " + o);
		// results may differ by at most one unit in the last place
		long d1j = Double.doubleToLongBits(d);
		// For two positive doubles, neighbouring values have bit patterns one apart, so a
		// difference of -1 to 1 in the long bits accepts a one-unit gap in the last place; a
		// difference of 2 fails.
		long d2j = Double.doubleToLongBits(d2);
		Assertions.assertTrue(d1j - d2j >= -1 && d1j - d2j <= 1);
		return o;

	}

	@Test
	public void testDouble() throws EvaluationException {
		field = new DoubleField();
		fsqrt = new FieldSqrt(field, 10);
		if (PRINT_RESULTS)
			System.out.println("\n" + fsqrt);
		
		checkSqrt(Math.PI);
		checkSqrt(100.0);
		checkSqrt(1234567.0);
		checkSqrt(8.100445524503848e-05);
		checkSqrt(1234567.0e20);
		// Checks the integers 1 to 31.
		for (int i = 1; i < 32; i++) {
			checkSqrt((double)i);
		}
		double x = 10.0;
		// x starts at 10 and is multiplied before each check, so the values checked run from 100
		// up to 10^32.
		for (int i = 1; i < 32; i++) {
			x*= 10;
			checkSqrt(x);
		}
	}

	@Test
	public void testBigDec() throws EvaluationException {
		field = new BigDecimalField(MathContext.DECIMAL128);
		fsqrt = new FieldSqrt(field, 10);
		if (PRINT_RESULTS)
			System.out.println("\n" + fsqrt);

		checkSqrt(BigDecimal.valueOf(2));
		checkSqrt(BigDecimal.valueOf(Math.PI));
		checkSqrt(BigDecimal.valueOf(123456789.0));
	}

	@Test
	public void testRational() throws EvaluationException {
		Object r;

		fsqrt = new FieldSqrt(new RationalField(), 5);
		if (PRINT_RESULTS)
			System.out.println("\n" + fsqrt);
		
		Rational a = new Rational(2);
		// The rational result does not go through checkSqrt; its numerator and denominator are
		// read directly below.
		r = fsqrt.eval(a);
		
		Rational sqrt = (Rational) r;
		BigInteger n = sqrt.getNumerator();
		BigInteger d = sqrt.getDenominator();
		// nn is only printed; the assertion uses dv, the plain double quotient of numerator and
		// denominator.
		BigDecimal nn = new BigDecimalField(MathContext.DECIMAL128).divG(
				new BigDecimal(n), new BigDecimal(d));
		
		double dv = n.doubleValue()/d.doubleValue();
		
		
		if (PRINT_RESULTS)
			System.out.println("sqrt(" + a + ")\t= " + r + " ~= " + nn);

		double d1 = Math.sqrt(2.0);
		long d1j = Double.doubleToLongBits(d1);
		long d2j = Double.doubleToLongBits(dv);
		Assertions.assertTrue(d1j - d2j >= -1 && d1j - d2j <= 1);
	}

	@Test
	public void testZero() {
		field = new DoubleField();
		fsqrt = new FieldSqrt(field, 10);
		// Fails instead of hanging if the square root of zero does not return within five seconds;
		// assertTimeoutPreemptively runs the call in another thread and aborts it at the limit.
		Assertions.assertTimeoutPreemptively(Duration.ofSeconds(5), () -> checkSqrt(0.0));
	}
}
