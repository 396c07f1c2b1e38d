/*
 * Checks the absolute-value function through three entry points, eval, abs and evaluate, across
 * signed values, zero, extremes, infinities and NaN. It also checks abs on Integer inputs and on a
 * Number subclass defined here. The same expectations are repeated for each entry point, so a
 * change to one path shows up on its own.
 */
package com.brarovel.jeptests.unit.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.Abs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import org.junit.jupiter.api.Test;

/** Test the absolute value function */
public class AbsTest {
	
	/**
	 * JUnit makes a new test instance per method by default, so each test gets its own Abs.
	 */
	Abs abs = new Abs();
	
	@Test
	public void testEvalWithDoubleArguments() 
	throws EvaluationException
	{
		assertEquals(5.1, abs.eval(5.1));
		assertEquals(0.0, abs.eval(0.0));
		// eval returns an Object, so this compares boxed Doubles, and Double.equals tells -0.0
		// from 0.0: the result must be positive zero, not just numerically zero.
		assertEquals(0.0, abs.eval(-0.0));
		assertEquals(5.1, abs.eval(-5.1));
		assertEquals(Double.MAX_VALUE, abs.eval(Double.MAX_VALUE));
		// MIN_VALUE is the smallest positive double, not the most negative one, so abs leaves it
		// unchanged.
		assertEquals(Double.MIN_VALUE, abs.eval(Double.MIN_VALUE));
		assertEquals(Double.POSITIVE_INFINITY, abs.eval(Double.POSITIVE_INFINITY));
		assertEquals(Double.POSITIVE_INFINITY, abs.eval(Double.NEGATIVE_INFINITY));
		// NaN never equals itself under ==, so the Object result is cast and checked with isNaN
		// instead.
		assertTrue(Double.isNaN((Double) abs.eval(Double.NaN)));
	}
	
	@Test
	public void testAbsWithDoubleArguments() throws EvaluationException{
		assertEquals(5.1, abs.abs(5.1));
		assertEquals(0.0, abs.abs(0.0));
		assertEquals(0.0, abs.abs(-0.0));
		assertEquals(5.1, abs.abs(-5.1));
		assertEquals(Double.MAX_VALUE, abs.abs(Double.MAX_VALUE));
		assertEquals(Double.MIN_VALUE, abs.abs(Double.MIN_VALUE));
		assertEquals(Double.POSITIVE_INFINITY, abs.abs(Double.POSITIVE_INFINITY));
		assertEquals(Double.POSITIVE_INFINITY, abs.abs(Double.NEGATIVE_INFINITY));
		assertTrue(Double.isNaN((Double) abs.abs(Double.NaN)));
	}
	
	@Test
	public void testAbsWithCustomNumberArguments() throws EvaluationException {
		// MyNumber is not a built-in boxed type, yet the result must equal 5.1, so abs has to read
		// it through its double value.
		assertEquals(5.1, abs.abs(new MyNumber(5.1)));
		assertEquals(5.1, abs.abs(new MyNumber(-5.1)));
	}
	
	@Test
	public void testAbsWithIntegerArguments() throws EvaluationException {
		// Expected values are int literals boxed to Integer, so the results must come back as
		// Integer rather than being widened to Double.
		assertEquals(5, abs.abs(5));
		assertEquals(0, abs.abs(0));
		assertEquals(5, abs.abs(-5));
		assertEquals(Integer.MAX_VALUE, abs.abs(Integer.MAX_VALUE));
		assertEquals(Integer.MIN_VALUE, abs.abs(Integer.MIN_VALUE));
	}
	
	@Test
	public void AbsWithInteger_MIN_VALUE_is_wrong() throws EvaluationException {
		// this is wrong! It only *SEEMS* to work because -Integer.MIN_VALUE
		// evaluates to Integer.MIN_VALUE
		assertEquals(Integer.MIN_VALUE, abs.abs(Integer.MIN_VALUE));
	}
	
	@Test
	public void testEvaluate() 
		throws EvaluationException
		{
			assertEquals(5.1, abs.evaluate(5.1));
			assertEquals(0.0, abs.evaluate(0.0));
			assertEquals(0.0, abs.evaluate(-0.0));
			assertEquals(5.1, abs.evaluate(-5.1));
			assertEquals(Double.MAX_VALUE, abs.evaluate(Double.MAX_VALUE));
			assertEquals(Double.MIN_VALUE, abs.evaluate(Double.MIN_VALUE));
			assertEquals(Double.POSITIVE_INFINITY, abs.evaluate(Double.POSITIVE_INFINITY));
			assertEquals(Double.POSITIVE_INFINITY, abs.evaluate(Double.NEGATIVE_INFINITY));
			// Unlike the eval and abs tests, no cast is used here; evaluate's result goes straight
			// into isNaN.
			assertTrue(Double.isNaN(abs.evaluate(Double.NaN)));
		}
		
	/**
	 * Minimal Number subclass wrapping a double; the narrowing accessors truncate through plain
	 * casts, so -5.1 gives intValue -5.
	 */
	static class MyNumber extends Number {
		
		/**
		 * Number is Serializable, so a subclass declares its own serialVersionUID.
		 */
		private static final long serialVersionUID = 410L;
		double val;
		public MyNumber(double val) {
			this.val = val;
		}

		@Override
		public int intValue() {
			return (int) val;
		}

		@Override
		public long longValue() {
			return (long) val;
		}

		@Override
		public float floatValue() {
			return (float) val;
		}

		@Override
		public double doubleValue() {
			return val;
		}

	}
}
