/*
 * Runs the inherited Jep tests against a DJep and adds checks of symbolic differentiation. setUp
 * builds a fresh DJep for each test and stores it in the xj, djep and jep fields, so inherited
 * tests and the tests here use the same instance. Derivative tests parse, preprocess and clean,
 * then compare the printed text.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.xjep.XAssign;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.jep.JepException;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jeptests.system.JepTest;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the Jep tests on a {@link DJep}, and tests differentiation.
 * Subclasses build other DJep instances in {@link #setUp()}.
 */
public class DJepTest extends JepTest {

	protected XJep xj;
	protected DJep djep;

	@BeforeEach
	@Override
	public void setUp() {
		djep = new DJep();
		xj = djep;
		jep = djep;
		djep.addStandardConstants();
		try {
			djep.addConstant("i", new Complex(0, 1));
			djep.addConstant("true", Boolean.TRUE);
			djep.addConstant("false", Boolean.FALSE);
		} catch (JepException e) {
			// A failure to add a constant is printed, and setup still goes on to add the diff
			// rules.
			System.out.println(e);
		}
		djep.addStandardDiffRules();
	}

	@Test
	public void testOperatorTable() {
		OperatorTableI ot = jep.getOperatorTable();
		Assertions.assertTrue(ot instanceof XOperatorTable);
		Assertions.assertTrue(ot.getAssign().getPFMC() instanceof XAssign);
	}

	/**
	 * Differentiates, preprocesses and cleans, comparing the text of the result.
	 */
	protected void diffTest(String expr, String expected) throws JepException {
		// Cleaning after preprocessing lets a derivative such as diff(x^2,x) print as "2.0*x".
		Node res = djep.clean(djep.preprocess(djep.parse(expr)));
		myAssertEquals(expr, expected, djep.toString(res));
	}

	@Test
	public void testDiff() throws JepException {
		diffTest("diff(x^2,x)", "2.0*x");
		diffTest("diff(sin(x^2),x)", "2.0*cos(x^2.0)*x");
		diffTest("diff(cos(x^3),x)", "-3.0*sin(x^3.0)*x^2.0");
		diffTest("diff(x*y,x)", "y");
	}

	@Test
	public void testDiffWithoutRuleFailsEachTime() throws JepException {
		// y is defined through %, and the loop checks that a second diff(y,x) attempt throws just
		// as the first does.
		djep.preprocess(djep.parse("y=x%3"));
		for (int i = 0; i < 2; i++)
			Assertions.assertThrows(ParseException.class, () -> djep.preprocess(djep.parse("diff(y,x)")));
	}

	/**
	 * Differentiates the Bernstein basis polynomial binom(2,1) x (1-x), whose derivative is 2-4x.
	 */
	@Test
	public void testBernstein() throws JepException {
		// clean, diff and expand appear as functions inside the expression, so preprocess applies
		// them from the inside out.
		Node res = djep.preprocess(djep.parse("expand(diff(clean(binom(2,1)*x*(1-x)),x))"));
		myAssertEquals("Bernstein", "2.0-4.0*x", djep.toString(res));
	}
}
