package com.brarovel.exttests;

import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests of the {@link ExpressionCleaner}. Subclasses build other Jep instances in
 * {@link #setUp()} and rerun the tests.
 */
public class CleanerTest {

	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	protected Jep jep;
	protected ExpressionCleaner sv;

	@BeforeEach
	public void setUp() {
		jep = new Jep();
		jep.setAllowAssignment(true);
		jep.setAllowUndeclared(true);
		jep.setImplicitMul(true);
		sv = new ExpressionCleaner();
		jep.setComponents(new TreeUtils(jep.getNumberFactory()), sv);
	}

	/**
	 * Cleans the expression and compares its text with the expected text.
	 * @param expr the expression
	 * @param expected the text of the cleaned expression
	 * @throws JepException on error
	 */
	public void simplifyTestString(String expr, String expected) throws JepException {
		Node res = sv.clean(jep.parse(expr));
		String str = jep.toString(res);
		if(PRINT_RESULTS) System.out.println(expr + " -> " + str);
		Assertions.assertEquals(expected, str, expr);
	}

	/**
	 * Cleans the expression and the expected expression and compares their texts,
	 * so numbers print alike and equal forms match.
	 * @param expr the expression
	 * @param expected the expected expression
	 * @throws JepException on error
	 */
	public void simplifyTest(String expr, String expected) throws JepException {
		simplifyTestString(expr, jep.toString(sv.clean(jep.parse(expected))));
	}

	@Test
	public void Integer_power() throws ParseException {
		NodeFactory nf = jep.getNodeFactory();
		ASTOpNode expr = nf.buildOperatorNode(jep.getOperatorTable().getPower(), nf.buildVariableNode("x"),
				nf.buildConstantNode(jep.getNumberFactory().createNumber(1)));
		Assertions.assertEquals("x", jep.toString(sv.clean(expr)));
	}

	@Test
	public void testMigrate() throws JepException {
		simplifyTest("a*b*3", "3*a*b");
	}

	@Test
	public void testMinus() throws JepException {
		simplifyTest("0-2", "-2");
	}

	@Test
	public void const_var_const_var() throws Exception {
		simplifyTest("2*x*3*y", "6*x*y");
	}

	@Test
	public void testNegativeInfinityPlusVariable() throws JepException {
		// -1/0 folds to negative infinity, which keeps its sign when x is added
		Node res = sv.clean(jep.parse("-1/0+x"));
		Assertions.assertEquals(Double.NEGATIVE_INFINITY, res.getValue());
	}

	@Test
	public void testCommutative() throws JepException {
		simplifyTest("(2*x)*3", "6*x");
	}
}
