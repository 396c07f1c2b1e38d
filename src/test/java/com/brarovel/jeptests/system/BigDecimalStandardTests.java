/*
 * Reruns the shared JepTest suite with a Jep parser built on BigDecComponents, so expressions
 * evaluate to BigDecimal values instead of doubles. setUp creates the parser before each test, and
 * getNumber converts the Strings and Doubles that inherited tests give as expected values into
 * BigDecimal. valueTest, buildVector and buildMatrix pass every expected value or element through
 * getNumber before it reaches the base class. Inherited tests for features these components lack
 * are overridden with empty, disabled bodies. testNumbers is replaced by literal-parsing checks
 * whose expectations are already BigDecimal.
 */
package com.brarovel.jeptests.system;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.bigdecimal.BigDecComponents;

import java.math.BigDecimal;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Runs the standard tests with BigDecimal components.
 */
@Tag("big-decimals")
public class BigDecimalStandardTests extends JepTest {

	@Override
  	@BeforeEach
	public void setUp() {
		// A new parser is built before every test, so variables assigned in one test, such as rt5
		// in testNumbers, are not visible to later tests.
		jep = new Jep(new BigDecComponents());
		jep.setImplicitMul(true);
		jep.addStandardConstants();
	}
	@Override
	protected Object getNumber(Object o) {
		// Strings are parsed exactly, keeping every digit: "2.2360679774997896964091736687313"
		// would lose precision if it went through a double.
		if(o instanceof String) return new BigDecimal((String)o);

		// Whole-number doubles go through the int so the result has scale 0: 2.0 gives BigDecimal
		// 2, while BigDecimal.valueOf(2.0) would give 2.0 with scale 1, and BigDecimal.equals
		// treats those as different. A -0.0 also lands here and becomes 0.
		if(o instanceof Double) {
			double d = (Double)o;
			int i = (int)d;
			// Values outside int range are truncated by the cast, so the comparison fails and they
			// fall through to valueOf(d). valueOf uses the double's shortest decimal string, so
			// 0.1 becomes 0.1 rather than its binary expansion. A NaN also fails the comparison,
			// and valueOf then throws NumberFormatException.
			if(d==i) return BigDecimal.valueOf(i);
			else return BigDecimal.valueOf(d);
		}
		
		// Anything else is returned unchanged, including values that are already BigDecimal.
		return o;
	}
	@Override
	protected Object buildMatrix(Object[]... values) throws Exception {
		// Builds a Vector of row Vectors, one per argument row, in order, with each element
		// converted by getNumber.
		Vector v = new Vector();
		for(Object[] row:values) {
			// Stream.toList returns an unmodifiable list, so it is copied into a new Vector.
			v.add(new Vector(Stream.of(row).map(o->getNumber(o)).toList()));
		}
		return v;
	}
	@Override
	protected Object buildVector(Object... values) throws Exception {
		return new Vector(Stream.of(values).map(o->getNumber(o)).toList());
	}
	@Override
	protected void valueTest(String expr, Object correctRes) throws JepException {
		// Shared tests pass doubles or strings as the expected result; converting them here lets
		// the comparison run against the parser's BigDecimal output.
		super.valueTest(expr, getNumber(correctRes));
	}
	
	/*
	 * Tests that we know do not work for big decimals
	 */
	
	
	@Disabled("Complex Tests not run for BigDecimal")
	@Override
	@Test
	public void testComplex() throws Exception {
	}
	/**
	 * Each override replaces the inherited test with an empty body, so JUnit reports it as skipped
	 * with the given reason rather than running the base version.
	 */
	@Disabled("Complex Tests not run for BigDecimal")
	@Override
	@Test
	public void testComplexListAccess() throws Exception {
	}
	@Disabled("Complex Tests not run for BigDecimal")
	@Override
	@Test
	public void testEvaluateComplex() throws Exception {
	}
	
	@Disabled("binom  not defined for BigDecimal")
	@Override
	@Test
	public void testBinom() throws Exception {
	}
	
	@Disabled("testSpecialFunctions  not defined for BigDecimal")
	@Override
	@Test
	public void testSpecialFunctions() throws Exception {
	}
	
	@Disabled("testFunctions  not defined for BigDecimal")
	@Override
	@Test
	public void testEvaluate() throws Exception {
	}
	
	@Disabled("testFunctions  not defined for BigDecimal")
	@Override
	@Test
	public void testFunction() throws Exception {
	}
	
	@Disabled("testLazyLogical  not defined for BigDecimal")
	@Override
	@Test
	public void testLazyLogical() throws Exception {
	}
	
	@Disabled("testLazyLogical2  not defined for BigDecimal")
	@Override
	@Test
	public void testLazyLogical2() throws Exception {
	}
	
	@Disabled("testLazyLogicalBug  not defined for BigDecimal")
	@Override
	@Test
	public void testLazyLogicalBug() throws Exception {
	}
	
	@Disabled("Operations on Lists not defined for BigDecimal")
	@Override
	@Test
	public void testListAccess() throws Exception {
	}
	
	@Disabled("Operations on Lists not defined for BigDecimal")
	@Override
	@Test
	public void testListOperations() throws Exception {
	}
	
	@Disabled("Operations on Lists not defined for BigDecimal")
	@Override
	@Test
	public void testMultiDimArray() throws Exception {
	}
	@Disabled("Operations on Lists not defined for BigDecimal")
	@Override
	@Test
	public void testMultiDimArrayShiftZero() throws Exception {
	}
	@Disabled("Operations on Lists not defined for BigDecimal")
	@Override
	@Test
	public void testListAccessShiftZero() throws Exception {
	}
	
	@Disabled("Functions on Lists not defined for BigDecimal")
	@Override
	@Test
	public void testListFunctions() throws Exception {
	}
	
	@Disabled("Logartihmic functions not defined for BigDecimal")
	@Override
	@Test
	public void testLogarithm() throws Exception {
	}
	
	@Disabled("NaN values not defined for BigDecimal")
	@Override
	@Test
	public void testNaN() throws Exception {
	}
	
	@Disabled("String operations not defined for BigDecimal")
	@Override
	@Test
	public void testStrings() throws Exception {
	}
	
	@Disabled("String operations not defined for BigDecimal")
	@Override
	@Test
	public void testStringsFun() throws Exception {
	}

	
	@Disabled("MacroFunction tests not defined for BigDecimal")
	@Override
	@Test
	public void testMacroFunction() throws Exception {
	}

	@Disabled("MacroFunction tests  not defined for BigDecimal")
	@Override
	@Test
	public void testRecursiveMacroFunction() throws Exception {
	}
	
	// Does not work since this requires negative powers
	@Disabled("Negative powers not defined for BigDecimal")
	@Override
	@Test
	public void testUminusPower() throws Exception {
	}
	
	
	@Test
	@Override
	public void testNumbers() throws Exception {
		printTestHeader("Testing Numbers...");
		// These expectations are already BigDecimal, so getNumber passes them through with their
		// scale intact. "0" and "0." expect scale 0, while ".0" and "0.0" expect
		// BigDecimal.valueOf(0.0), which is 0.0 with scale 1.
		valueTest("0", BigDecimal.valueOf(0)); // integer
		valueTest("0.", BigDecimal.valueOf(0)); // double
		valueTest(".0", BigDecimal.valueOf(0.0)); // double
		valueTest("0.0", BigDecimal.valueOf(0.0)); // double
		valueTest("-0", negativeZero()); // integer
		valueTest("-0.0", BigDecimal.valueOf(0.0)); // double
		valueTest("1", BigDecimal.valueOf(1)); // integer
		valueTest("1.", BigDecimal.valueOf(1)); // double
		valueTest("1.0", BigDecimal.valueOf(1.0)); // double
		valueTest("-1", BigDecimal.valueOf(-1)); // integer
		valueTest("-1.", BigDecimal.valueOf(-1)); // double
		valueTest("-1.0", BigDecimal.valueOf(-1.0)); // double
		valueTest("1.5", BigDecimal.valueOf(1.5)); // double
		valueTest(".5", BigDecimal.valueOf(0.5)); // double
		valueTest("0.5", BigDecimal.valueOf(0.5)); // double
		valueTest("-1.5", BigDecimal.valueOf(-1.5)); // double
		valueTest("-.5", BigDecimal.valueOf(-0.5)); // double
		valueTest("-0.5", BigDecimal.valueOf(-0.5)); // double
		// new BigDecimal("5E+2") has unscaled value 5 and scale -2, so it is not equal to
		// BigDecimal 500 under equals.
		valueTest("5e2", new BigDecimal("5E+2")); // double
		valueTest("5E2", new BigDecimal("5E+2")); // double
		// BigDecimal.valueOf(0.05) reads the double as "0.05", giving unscaled value 5 with scale
		// 2.
		valueTest("5e-2", BigDecimal.valueOf(0.05)); // double
		valueTest("5e-2", BigDecimal.valueOf(0.05)); // double
		valueTest("-5e2", new BigDecimal("-5E+2")); // double
		valueTest("-5E2", new BigDecimal("-5E+2")); // double
		valueTest("-5e-2", BigDecimal.valueOf(-0.05)); // double
		valueTest("-5e-2", BigDecimal.valueOf(-0.05)); // double
		valueTest(".5e3", new BigDecimal("5E+2")); // double
		valueTest(".5E3", new BigDecimal("5E+2")); // double
		valueTest(".5e-1", BigDecimal.valueOf(0.05)); // double
		valueTest(".5e-1", BigDecimal.valueOf(0.05)); // double
		valueTest("-.5e3", new BigDecimal("-5E+2")); // double
		valueTest("-.5E3", new BigDecimal("-5E+2")); // double
		valueTest("-.5e-1", BigDecimal.valueOf(-0.05)); // double
		valueTest("-.5e-1", BigDecimal.valueOf(-0.05)); // double
		valueTest("0.5e3", new BigDecimal("5E+2")); // double
		valueTest("0.5E3", new BigDecimal("5E+2")); // double
		valueTest("0.5e-1", BigDecimal.valueOf(0.05)); // double
		valueTest(".5e-1", BigDecimal.valueOf(0.05)); // double
		valueTest("-.5e3", new BigDecimal("-5E+2")); // double
		valueTest("-.5E3", new BigDecimal("-5E+2")); // double
		valueTest("-.5e-1", BigDecimal.valueOf(-0.05)); // double
		valueTest("-.5e-1", BigDecimal.valueOf(-0.05)); // double
		valueTest("1.5e3", new BigDecimal("15E+2")); // double
		valueTest("1.5E3", new BigDecimal("15E+2")); // double
		valueTest("1.5e-1", BigDecimal.valueOf(0.15)); // double
		valueTest("1.5e-1", BigDecimal.valueOf(0.15)); // double
		valueTest("-1.5e3", new BigDecimal("-15E+2")); // double
		// "-1.5E+3" parses to unscaled value -15 with scale -2, the same representation as
		// "-15E+2" on the line above.
		valueTest("-1.5E3", new BigDecimal("-1.5E+3")); // double
		valueTest("-1.5e-1", BigDecimal.valueOf(-0.15)); // double
		valueTest("-1.5e-1", BigDecimal.valueOf(-0.15)); // double

		// More digits than a double can hold
		valueTest("rt5=2.2360679774997896964091736687313", new BigDecimal("2.2360679774997896964091736687313"));

	}


}
