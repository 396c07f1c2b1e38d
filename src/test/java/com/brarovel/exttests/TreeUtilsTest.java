/*
 * JUnit tests for how TreeUtils sorts Double, Integer and Complex values into zero, one, minus
 * one, negative, positive, integer, NaN and infinite cases, and how it turns values into an int.
 * Each test works on a fresh TreeUtils built by setUp. Most later tests wrap the assertions in two
 * lambdas, ct expecting true and cf expecting false, so each value is checked with its own failure
 * message.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

import java.util.function.Consumer;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TreeUtilsTest {
	

	TreeUtils tu;
	
	/**
	 * Built once by negating Complex.ONE and shared by every test that needs a complex minus one.
	 */
	private static final Complex CMINUSONE = Complex.ONE.neg();
	
	@BeforeEach
	public void setUp() {
		// A new instance before each test keeps any state from carrying over between tests.
		tu = new TreeUtils();
	}
	
	@Test 
	public void testIsZeroVal() {
		Assertions.assertTrue(tu.isZeroVal(0.0));
		// Negative zero must count as zero just like 0.0, even though the two doubles differ in
		// sign bit.
		Assertions.assertTrue(tu.isZeroVal(-0.0));
		Assertions.assertTrue(tu.isZeroVal(0));
		Assertions.assertTrue(tu.isZeroVal(Complex.ZERO));
		Assertions.assertFalse(tu.isZeroVal(1.0));
		Assertions.assertFalse(tu.isZeroVal(Complex.ONE));
	}
	
	@Test 
	public void testIsOneVal() {
		Assertions.assertTrue(tu.isOneVal(1.0));
		Assertions.assertTrue(tu.isOneVal(1));
		// The message argument prints the Complex value's string form if the assertion fails.
		Assertions.assertTrue(tu.isOneVal(Complex.ONE), Complex.ONE.toString());
		
		Assertions.assertFalse(tu.isOneVal(0.0));
		// Negative zero must not be mistaken for one, nor for minus one below.
		Assertions.assertFalse(tu.isOneVal(-0.0));
		Assertions.assertFalse(tu.isOneVal(0));
		Assertions.assertFalse(tu.isOneVal(Complex.ZERO),Complex.ZERO.toString());
	}

	@Test 
	public void testIsMinusOneVal() {
		Assertions.assertTrue(tu.isMinusOneVal(-1.0));
		Assertions.assertTrue(tu.isMinusOneVal(-1));
		Assertions.assertTrue(tu.isMinusOneVal(CMINUSONE),CMINUSONE.toString());

		Assertions.assertFalse(tu.isMinusOneVal(0.0));
		Assertions.assertFalse(tu.isMinusOneVal(-0.0));
		Assertions.assertFalse(tu.isMinusOneVal(0));
		Assertions.assertFalse(tu.isMinusOneVal(Complex.ZERO),Complex.ZERO.toString());
	}

	@Test 
	public void testIsNegativeVal() {
		Assertions.assertTrue(tu.isNegativeVal(-1.0));
		Assertions.assertTrue(tu.isNegativeVal(-1));
		Assertions.assertFalse(tu.isNegativeVal(1.0));
		Assertions.assertFalse(tu.isNegativeVal(1));
		Assertions.assertFalse(tu.isNegativeVal(0.0));
		Assertions.assertFalse(tu.isNegativeVal(0));
		
		Assertions.assertTrue(tu.isNegativeVal(CMINUSONE),CMINUSONE.toString());
		Assertions.assertFalse(tu.isNegativeVal(Complex.ZERO),Complex.ZERO.toString());
		Assertions.assertFalse(tu.isNegativeVal(Complex.ONE),Complex.ONE.toString());
		// A purely imaginary value is expected to be neither negative nor, in the next test,
		// positive.
		Assertions.assertFalse(tu.isNegativeVal(Complex.I),Complex.I.toString());
	}

	@Test
	public void testIsPositiveVal() {
		// Concatenating with an empty string gives the value's string form as the failure message
		// and also works for null.
		Consumer<Object> ct = o -> Assertions.assertTrue(tu.isPositiveVal(o),o+"");
		Consumer<Object> cf = o -> Assertions.assertFalse(tu.isPositiveVal(o),o+"");
		
		ct.accept(1.0);
		ct.accept(1);
		cf.accept(-1.0);
		cf.accept(-1);
		cf.accept(0.0);
		cf.accept(0);
		
		ct.accept(Complex.ONE);
		cf.accept(Complex.I);
		cf.accept(Complex.ZERO);
		cf.accept(CMINUSONE);

		ct.accept(Double.MAX_VALUE);
		// Double.MIN_VALUE is the smallest positive double, not the most negative, so it is
		// expected to be positive.
		ct.accept(Double.MIN_VALUE);
		ct.accept(Integer.MAX_VALUE);
		cf.accept(Integer.MIN_VALUE);

		ct.accept(Double.POSITIVE_INFINITY);
		cf.accept(Double.NEGATIVE_INFINITY);
		// NaN is expected not to be positive, and neither is a Complex with NaN in either part.
		cf.accept(Double.NaN);
		ct.accept(new Complex(Double.MAX_VALUE));
		cf.accept(new Complex(Double.NaN));
		cf.accept(new Complex(1,Double.NaN));
	}

	@Test
	public void testIsIntegerVal() {
		Consumer<Object> ct = o -> Assertions.assertTrue(tu.isIntegerVal(o),o+"");
		Consumer<Object> cf = o -> Assertions.assertFalse(tu.isIntegerVal(o),o+"");

		ct.accept(0);
		// Negative zero counts as an integer.
		ct.accept(-0.0);
		ct.accept(1);
		ct.accept(1.0);
		ct.accept(-1);
		ct.accept(-1.0);
		cf.accept(1.1);
		
		ct.accept(Complex.ONE);
		cf.accept(Complex.I);
		
		ct.accept(Integer.MAX_VALUE);
		ct.accept(Integer.MIN_VALUE);
		// The expected results for Double.MAX_VALUE, NaN and both infinities are all false.
		cf.accept(Double.MAX_VALUE);
		cf.accept(Double.NaN);
		cf.accept(Double.POSITIVE_INFINITY);
		cf.accept(Double.NEGATIVE_INFINITY);
		
		// A Complex with an integer real part and zero imaginary part counts as an integer, while
		// 1+1i does not.
		ct.accept(new Complex(Integer.MAX_VALUE));
		cf.accept(new Complex(1,1));
		
	}
	
	@Test
	public void testIsNanVal() {
		Consumer<Object> ct = o -> Assertions.assertTrue(tu.isNaNVal(o),o+"");
		Consumer<Object> cf = o -> Assertions.assertFalse(tu.isNaNVal(o),o+"");
		
		ct.accept(Double.NaN);
		// NaN in the real part, the imaginary part, or both makes the whole Complex NaN.
		ct.accept(new Complex(Double.NaN,0));
		ct.accept(new Complex(0,Double.NaN));
		ct.accept(new Complex(Double.NaN,1));
		ct.accept(new Complex(1,Double.NaN));
		
		cf.accept(Double.POSITIVE_INFINITY);
		// Infinite parts are not NaN.
		cf.accept(new Complex(Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY));
	}
	
	@Test 
	public void testIsInfinityVal() {
		Consumer<Object> cf = o -> Assertions.assertFalse(tu.isInfinityVal(o),o+"");
		Consumer<Object> ct = o -> Assertions.assertTrue(tu.isInfinityVal(o),o+"");

		
		// NaN is expected not to count as infinite, even when the other part is finite.
		cf.accept(Double.NaN);
		cf.accept(new Complex(Double.NaN,0));
		cf.accept(new Complex(0,Double.NaN));
		cf.accept(new Complex(Double.NaN,1));
		cf.accept(new Complex(1,Double.NaN));
		
		ct.accept(Double.POSITIVE_INFINITY);
		ct.accept(Double.NEGATIVE_INFINITY);
		ct.accept(new Complex(Double.POSITIVE_INFINITY,0));
		ct.accept(new Complex(0,Double.POSITIVE_INFINITY));
		ct.accept(new Complex(Double.POSITIVE_INFINITY,Double.POSITIVE_INFINITY));
		ct.accept(new Complex(Double.NEGATIVE_INFINITY,0));
		ct.accept(new Complex(0,Double.NEGATIVE_INFINITY));
		// Infinity in any part, with either sign, makes the Complex infinite.
		ct.accept(new Complex(Double.NEGATIVE_INFINITY,Double.POSITIVE_INFINITY));
	}	

	@Test 
	public void testGetIntValue() throws EvaluationException {
		Assertions.assertEquals(1, tu.getIntValue(1), "1");
		Assertions.assertEquals(1, tu.getIntValue(1.0),"1.0");
		Assertions.assertEquals(1, tu.getIntValue(1.0),"1.0");
		// A fractional value throws EvaluationException instead of being rounded or truncated,
		// whereas 1.0 and Complex.ONE give 1.
		Assertions.assertThrows(EvaluationException.class, () -> tu.getIntValue(1.1), "1.1");
		Assertions.assertEquals(1, tu.getIntValue(Complex.ONE),Complex.ONE.toString());
	}
	
}
