package com.brarovel.exttests;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.matrixdiff.MDJep;
import com.brarovel.extensions.matrixdiff.MatrixDifferentiationVisitor;
import com.brarovel.extensions.rewrite.AbstractRewrite;
import com.brarovel.extensions.rewrite.BinaryToNaryRule;
import com.brarovel.extensions.rewrite.CollectPowers;
import com.brarovel.extensions.rewrite.ExpandBrackets;
import com.brarovel.extensions.rewrite.ExpandPower;
import com.brarovel.extensions.rewrite.NaryToBinaryRule;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.extensions.rewrite.SmallNumberRule;
import com.brarovel.extensions.rewrite.VariableShifter;
import com.brarovel.extensions.rewrite.matrix.AddVectorMatrixRule;
import com.brarovel.extensions.rewrite.matrix.CrossProductRule;
import com.brarovel.extensions.rewrite.matrix.DotProductRule;
import com.brarovel.extensions.rewrite.matrix.MultiplyVectorMatrixRule;
import com.brarovel.extensions.rewrite.matrix.ScalarDivisionRule;
import com.brarovel.extensions.rewrite.matrix.ScalarMultiplicationRule;
import com.brarovel.extensions.rewrite.matrix.SubtractVectorMatrixRule;
import com.brarovel.extensions.xjep.XAssign;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.strings.Concat;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.DeepCopyVisitor;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * JUnit tests for rewrite rules.
 *
 */
public class RewriteTest {

	/**
	 * If set to true then all print statements in the tests will be executed. If
	 * set to false then print statements can still be included but are not
	 * executed despite being still inside the body of if statements.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	// matrix evaluators
	private XJep jep;
	/**
	 * setUp rebuilds these fields before every test. Rules added to ev in one test therefore never
	 * carry over into another.
	 */
	private RewriteVisitor ev;
	private DoubleMatrixComponents dmc;
	private NodeFactory nf;
	private MatrixFactoryI mfac;
	private OperatorTableI ot;
	
	/**
	 * Sets up
	 */
	@BeforeEach
	public void setUp() {
		dmc = new DoubleMatrixComponents();
		mfac = dmc.getMatrixFactory();
		jep = new XJep(dmc);
		jep.addStandardConstants();
		// Implicit multiplication lets "1e-12 x" in testConstantRules parse as a product.
		jep.setImplicitMul(true);
		// Lets names such as a, b and c in the vector and matrix tests be used without
		// addVariable.
		jep.setAllowUndeclared(true);
		// Needed so that "m=x/z" in testMultiplyBoth parses as an assignment.
		jep.setAllowAssignment(true);
		jep.getPrintVisitor().setMaxLen(80);

		// The visitor starts with no rules. Each test adds the ones it needs before rewriting.
		ev = new RewriteVisitor();
		jep.setComponent(ev);
		// Taken from jep so tests can build trees directly. This covers shapes the parser would
		// not give, such as a single constant holding a vector or an add node with three children.
		nf =jep.getNodeFactory();
		ot = jep.getOperatorTable();
	}

	/**
	 * Tests rewrite rules.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testRewrite() throws Exception {
		jep.addVariable("x", 0.0);

		ExpandBrackets eb = new ExpandBrackets();
		CollectPowers cp = new CollectPowers();

		ev.add(eb);
		ev.add(cp);
		// Registers the visitor again after the rules are added. The other tests call
		// jep.reinitializeComponents() at this point instead.
		jep.setComponent(ev);

		// Each s1 entry must expand to the s2 entry at the same index. Like terms are not merged:
		// (1.0+x)*(1.0+x) gives 1.0+x+x+x^2.0, while powers of x are collected, so x*x^2 gives
		// x^3.0.
		String[] s1 = { "x*(1.0+x)", "(1.0+x)*(1.0+x)", "x*x", "x*x^2", "x^2*x" };
		String[] s2 = { "x+x^2.0", "1.0+x+x+x^2.0", "x^2.0", "x^3.0", "x^3.0" };

		for (int i = 0; i < s1.length; i++) {
			Node eqn = jep.parse(s1[i]);
			if (PRINT_RESULTS) System.out.print("Eqn no " + i + ":\t");
			if (PRINT_RESULTS) jep.println(eqn);
			if (PRINT_RESULTS) System.out.print("Eqn:\t");
			if (PRINT_RESULTS) jep.println(eqn);
			Node expand = ev.rewrite(eqn, true);
			if (PRINT_RESULTS) System.out.print("Expand:\t");
			if (PRINT_RESULTS) jep.println(expand);
			assertEquals(s2[i], jep.toString(expand), jep.toString(expand));

			if (PRINT_RESULTS) System.out.print("Expand:\t");
			if (PRINT_RESULTS) jep.println(expand);
			// Same check as above, with the input instead of the output as the failure message.
			assertEquals(s2[i], jep.toString(expand), s1[i]);
		}
	}

	/**
	 * Tests simple polynomial expansion using ExpandPower rule.
	 * @throws ParseException 
	 */
	@Test
	public void test_ExpandPower() throws ParseException {
		// The local name ev hides the field, so the visitor is reached as this.ev. Coefficients
		// follow the binomial pattern 1,2,1 for the square and 1,3,3,1 for the cube, with
		// coefficients of 1 left out.
		ExpandPower ev = new ExpandPower();
		this.ev.add(ev);
		jep.reinitializeComponents();
		Node node = jep.parse("(a+b)^2");
		Node out = this.ev.rewrite(node, false);
		assertEquals("a^2.0+2.0*a*b+b^2.0", jep.toString(out));
		
		node = jep.parse("(a+b)^3");
		out = this.ev.rewrite(node, false);
		assertEquals("a^3.0+3.0*a^2.0*b+3.0*a*b^2.0+b^3.0", jep.toString(out));
	}	
	
	/**
	 * Tests using sub classed rule.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testMultiplyBoth() throws Exception {
		MultiplyBothSides mb = new MultiplyBothSides();
		ev.add(mb);
		jep.reinitializeComponents();
		// x is declared after the rule is initialised; z and m are accepted as undeclared.
		jep.addVariable("x", 0.0);

		String s1 = "m=x/z";
		Node eqn = jep.parse(s1);
		if (PRINT_RESULTS) System.out.print("Eqn:\t");
		if (PRINT_RESULTS) jep.println(eqn);
		Node expand = ev.rewrite(eqn, true);
		if (PRINT_RESULTS) System.out.print("Expand:\t");
		if (PRINT_RESULTS) jep.println(expand);
		assertEquals("m*z=x", jep.toString(expand), s1);
	}
	
	/**
	 * Compute the derivatives used in the taylor expansion of ln(1+x).
	 * 
	 * @throws Exception
	 */
	@Test
	public void testTaylor() throws Exception {
		DJep jep = new DJep();
		jep.addStandardConstants();
		jep.setAllowUndeclared(true);
		jep.setAllowAssignment(true);
		jep.setImplicitMul(true);
		jep.addStandardDiffRules();
		jep.getPrintVisitor().setMaxLen(80);

		jep.addVariable("x", 0.0);

		RewriteVisitor ev = new RewriteVisitor();

		ExpandBrackets eb = new ExpandBrackets();
		CollectPowers cp = new CollectPowers();

		ev.add(eb);
		ev.add(cp);

		jep.setComponent(ev);
		
		Node expr = jep.parse("ln(1+x)");
		
		// Four derivatives are taken, i from 1 to 4. Nothing is asserted, so the test only shows
		// that differentiating, cleaning and expanding complete without an exception.
		for(int i=1; i<5; ++i) {
			expr = jep.differentiate(expr, "x");
			if (PRINT_RESULTS) System.out.println("Deriv "+i);
			if (PRINT_RESULTS) jep.println(expr);
			expr = jep.clean(expr);
			if (PRINT_RESULTS) System.out.println("Simp ");
			if (PRINT_RESULTS) jep.println(expr);
			// the next derivative is taken from the simplified, not the expanded, expression
			Node expand = ev.rewrite(expr, true);
			if (PRINT_RESULTS) System.out.println("Expand ");
			if (PRINT_RESULTS) jep.println(expand);
		}
	}

	/**
	 * Experiment to determine how much memory you can use.
	 * 
	 * @throws Exception
	 */
	@Test
	@Tag("slow_tests")
	public void testMemory() throws Exception {
		DJep jep = new DJep();
		jep.addStandardConstants();
		jep.setAllowUndeclared(true);
		jep.setAllowAssignment(true);
		jep.setImplicitMul(true);
		jep.addStandardDiffRules();
		jep.addVariable("x", 0.0);
		jep.getPrintVisitor().setMaxLen(80);

		// Eight nested diff calls are expanded by preprocess before clean simplifies them. An
		// OutOfMemoryError is caught and printed, so running out of memory does not fail the test.
		try {
			Node expr = jep.parse("diff(diff(diff(diff(diff(diff(diff(diff(ln(x+1),x),x),x),x),x),x),x),x)");
			expr = jep.clean(jep.preprocess(expr));
			if (PRINT_RESULTS) jep.println(expr);
		} catch (OutOfMemoryError e) {
			if (PRINT_RESULTS) System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Tests expanding logarithms
	 * 
	 * Simple example of a sub-class rule
	 * 
	 * @throws Exception
	 */
	@Test
	public void testLog() throws Exception {

		RewriteLog mb = new RewriteLog();
		ev.add(mb);
		jep.reinitializeComponents();

		String s1 = "log(x^2*y/3)";
		Node eqn = jep.parse(s1);
		if (PRINT_RESULTS) System.out.print("Eqn:\t");
		if (PRINT_RESULTS) jep.println(eqn);
		// log(x^2*y/3) parses as (x^2*y)/3, so the rule fires several times. The division splits
		// first, then the product, then the power, giving 2.0*log(x)+log(y)-log(3.0).
		Node expand = ev.rewrite(eqn, false);
		if (PRINT_RESULTS) System.out.print("Expand:\t");
		if (PRINT_RESULTS) jep.println(expand);
		assertEquals("2.0*log(x)+log(y)-log(3.0)", jep.toString(expand), s1);
	}

	/**
	 * Tests using the small number rule
	 * 
	 * @throws Exception
	 */
	@Test
	public void testConstantRules() throws Exception {
		// The threshold is 1e-9. The coefficient 1e-12 is below it, so the term 1e-12*x is dropped
		// and only y is left.
		SmallNumberRule snr1 = new SmallNumberRule(1e-9);
		ev.add(snr1);
		jep.reinitializeComponents();
		Node eqn1 = jep.parse("1e-12 x+y");
		Node eval1 = ev.rewrite(eqn1, true);
		assertEquals("y", jep.toString(eval1), "1e-12 x+y -> y");
	}
	
	/**
	 * Tests using the 'shift variable then remove hooks' rule
	 * 
	 * @throws Exception
	 */
	@Test
	public void testVariableShifter() throws Exception {
		// The tree is parsed before the shifter is added; the rule acts only during rewrite.
		Node eqn = jep.parse("x*(x+y)");
		VariableShifter vs = new VariableShifter("x",2.0);
		ev.add(vs);
		jep.reinitializeComponents();
		Node eval = ev.rewrite(eqn,false);
		
		// The x inside the first factor carries exactly one hook key recording the shift.
		assertEquals(1, eval.jjtGetChild(0).jjtGetChild(0).hookKeys().size());
		assertEquals("(x+2.0)*(x+2.0+y)", jep.toString(eval), "x*x->(x+2)*(x+2+y)");
		
		// After removeHooks the same node is still named x and has no hook keys.
		VariableShifter.removeHooks(eval);
		assertEquals("x", eval.jjtGetChild(0).jjtGetChild(0).getName());
		assertEquals(0,eval.jjtGetChild(0).jjtGetChild(0).hookKeys().size());
	}
	
	/**
	 * Tests the cross-product rewrite rule.
	 * @throws JepException 
	 */
	@Test
	public void testCrossProduct() throws JepException {
		CrossProductRule cpr = new CrossProductRule();
		ev.add(cpr);
		jep.reinitializeComponents();
		Node eqn = jep.parse("[a,b,c] ^^ [d,e,f]");
		Node eval = ev.rewrite(eqn, false);
	    assertEquals("[b*f-c*e,c*d-a*f,a*e-b*d]", jep.toString(eval));
	}

	/**
	 * Test cross product with a constant vector on the right hand side.
	 *
	 * @throws JepException if the cross product rule cannot be applied
	 */
	@Test
	public void testCrossProductWithConstantVecRHS() throws JepException {

		CrossProductRule cpr = new CrossProductRule();
		ev.add(cpr);
		jep.reinitializeComponents();
		Node eqn = jep.parse("[a,b,c]");
		// Built through the node factory so the rule sees one constant node holding a VectorI
		// rather than a list of element nodes. The integer components print as 1.0.
		ASTConstant c = nf.buildConstantNode(mfac.newVector(1,1,1));
		ASTOpNode expr = nf.buildOperatorNode(ot.getCross(), eqn, c);
		Node eval = ev.rewrite(expr, false);
	    assertEquals("[b*1.0-c*1.0,c*1.0-a*1.0,a*1.0-b*1.0]", jep.toString(eval));
	    // clean removes the 1.0 factors, leaving [b-c,c-a,a-b].
	    eval = jep.clean(eval);
	    assertEquals("[b-c,c-a,a-b]", jep.toString(eval));
	}

	/**
	 * Test cross product with a constant vector on the left hand side.
	 *
	 * @throws JepException if the cross product rule cannot be applied
	 */
	@Test
	public void testCrossProductWithConstantVecLHS() throws JepException {

		CrossProductRule cpr = new CrossProductRule();
		ev.add(cpr);
		jep.reinitializeComponents();
		ASTConstant c = nf.buildConstantNode(mfac.newVector(1,1,1));
		Node eqn = jep.parse("[a,b,c]");
		ASTOpNode expr = nf.buildOperatorNode(ot.getCross(), c, eqn);
		Node eval = ev.rewrite(expr, false);
	    assertEquals("[1.0*c-1.0*b,1.0*a-1.0*c,1.0*b-1.0*a]", jep.toString(eval));
	    // As in the RHS case, but the constant factor comes first in each product.
	    eval = jep.clean(eval);
	    assertEquals("[c-b,a-c,b-a]", jep.toString(eval));
	}

	/**
	 * Test cross product with constant vectors on both the left and right hand sides.
	 *
	 * @throws JepException if the cross product rule cannot be applied
	 */
	@Test
	public void testCrossProductWithConstantVecLHSAndRHS() throws JepException {

		CrossProductRule cpr = new CrossProductRule();
		ev.add(cpr);
		jep.reinitializeComponents();
		ASTConstant c1 = nf.buildConstantNode(mfac.newVector(1,2,3));
		ASTConstant c2 = nf.buildConstantNode(mfac.newVector(4,5,6));
		ASTOpNode expr = nf.buildOperatorNode(ot.getCross(), c1, c2);
		Node eval = ev.rewrite(expr, false);
		// Each component is written out before folding: [1,2,3]x[4,5,6] = [2*6-3*5, 3*4-1*6,
		// 1*5-2*4].
		assertEquals("[2.0*6.0-3.0*5.0,3.0*4.0-1.0*6.0,1.0*5.0-2.0*4.0]", jep.toString(eval));
	    eval = jep.clean(eval);
	    // Folded values are 12-15=-3, 12-6=6 and 5-8=-3. A vector folded to a constant prints with
	    // ", " separators, unlike a list node.
	    assertEquals("[-3.0, 6.0, -3.0]", jep.toString(eval));
	}

	/**
	 * Test the dot product rule with two vectors, a and b.
	 *
	 * @throws JepException if the dot product rule cannot be applied
	 */
	@Test
	public void testDotProduct() throws JepException {
		DotProductRule dpr = new DotProductRule();
		ev.add(dpr);
		jep.reinitializeComponents();
		Node eqn = jep.parse("[a,b,c] . [d,e,f]");
		Node eval = ev.rewrite(eqn, false);
	    assertEquals("a*d+b*e+c*f", jep.toString(eval));
	}

	/**
	 * Test the dot product rule with a constant vector being the left hand side.
	 *
	 * @throws JepException if the dot product rule cannot be applied
	 */
	@Test
	public void testDotProductWithConstantVecLHS() throws JepException {

		DotProductRule dpr = new DotProductRule();
		ev.add(dpr);
		jep.reinitializeComponents();

		ASTConstant c = nf.buildConstantNode(mfac.newVector(1, 2, 3));

		Node eqn = jep.parse("[a,b,c]");

		ASTOpNode expr = nf.buildOperatorNode(ot.getDot(), c, eqn);

		Node eval = ev.rewrite(expr, false);
		assertEquals("1.0*a+2.0*b+3.0*c", jep.toString(eval));
		eval = jep.clean(eval);
		// clean drops only the 1.0 factor; 2.0*b and 3.0*c stay as they are.
		assertEquals("a+2.0*b+3.0*c", jep.toString(eval));
	}


	/**
	 * Test the dot product rule with a constant vector being the right hand side.
	 *
	 * @throws JepException if the dot product rule cannot be applied
	 */
	@Test
	public void testDotProductWithConstantVecRHS() throws JepException {

		DotProductRule dpr = new DotProductRule();
		ev.add(dpr);
		jep.reinitializeComponents();
		Node eqn = jep.parse("[a,b,c]");
		ASTConstant c = nf.buildConstantNode(mfac.newVector(1, 2, 3));
		ASTOpNode expr = nf.buildOperatorNode(ot.getDot(), eqn, c);
		Node eval = ev.rewrite(expr, false);
		assertEquals("a*1.0+b*2.0+c*3.0", jep.toString(eval));
		eval = jep.clean(eval);
		assertEquals("a+b*2.0+c*3.0", jep.toString(eval));
	}

	/**
	 * Test the dot product rule with a constant vector being both the left and right hand sides.
	 *
	 * @throws JepException if the dot product rule cannot be applied
	 */
	@Test
	public void testDotProductWithConstantVecLHSAndRHS() throws JepException {

		DotProductRule dpr = new DotProductRule();
		ev.add(dpr);
		jep.reinitializeComponents();

		ASTConstant c1 = nf.buildConstantNode(mfac.newVector(1, 2, 3));
		ASTConstant c2 = nf.buildConstantNode(mfac.newVector(4, 5, 6));

		ASTOpNode expr = nf.buildOperatorNode(ot.getDot(), c1, c2);

		Node eval = ev.rewrite(expr, false);
		assertEquals("1.0*4.0+2.0*5.0+3.0*6.0", jep.toString(eval));
		eval = jep.clean(eval);
		// 1*4+2*5+3*6 = 4+10+18 = 32.
		assertEquals("32.0", jep.toString(eval));
	}


	/**
	 * Test that the DJep class uses the DeepCopyVisitor with the exact name, and not a subclass such as the MatrixDeepCopyVisitor.
	 */
	@Test
	public void with_DJep_uses_the_correct_deepCopy_visitor(){
		DJep djep = new DJep();

		// Looks the component up by exact class. The assertion on getClass fails if a subclass is
		// registered instead.
		DeepCopyVisitor deepCopyVisitor = djep.getAdditionalComponentExact(DeepCopyVisitor.class);

		assertEquals(DeepCopyVisitor.class, deepCopyVisitor.getClass());
	}

	/**
	 * Test that the MDJep uses the DeepCopyVisitor with the exact name, and not a subclass such as the MatrixDeepCopyVisitor.
	 */
	@Test
	public void with_MDJep_uses_the_correct_deepCopy_visitor(){

		DoubleMatrixFactory factory = new DoubleMatrixFactory();
		DoubleMatrixField field = new DoubleMatrixField(factory);
		StandardConfigurableParser expParser = new StandardConfigurableParser();
		MatrixFunctionTable matFT = new MatrixFunctionTable(factory,field);
		MatrixOperatorTable matOT = new MatrixOperatorTable(factory,field);
		matOT.getAssign().setPFMC(new XAssign());
		matOT.getSubtract().addAltSymbol("\u2212");
		matOT.getSubtract().addAltSymbol("\u2013");

		MatrixDifferentiationVisitor dc = new MatrixDifferentiationVisitor(factory);

		MDJep mdJep = new MDJep(expParser, matFT, field, matOT, dc, factory);

		// Same exact-class check as for DJep, this time with the matrix-aware MDJep setup.
		DeepCopyVisitor deepCopyVisitor = mdJep.getAdditionalComponentExact(DeepCopyVisitor.class);

		assertEquals(DeepCopyVisitor.class, deepCopyVisitor.getClass());
	}

	/**
	 * Test the scalar multiplication rule with a constant and vector on the left hand side.
	 *
	 * @throws JepException if the scalar multiplication rule cannot be applied
	 */
	@Test
	public void test_scalar_mult_LHS() throws JepException {

		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();

		ev.add(smr);
		jep.reinitializeComponents();
		Node eqn = jep.parse("2*[a,b,c]");
		Node eval = ev.rewrite(eqn, false);
		// The scalar stays on the left of every element product.
		assertEquals("[2.0*a,2.0*b,2.0*c]", jep.toString(eval));
	}

	/**
	 * Test the scalar multiplication rule with a constant and vector on the RHS hand side.
	 *
	 * @throws JepException if the scalar multiplication rule cannot be applied
	 */
	@Test
	public void test_scalar_mult_RHS() throws JepException {

		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		Node eqn = jep.parse("[a,b,c]*2");
		Node eval = ev.rewrite(eqn, false);
		// The scalar stays on the right of every element product.
		assertEquals("[a*2.0,b*2.0,c*2.0]", jep.toString(eval));
	}

	/**
	 * Tests the rewriting of expressions involving a vector multiplied by a variable on the right-hand side.
	 * The ScalarMultiplicationRule is added to the rewrite visitor and the components are reinitialized.
	 * The Node is created by parsing the expression "[a,b,c]*x", and the rewrite is performed.
	 * The resulting Node's string representation is compared to "[a*x,b*x,c*x]" using assertEquals.
	 */
	@Test
	public void test_variable_mult_RHS() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		Node eqn = jep.parse("[a,b,c]*x");
		Node eval = ev.rewrite(eqn, false);
		assertEquals("[a*x,b*x,c*x]", jep.toString(eval));
	}

	@Test
	public void test_variable_mult_LHS() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		Node eqn = jep.parse("x*[a,b,c]");
		Node eval = ev.rewrite(eqn, false);
		// Same expression and expectation as test_variable_mul_vector_LHS.
		assertEquals("[x*a,x*b,x*c]", jep.toString(eval));
	}

	/**
	 * Tests the multiplication of a variable and a vector using the ScalarMultiplicationRule.
	 *
	 * @throws JepException if there is an error in the JEP parsing process
	 */
	@Test
	public void test_variable_mul_vector_LHS() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		Node eqn = jep.parse("x*[a,b,c]");
		Node eval = ev.rewrite(eqn, false);
		assertEquals("[x*a,x*b,x*c]", jep.toString(eval));
	}

	/**
	 * Tests the LHS multiplication of a scalar value and a matrix using the ScalarMultiplicationRule.
	 * The ScalarMultiplicationRule is added to the rewrite visitor and the components are reinitialized.
	 * The Node is created by parsing the expression "2*[[a,b],[c,d]]".
	 * The resulting Node's string representation is compared to "[[2.0*a,2.0*b],[2.0*c,2.0*d]]" using assertEquals.
	 * @throws JepException if there is an error in the JEP parsing process
	 */
	@Test
	public void test_scalar_mul_matrix_LHS() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		Node eqn = jep.parse("2*[[a,b],[c,d]]");
		Node eval = ev.rewrite(eqn, false);
		assertEquals("[[2.0*a,2.0*b],[2.0*c,2.0*d]]", jep.toString(eval));
	}

	/**
	 * Tests the LHS multiplication of a variable and a matrix using the ScalarMultiplicationRule.
	 * The ScalarMultiplicationRule is added to the rewrite visitor and the components are reinitialized.
	 * The Node is created by parsing the expression "x*[[a,b],[c,d]]".
	 * The resulting Node's string representation is compared to "[[x*a,x*b],[x*c,x*d]]" using assertEquals.
	 * @throws JepException if there is an error in the JEP parsing process
	 */
	@Test
	public void test_variable_mul_matrix_LHS() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		Node eqn = jep.parse("x*[[a,b],[c,d]]");
		Node eval = ev.rewrite(eqn, false);
		assertEquals("[[x*a,x*b],[x*c,x*d]]", jep.toString(eval));
	}

	/**
	 * Tests the multiplication of a scalar value and a vector using the ScalarMultiplicationRule.
	 *
	 * @throws JepException if there is an error in the JEP parsing process
	 */
	@Test
	public void test_scalar_mul_constant_vector() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		VectorI v = dmc.getMatrixFactory().newVector(1.0, 2.0, 3.0);
		ASTOpNode expr = nf.buildOperatorNode(
				jep.getOperatorTable().getMultiply(),
				nf.buildConstantNode(2.0),
				nf.buildConstantNode(v)
		);
		Node eval = ev.rewrite(expr, false);
		// The rule multiplies out element by element; the arithmetic is only done by clean below.
		assertEquals("[2.0*1.0,2.0*2.0,2.0*3.0]", jep.toString(eval));
		eval = jep.clean(eval);
		assertEquals("[2.0, 4.0, 6.0]", jep.toString(eval));
	}

	/**
	 * Tests the multiplication of a vector and a scalar constant using the ScalarMultiplicationRule.
	 *
	 * @throws JepException if there is an error in the JEP parsing process
	 */
	@Test
	public void test_scalar_mul_vector_constant() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		VectorI v = dmc.getMatrixFactory().newVector(1.0, 2.0, 3.0);
		ASTOpNode expr2 = nf.buildOperatorNode(
				jep.getOperatorTable().getMultiply(),
				nf.buildConstantNode(v),
				nf.buildConstantNode(2.0)
		);
		Node eval2 = ev.rewrite(expr2, false);
		assertEquals("[1.0*2.0,2.0*2.0,3.0*2.0]", jep.toString(eval2));
		eval2 = jep.clean(eval2);
		// After clean, the element products fold back into one constant node that holds a VectorI.
		assertInstanceOf(ASTConstant.class, eval2);
		assertInstanceOf(VectorI.class, eval2.getValue());
		assertEquals("[2.0, 4.0, 6.0]", jep.toString(eval2));
	}

	/**
	 * Test the scalar division rule with a vector and a constant.
	 *
	 * @throws JepException if the scalar division rule cannot be applied
	 */
	@Test
	public void test_scalar_div_vector_constant() throws JepException {
		ScalarDivisionRule smr = new ScalarDivisionRule();
		ev.add(smr);
		jep.reinitializeComponents();

		VectorI v = dmc.getMatrixFactory().newVector(1.0, 2.0, 3.0);
		ASTOpNode expr = nf.buildOperatorNode(
				jep.getOperatorTable().getDivide(),
				nf.buildConstantNode(v),
				nf.buildConstantNode(2.0)
		);
		Node eval = ev.rewrite(expr, false);
		assertEquals("[1.0/2.0,2.0/2.0,3.0/2.0]", jep.toString(eval));
		eval = jep.clean(eval);
		assertInstanceOf(ASTConstant.class, eval);
		assertInstanceOf(VectorI.class, eval.getValue());
		// 1/2, 2/2 and 3/2 give 0.5, 1.0 and 1.5.
		assertEquals("[0.5, 1.0, 1.5]", jep.toString(eval));
	}

	/**
	 * Tests the multiplication of a matrix and a scalar using the ScalarMultiplicationRule.
	 * @throws JepException if the expression cannot be evaluated
	 */
	@Test
	public void test_scalar_mul_matrix_RHS() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		Node eqn = jep.parse("[[a,b],[c,d]]*2");
		Node eval = ev.rewrite(eqn, false);
		assertEquals("[[a*2.0,b*2.0],[c*2.0,d*2.0]]", jep.toString(eval));
	}

	/**
	 * Test the scalar multiplication rule with a scalar and a matrix.
	 * @throws JepException if the scalar multiplication rule cannot be applied
	 */
	@Test
	public void test_scalar_mul_constant_matrix() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		MatrixI m = mfac.newMatrix(new Object[][] { { 1, 2 }, { 3, 4 } });
		ASTOpNode expr = nf.buildOperatorNode(jep.getOperatorTable().getMultiply(),
				nf.buildConstantNode(2.0), nf.buildConstantNode(m));
		Node eval = ev.rewrite(expr, false);
		assertEquals("[[2.0*1.0,2.0*2.0],[2.0*3.0,2.0*4.0]]", jep.toString(eval));
		eval = jep.clean(eval);
		assertTrue(eval instanceof ASTConstant);
		assertTrue(eval.getValue() instanceof MatrixI);
		// The value is printed with its own toString here rather than through jep.
		assertEquals("[[2.0, 4.0], [6.0, 8.0]]", eval.getValue().toString());
	}

	/**
	 * Test the scalar multiplication rule with a matrix and a scalar.
	 *
	 * @throws JepException if the scalar multiplication rule cannot be applied
	 */
	@Test
	public void test_scalar_mul_matrix_constant() throws JepException {
		ScalarMultiplicationRule smr = new ScalarMultiplicationRule();
		ev.add(smr);
		jep.reinitializeComponents();

		MatrixI m = mfac.newMatrix(new Object[][] { { 1, 2 }, { 3, 4 } });
		ASTOpNode expr2 = nf.buildOperatorNode(
				jep.getOperatorTable().getMultiply(),
				nf.buildConstantNode(m),
				nf.buildConstantNode(2.0)
		);
		Node eval2 = ev.rewrite(expr2, false);
		assertEquals("[[1.0*2.0,2.0*2.0],[3.0*2.0,4.0*2.0]]", jep.toString(eval2));
		eval2 = jep.clean(eval2);
		assertTrue(eval2 instanceof ASTConstant);
		assertTrue(eval2.getValue() instanceof MatrixI);
		assertEquals("[[2.0, 4.0], [6.0, 8.0]]", eval2.getValue().toString());
	}

	/**
	 * Test the scalar division rule with a matrix and a scalar.
	 *
	 * @throws JepException if the scalar division rule cannot be applied successfully or if the matrix is not valid.
	 */
	@Test
	public void test_scalar_div_matrix_constant() throws JepException {
		ScalarDivisionRule smr = new ScalarDivisionRule();
		ev.add(smr);
		jep.reinitializeComponents();

		MatrixI m = mfac.newMatrix(new Object[][] { { 1, 2 }, { 3, 4 } });
		ASTOpNode expr = nf.buildOperatorNode(
				jep.getOperatorTable().getDivide(),
				nf.buildConstantNode(m),
				nf.buildConstantNode(2.0)
		);
		Node eval = ev.rewrite(expr, false);
		assertEquals("[[1.0/2.0,2.0/2.0],[3.0/2.0,4.0/2.0]]", jep.toString(eval));
		eval = jep.clean(eval);
		assertTrue(eval instanceof ASTConstant);
		assertTrue(eval.getValue() instanceof MatrixI);
		// Each element is halved: 0.5, 1.0, 1.5, 2.0.
		assertEquals("[[0.5, 1.0], [1.5, 2.0]]", eval.getValue().toString());
	}

	@Test
	public void test_vector_add() throws JepException {
		AddVectorMatrixRule avm = new AddVectorMatrixRule();
		ev.add(avm);
		jep.reinitializeComponents();
		Node eqn = jep.parse("[a,b]+[c,d]");
		Node eval = ev.rewrite(eqn, false);
		assertEquals("[a+c,b+d]", jep.toString(eval));
	}

	@Test
	public void test_matrix_add() throws JepException {
		AddVectorMatrixRule avm = new AddVectorMatrixRule();
		ev.add(avm);
		jep.reinitializeComponents();

		Node eqn = jep.parse("[[a,b],[c,d]]+[[p,q],[r,s]]");
		Node eval = ev.rewrite(eqn, false);
		assertEquals("[[a+p,b+q],[c+r,d+s]]", jep.toString(eval));
	}

	/**
	 * Test the addition of a constant vector on the left-hand side of the expression.
	 *
	 * @throws JepException if there is an error in the Jep library.
	 */
	@Test
	public void test_add_vector_constant_LHS() throws JepException {
		AddVectorMatrixRule avm = new AddVectorMatrixRule();
		ev.add(avm);
		jep.reinitializeComponents();

		VectorI v = mfac.newVector(3,4);
		Node vn = jep.parse("[a,b]");
		ASTOpNode expr = nf.buildOperatorNode(ot.getAdd(), nf.buildConstantNode(v), vn);
		Node eval = ev.rewrite(expr, false);
		// The constant's elements come first, keeping the operand order of the original add.
		assertEquals("[3.0+a,4.0+b]", jep.toString(eval));
	}

	/**
	 * Test the addition of a constant vector on the right-hand side of the expression.
	 *
	 * @throws JepException if there is an error in the Jep library.
	 */
	@Test
	public void test_add_vector_constant_RHS() throws JepException {
		AddVectorMatrixRule avm = new AddVectorMatrixRule();
		ev.add(avm);
		jep.reinitializeComponents();

		VectorI v = mfac.newVector(3,4);
		Node vn = jep.parse("[a,b]");
		ASTOpNode expr2 = nf.buildOperatorNode(ot.getAdd(), vn, nf.buildConstantNode(v));
		Node eval2 = ev.rewrite(expr2, false);
		assertEquals("[a+3.0,b+4.0]", jep.toString(eval2));
	}

	/**
	 * Test the addition of a constant matrix to another matrix expression on the left-hand side of the expression.
	 *
	 * @throws JepException if there is an error in the Jep library.
	 */
	@Test
	public void test_add_matrix_constant_LHS() throws JepException {
		AddVectorMatrixRule avm = new AddVectorMatrixRule();
		ev.add(avm);
		jep.reinitializeComponents();

		MatrixI m = mfac.newMatrix(new Object[][] { { 3, 4 }, { 5, 6 } });
		Node mn = jep.parse("[[a,b],[c,d]]");
		ASTOpNode expr = nf.buildOperatorNode(ot.getAdd(), nf.buildConstantNode(m), mn);
		Node eval = ev.rewrite(expr, false);
		assertEquals("[[3.0+a,4.0+b],[5.0+c,6.0+d]]", jep.toString(eval));
	}

	/**
	 * Test the addition of a constant matrix to another matrix expression on the right-hand side of the expression.
	 *
	 * @throws JepException if there is an error in the Jep library.
	 */
	@Test public void test_add_matrix_constant_RHS() throws JepException {
		AddVectorMatrixRule avm = new AddVectorMatrixRule();
		ev.add(avm);
		jep.reinitializeComponents();

		MatrixI m = mfac.newMatrix(new Object[][] { { 3, 4 }, { 5, 6 } });
		Node mn = jep.parse("[[a,b],[c,d]]");
		ASTOpNode expr2 = nf.buildOperatorNode(ot.getAdd(), mn, nf.buildConstantNode(m));
		Node eval2 = ev.rewrite(expr2, false);
		assertEquals("[[a+3.0,b+4.0],[c+5.0,d+6.0]]", jep.toString(eval2));
	}

	/**
	 * Test subtracting one vector from another using the SubtractVectorMatrixRule.
	 *
	 * @throws ParseException if the input expressions cannot be parsed
	 */
	@Test
	public void test_subtract_vectors() throws ParseException {
		SubtractVectorMatrixRule svm = new SubtractVectorMatrixRule();
		ev.add(svm);
		jep.reinitializeComponents();

		Node eqn = jep.parse("[a,b]-[c,d]");
		Node eval = ev.rewrite(eqn, false);
		assertEquals("[a-c,b-d]", jep.toString(eval));
	}

	/**
	 * Test subtracting two matrix expressions using the SubtractVectorMatrixRule.
	 *
	 * @throws ParseException if the input expressions cannot be parsed
	 */
	@Test
	public void test_subtract_matrices() throws ParseException {
		SubtractVectorMatrixRule svm = new SubtractVectorMatrixRule();
		ev.add(svm);
		jep.reinitializeComponents();

		Node eqn = jep.parse("[[a,b],[c,d]]-[[p,q],[r,s]]");
		Node eval = ev.rewrite(eqn, false);
		assertEquals("[[a-p,b-q],[c-r,d-s]]", jep.toString(eval));
	}

	/**
	 * Test the multiplication of constant vector and a matrix expression.
	 *
	 * @throws JepException if there is an error in the jep parsing
	 */
	@Test
	public void test_multiply_constant_vector_and_matrix_operations() throws JepException {
		MultiplyVectorMatrixRule rule = new MultiplyVectorMatrixRule();
		ev.add(rule);
		jep.reinitializeComponents();

		VectorI   v = mfac.newVector(7,8);
		MatrixI   m = mfac.newMatrix(new Object[][]{{1, 2, 3}, {4, 5, 6}});

		ASTOpNode expr = nf.buildOperatorNode(
				ot.getMultiply(),
				nf.buildConstantNode(v),
				nf.buildConstantNode(m)
		);

		Node eval = ev.rewrite(expr, false);
		if (PRINT_RESULTS) System.out.println(jep.toString(eval));
		// The 1x2 vector [7,8] times the 2x3 matrix gives 3 entries: 7*1+8*4=39, 7*2+8*5=54,
		// 7*3+8*6=69.
		assertEquals("[7.0*1.0+8.0*4.0,7.0*2.0+8.0*5.0,7.0*3.0+8.0*6.0]", jep.toString(eval));

		Object val1 = jep.clean(eval).getValue();
		assertTrue(val1 instanceof VectorI);

		Object val2 = dmc.getMatrixField().mul(v, m);
		// The folded value must equal the matrix field's own product of the same operands.
		assertEquals(val2, val1);
	}

	/**
	 * Test the multiplication of constant matrix and a vector expression.
	 *
	 * @throws JepException if there is an error in multiplying the matrix and vector.
	 */
	@Test
	public void test_multiply_constant_matrix_vector_operations() throws JepException {
		MultiplyVectorMatrixRule rule = new MultiplyVectorMatrixRule();
		ev.add(rule);
		jep.reinitializeComponents();

		MatrixI m = mfac.newMatrix(new Object[][]{{1, 2, 3}, {4, 5, 6}});
		VectorI v = mfac.newVector(7,8,9);

		ASTOpNode expr2 = nf.buildOperatorNode(
				ot.getMultiply(),
				nf.buildConstantNode(m),
				nf.buildConstantNode(v)
		);

		Node eval2 = ev.rewrite(expr2, false);
		if (PRINT_RESULTS) System.out.println(jep.toString(eval2));
		// The 2x3 matrix times [7,8,9] gives 2 entries: 1*7+2*8+3*9=50 and 4*7+5*8+6*9=122.
		assertEquals("[1.0*7.0+2.0*8.0+3.0*9.0,4.0*7.0+5.0*8.0+6.0*9.0]", jep.toString(eval2));

		Object val3 = jep.clean(eval2).getValue();
		assertTrue(val3 instanceof VectorI);

		Object val4 = dmc.getMatrixField().mul(m, v);
		assertEquals(val4, val3);
	}

	/**
	 * Test the multiplication of constant matrices.
	 *
	 * @throws JepException if there is an error in the mathematical operations
	 */
	@Test
	public void test_multiply_constant_matrix_matrix_operations() throws JepException {
		MultiplyVectorMatrixRule rule = new MultiplyVectorMatrixRule();
		ev.add(rule);
		jep.reinitializeComponents();

		MatrixI m1 = mfac.newMatrix(new Object[][]{{1, 2, 3}, {4, 5, 6}});
		MatrixI m2 = mfac.newMatrix(new Object[][]{{7, 8}, {9, 10}, { 11, 12 }});

		ASTOpNode expr3 = nf.buildOperatorNode(
				ot.getMultiply(),
				nf.buildConstantNode(m1),
				nf.buildConstantNode(m2)
		);

		Node eval3 = ev.rewrite(expr3, false);
		if (PRINT_RESULTS) System.out.println(jep.toString(eval3));
		// A 2x3 matrix times a 3x2 matrix gives 2x2: 7+18+33=58, 8+20+36=64, 28+45+66=139,
		// 32+50+72=154.
		assertEquals("[[1.0*7.0+2.0*9.0+3.0*11.0,1.0*8.0+2.0*10.0+3.0*12.0],[4.0*7.0+5.0*9.0+6.0*11.0,4.0*8.0+5.0*10.0+6.0*12.0]]", jep.toString(eval3));

		Object val5 = jep.clean(eval3).getValue();
		assertTrue(val5 instanceof MatrixI);

		Object val6 = dmc.getMatrixField().mul(m1, m2);
		assertEquals(val6, val5);
	}


	/**
	 * Test the multiplication of two matrices.
	 *
	 * @throws ParseException if the input expression is not valid and cannot be parsed.
	 */
	@Test
	public void test_multiply_matrix_matrix() throws ParseException {
		MultiplyVectorMatrixRule rule = new MultiplyVectorMatrixRule();
		ev.add(rule);
		jep.reinitializeComponents();

		Node eqn = jep.parse("[[a,b],[c,d],[e,f]]*[[l,m,n,o],[p,q,r,s]]");
		Node eval = ev.rewrite(eqn, false);
		if (PRINT_RESULTS) System.out.println(jep.toString(eval));
		// A 3x2 matrix times a 2x4 matrix gives 3x4. Each entry is a row of the left matrix times
		// a column of the right.
		assertEquals("[[a*l+b*p,a*m+b*q,a*n+b*r,a*o+b*s],[c*l+d*p,c*m+d*q,c*n+d*r,c*o+d*s],[e*l+f*p,e*m+f*q,e*n+f*r,e*o+f*s]]", jep.toString(eval));
	}

	/**
	 * Multiplies a matrix and a vector and verifies the result.
	 *
	 * @throws ParseException if there is an error parsing the expression
	 */
	@Test
	public void test_multiply_matrix_vector() throws ParseException {
		MultiplyVectorMatrixRule rule1 = new MultiplyVectorMatrixRule();
		ev.add(rule1);
		jep.reinitializeComponents();

		Node eqn1 = jep.parse("[[a,b],[c,d],[e,f]]*[l,m]");
		Node eval1 = ev.rewrite(eqn1, false);
		if (PRINT_RESULTS) System.out.println(jep.toString(eval1));
		// The 3x2 matrix times a 2-element vector gives 3 entries.
		assertEquals("[a*l+b*m,c*l+d*m,e*l+f*m]", jep.toString(eval1));

	}

	/**
	 * Test the multiplication of a vector by a matrix expression.
	 *
	 * @throws ParseException if there is an error parsing the expression
	 */
	@Test
	public void test_multiply_vector_matrix() throws ParseException {
		MultiplyVectorMatrixRule rule = new MultiplyVectorMatrixRule();
		ev.add(rule);
		jep.reinitializeComponents();
		Node eqn = jep.parse("[a,b]*[[l,m],[n,o]]");
		Node eval = ev.rewrite(eqn, false);
		if (PRINT_RESULTS) System.out.println(jep.toString(eval));
		// Each entry pairs the vector with one column: a*l+b*n, then a*m+b*o.
		assertEquals("[a*l+b*n,a*m+b*o]", jep.toString(eval));
	}

	/**
	 * Each product node owns its copy of a vector element used in several columns.
	 *
	 * @throws ParseException if there is an error parsing the expression
	 */
	@Test
	public void test_multiply_vector_matrix_copies_elements() throws ParseException {
		MultiplyVectorMatrixRule rule = new MultiplyVectorMatrixRule();
		ev.add(rule);
		jep.reinitializeComponents();
		Node eval = ev.rewrite(jep.parse("[a,b]*[[l,m],[n,o]]"), false);
		// a*l and a*m: the a under each product has that product as parent
		Node al = eval.jjtGetChild(0).jjtGetChild(0);
		Node am = eval.jjtGetChild(1).jjtGetChild(0);
		assertSame(al, al.jjtGetChild(0).jjtGetParent());
		assertSame(am, am.jjtGetChild(0).jjtGetParent());
	}

	/**
	 * Tests splitting an addition operation involving three or more terms into
	 * individual binary additions using the NaryToBinaryRule.
	 *
	 * @throws ParseException if the split does not result in a well-formed AST
	 */
	@Test
	public void test_split_add_three_variables() throws ParseException {
		NaryToBinaryRule split = new NaryToBinaryRule();
		ev.add(split);
		jep.reinitializeComponents();

		// this calculates x + y + z without having to parse the string x+y+z which will
		// automatically construct a binary tree
		Node exp = nf.buildOperatorNode(ot.getAdd(), nf.buildVariableNode("x"), nf.buildVariableNode("y"), nf.buildVariableNode("z"));

		// Captured before the rewrite so the new nodes can be checked to reuse the same PFMC and
		// Operator instances.
		PostfixMathCommandI pf1 =exp.getPFMC();
		Operator o1 = exp.getOperator();

		// Three children become (x+y)+z, grouped to the left.
		Node b = ev.rewrite(exp, false);

		assertEquals(2, b.jjtGetNumChildren());
		assertSame(pf1, b.getPFMC());
		assertSame(o1, b.getOperator());

		Node sb1c = b.jjtGetChild(0);
		assertInstanceOf(ASTOpNode.class, sb1c);
		assertEquals(2, sb1c.jjtGetNumChildren());
		assertSame(pf1, sb1c.getPFMC());
		assertSame(o1, sb1c.getOperator());

		Node s1c1 = sb1c.jjtGetChild(0);
		Node s1c2 = sb1c.jjtGetChild(1);
		assertInstanceOf(ASTVarNode.class, s1c1);
		assertEquals("x", s1c1.getName());
		assertInstanceOf(ASTVarNode.class, s1c2);
		assertEquals("y", s1c2.getName());

		Node sb2 = b.jjtGetChild(1);
		assertInstanceOf(ASTVarNode.class, sb2);
		assertEquals("z", sb2.getName());

		// this calculates x + y + z  where the parser constructs by defaults a tree which splits the three expressions up in a particular way
		Node exp2 = jep.parse("x+y+z");
		// The rewritten tree must match the parser's tree for x+y+z node by node.
		assertEquals(exp2.getName(), b.getName());
		assertEquals(exp2.jjtGetChild(0).getName(), b.jjtGetChild(0).getName());
		assertEquals(exp2.jjtGetChild(1).getName(), b.jjtGetChild(1).getName());
		assertEquals(exp2.jjtGetChild(0).jjtGetChild(0).getName(), b.jjtGetChild(0).jjtGetChild(0).getName());
		assertEquals(exp2.jjtGetChild(0).jjtGetChild(1).getName(), b.jjtGetChild(0).jjtGetChild(1).getName());
	}

	/**
	 * Test case for the {@link NaryToBinaryRule} rewriting rule. Checks that an expression with four variables can be rewritten using the NaryToBinaryRule.
	 * @throws ParseException if the parsing of the input expression fails.
	 */
	@Test
	public void test_split_add_four_variables() throws ParseException {
		NaryToBinaryRule split = new NaryToBinaryRule();
		ev.add(split);
		jep.reinitializeComponents();

		// this calculates x + y + z + w without having to parse the string x+y+z+w which will
		// automatically construct a binary tree
		Node exp = nf.buildOperatorNode(ot.getAdd(), nf.buildVariableNode("x"), nf.buildVariableNode("y"), nf.buildVariableNode("z"), nf.buildVariableNode("w"));

		PostfixMathCommandI pf = exp.getPFMC();
		Operator o = exp.getOperator();
		// Four children become ((x+y)+z)+w.
		Node b = ev.rewrite(exp, false);

		assertEquals(2, b.jjtGetNumChildren());
		assertSame(pf, b.getPFMC());
		assertSame(o, b.getOperator());

		Node sb1c = b.jjtGetChild(0);
		assertInstanceOf(ASTOpNode.class, sb1c);
		assertEquals(2, sb1c.jjtGetNumChildren());
		assertSame(pf, sb1c.getPFMC());
		assertSame(o, sb1c.getOperator());

		Node s1c1 = sb1c.jjtGetChild(0);

		assertInstanceOf(ASTOpNode.class, s1c1);
		assertEquals(2, s1c1.jjtGetNumChildren());
		assertSame(pf, s1c1.getPFMC());
		assertSame(o, s1c1.getOperator());

		Node s2c1 = s1c1.jjtGetChild(0);

		assertInstanceOf(ASTVarNode.class, s2c1);
		assertEquals("x", s2c1.getName());

		Node s2c2 = s1c1.jjtGetChild(1);
		assertInstanceOf(ASTVarNode.class, s2c2);
		assertEquals("y", s2c2.getName());

		Node s1c2 = sb1c.jjtGetChild(1);
		assertInstanceOf(ASTVarNode.class, s1c2);
		assertEquals("z", s1c2.getName());

		Node sb2 = b.jjtGetChild(1);
		assertInstanceOf(ASTVarNode.class, sb2);
		assertEquals("w", sb2.getName());

	}

	/**
	 * Tests splitting a three argument concat function into nested two argument calls.
	 * @throws JepException if an error occurs while evaluating the expression
	 */
	@Test
	public void test_split_concat_three_strings() throws JepException{
		NaryToBinaryRule split = new NaryToBinaryRule();
		ev.add(split);

		Concat concatFunction = new Concat();
		jep.addFunction("concat", concatFunction);


		// Three string constants sit under one concat node. The components are reinitialised after
		// it is built but before the rewrite.
		ASTFunNode exp = nf.buildFunctionNode("concat", concatFunction,nf.buildConstantNode("a"), nf.buildConstantNode("b"), nf.buildConstantNode("c"));

		jep.reinitializeComponents();
		Node b1 = ev.rewrite(exp, false);
		// Grouped to the left as in the operator case. Strings print quoted.
		assertEquals("concat(concat(\"a\",\"b\"),\"c\")", jep.toString(b1));

		assertInstanceOf(ASTFunNode.class, b1);
		assertEquals("concat", b1.getName());
		assertEquals(2, b1.jjtGetNumChildren());


		Node b1c1 = b1.jjtGetChild(0);
		assertInstanceOf(ASTFunNode.class, b1c1);
		assertEquals("concat", b1c1.getName());
		assertEquals(2, b1c1.jjtGetNumChildren());

		Node b2c1 = b1c1.jjtGetChild(0);
		assertInstanceOf(ASTConstant.class, b2c1);
		assertEquals("a", b2c1.getValue());

		Node b2c2 = b1c1.jjtGetChild(1);
		assertInstanceOf(ASTConstant.class, b2c2);
		assertEquals("b", b2c2.getValue());

		Node b1c2 = b1.jjtGetChild(1);
		assertInstanceOf(ASTConstant.class, b1c2);
		assertEquals("c", b1c2.getValue());
	}

	/**
	 * Tests the addition of three constant vectors using the AddVectorMatrixRule.
	 *
	 * @throws ParseException if there is an error parsing the expression
	 * @throws EvaluationException if there is an error evaluating the expression
	 */
	@Test
	public void test_add_three_constant_vectors() throws ParseException, EvaluationException {
		AddVectorMatrixRule avm = new AddVectorMatrixRule();
		NaryToBinaryRule split = new NaryToBinaryRule();

		ev.add(avm);
		ev.add(split);
		jep.reinitializeComponents();

		VectorI v1 = mfac.newVector(3, 4);
		VectorI v2 = mfac.newVector(5, 6);
		VectorI v3 = mfac.newVector(7, 8);

		// One add node with three vector constants. AddVectorMatrixRule spreads the sum over the
		// elements, and NaryToBinaryRule splits each element's three-term sum.
		ASTOpNode expr = nf.buildOperatorNode(ot.getAdd(), nf.buildConstantNode(v1), nf.buildConstantNode(v2), nf.buildConstantNode(v3));
		Node eval = ev.rewrite(expr, false);
		// The printed form hides the grouping, so the structure is checked node by node below.
		assertEquals("[3.0+5.0+7.0,4.0+6.0+8.0]", jep.toString(eval));

		// basic structure of the expression should be (3+5)+7
		assertInstanceOf(ASTOpNode.class, eval);
		assertEquals(2, eval.jjtGetNumChildren());
		// The top node is the list operator, one child per element.
		assertSame(ot.getList(), eval.getOperator());

		Node xElems = eval.jjtGetChild(0);
		assertInstanceOf(ASTOpNode.class, xElems);
		assertEquals(2, xElems.jjtGetNumChildren());
		assertSame(ot.getAdd(), xElems.getOperator());

		Node a = xElems.jjtGetChild(0);
		assertInstanceOf(ASTOpNode.class, a);
		assertEquals(2, a.jjtGetNumChildren());
		assertSame(ot.getAdd(), a.getOperator());

		Node a1 = a.jjtGetChild(0);
		assertInstanceOf(ASTConstant.class, a1);
		assertEquals(3.0, a1.getValue());

		Node a2 = a.jjtGetChild(1);
		assertInstanceOf(ASTConstant.class, a2);
		assertEquals(5.0, a2.getValue());

		Node b1 = xElems.jjtGetChild(1);

		assertInstanceOf(ASTConstant.class, b1);
		assertEquals(7.0, b1.getValue());

		Node yElems = eval.jjtGetChild(1);
		assertInstanceOf(ASTOpNode.class, yElems);
		assertEquals(2, yElems.jjtGetNumChildren());
		assertSame(ot.getAdd(), yElems.getOperator());

		Node c = yElems.jjtGetChild(0);
		assertInstanceOf(ASTOpNode.class, c);
		assertEquals(2, c.jjtGetNumChildren());
		assertSame(ot.getAdd(), c.getOperator());

		Node c1 = c.jjtGetChild(0);
		assertInstanceOf(ASTConstant.class, c1);
		assertEquals(4.0, c1.getValue());

		Node c2 = c.jjtGetChild(1);
		assertInstanceOf(ASTConstant.class, c2);
		assertEquals(6.0, c2.getValue());

		Node d1 = yElems.jjtGetChild(1);
		assertInstanceOf(ASTConstant.class, d1);
		assertEquals(8.0, d1.getValue());


		Node res = jep.clean(eval);
		assertInstanceOf(ASTConstant.class, res);
		assertInstanceOf(VectorI.class, res.getValue());
		assertEquals("[15.0, 18.0]", res.getValue().toString());
		// 3+5+7=15 and 4+6+8=18. The left-grouped result must equal v1+(v2+v3) computed by the
		// matrix field.
		assertEquals(dmc.getMatrixField().add(v1, dmc.getMatrixField().add(v2, v3)), res.getValue());
	}

	/**
	 * Test that a new right associative operator rewrites a three term expression (x#y#z) into the expected apply(x,apply(y,z)) structure.
	 * This test adds a right associative '#' operator that evaluates a+(b+c), builds a three argument node with it and runs a rewrite using {@link NaryToBinaryRule}. Check that the resulting AST keeps
	 * x on the left and an apply node with y,z on the right.
	 *
	 * @throws ParseException if the rewrite fails.
	 */
	@Test
	public void test_right_associative_operator() throws ParseException {

		Operator addAssoc = new Operator("#", new Add(), 26);

		// first add a new right associative operator '#' which evaluates a+(b+c)
		((OperatorTable2) jep.getOperatorTable()).addOperator(addAssoc, ot.getAdd());

		NaryToBinaryRule split = new NaryToBinaryRule();
		ev.add(split);

		jep.reinitializeComponents();

		ASTOpNode exprNaryNode = nf.buildOperatorNode(addAssoc, nf.buildVariableNode("x"), nf.buildVariableNode("y"), nf.buildVariableNode("z"));
		jep.getPrintVisitor().setMode(PrintVisitor.FULL_BRACKET, true);
		// Unlike +, the # operator is split with the grouping on the right, giving x#(y#z).
		Node eval = ev.rewrite(exprNaryNode, false);

		String expected = "x#(y#z)";
		assertEquals(expected, jep.toString(eval));

		assertInstanceOf(ASTOpNode.class, eval);
		assertEquals("#", eval.getName());
		assertEquals(2, eval.jjtGetNumChildren());
		Node c1 = eval.jjtGetChild(0);

		assertInstanceOf(ASTVarNode.class, c1);
		assertEquals("x", c1.getName());
		Node c2 = eval.jjtGetChild(1);

		assertInstanceOf(ASTOpNode.class, c2);
		assertEquals("#", c2.getName());
		assertEquals(2, c2.jjtGetNumChildren());

		Node c21 = c2.jjtGetChild(0);

		assertInstanceOf(ASTVarNode.class, c21);
		assertEquals("y", c21.getName());

		Node c22 = c2.jjtGetChild(1);

		assertInstanceOf(ASTVarNode.class, c22);
		assertEquals("z", c22.getName());
	}

	/**
	 * Tests the consolidation of nested operators using the BinaryToNaryRule.
	 *
	 * @throws ParseException if the expression cannot be parsed
	 */
	@Test
	public void consolodate_nested_operator_LHS() throws ParseException {
		BinaryToNaryRule binToNary = new BinaryToNaryRule();
		ev.add(binToNary);
		jep.reinitializeComponents();
		ASTOpNode exp = nf.buildOperatorNode(ot.getAdd(),
				nf.buildOperatorNode(ot.getAdd(), nf.buildVariableNode("x"), nf.buildVariableNode("y")),
				nf.buildVariableNode("z"));
		// The nested x+y on the left merges into one add node with three variable children.
		Node eval = ev.rewrite(exp, false);
		assertEquals("x+y+z", jep.toString(eval));
		assertInstanceOf(ASTOpNode.class, eval);
		assertEquals(ot.getAdd(), eval.getOperator());
		assertEquals(3, eval.jjtGetNumChildren());
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(0));
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(1));
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(2));
	}

	/**
	 * Tests the consolidation of nested operators using the BinaryToNaryRule.
	 *
	 * @throws ParseException if the expression cannot be parsed
	 */
	@Test
	public void consolodate_nested_operator_RHS() throws ParseException {
		BinaryToNaryRule binToNary = new BinaryToNaryRule();
		ev.add(binToNary);
		jep.reinitializeComponents();
		ASTOpNode exp = nf.buildOperatorNode(ot.getAdd(), nf.buildVariableNode("x"), nf.buildOperatorNode(ot.getAdd(), nf.buildVariableNode("y"), nf.buildVariableNode("z")));
		// The nested y+z on the right merges the same way as the left-hand case.
		Node eval = ev.rewrite(exp, false);
		assertEquals("x+y+z", jep.toString(eval));
		assertInstanceOf(ASTOpNode.class, eval);
		assertEquals(ot.getAdd(), eval.getOperator());
		assertEquals(3, eval.jjtGetNumChildren());
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(0));
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(1));
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(2));
	}

	/**
	 * Tests the consolidation of nested binary additions of variables.
	 *
	 * @throws ParseException if the expression cannot be parsed
	 */
	@Test
	public void consolodate_double_nested_operator_LHS() throws ParseException {
		BinaryToNaryRule binToNary = new BinaryToNaryRule();
		ev.add(binToNary);
		jep.reinitializeComponents();
		// The outer add has one child: a three-argument add whose first child is x+y. All levels
		// merge into one add with four variable children.
		ASTOpNode exp = nf.buildOperatorNode(ot.getAdd(),
				nf.buildOperatorNode(ot.getAdd(),
						nf.buildOperatorNode(ot.getAdd(),
								nf.buildVariableNode("x"), nf.buildVariableNode("y")
						),
						nf.buildVariableNode("z"), nf.buildVariableNode("w")
				));
		Node eval = ev.rewrite(exp, false);
		assertEquals("x+y+z+w", jep.toString(eval));
		assertInstanceOf(ASTOpNode.class, eval);
		assertEquals(ot.getAdd(), eval.getOperator());
		assertEquals(4, eval.jjtGetNumChildren());
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(0));
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(1));
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(2));
		assertInstanceOf(ASTVarNode.class, eval.jjtGetChild(3));
	}

	/**
	 * Tests the nested functions of the BinaryToNaryRule class.
	 *
	 * @throws ParseException if an error occurs while parsing the expression
	 */
	@Test
	public void consolodate_nested_functions_LHS() throws ParseException {
		BinaryToNaryRule binToNary = new BinaryToNaryRule();
		ev.add(binToNary);
		Concat concatFunction = new Concat();
		jep.addFunction("concat", concatFunction);
		jep.reinitializeComponents();
		ASTFunNode exp = nf.buildFunctionNode("concat",concatFunction,
				nf.buildFunctionNode("concat",concatFunction, nf.buildConstantNode("x"), nf.buildConstantNode("y")),
				nf.buildConstantNode("z")
		);
		Node eval = ev.rewrite(exp, false);
		assertEquals("concat(\"x\",\"y\",\"z\")", jep.toString(eval));
		assertInstanceOf(ASTFunNode.class, eval);
		// The merged node keeps the same Concat instance as its PFMC.
		assertEquals(concatFunction, eval.getPFMC());
		assertEquals(3, eval.jjtGetNumChildren());
		assertInstanceOf(ASTConstant.class, eval.jjtGetChild(0));
		assertInstanceOf(ASTConstant.class, eval.jjtGetChild(1));
		assertInstanceOf(ASTConstant.class, eval.jjtGetChild(2));
	}

	/**
	 * Rewrite that dectects expression of the form x=y/z
	 * and returns x*z=y
	 */
	static class MultiplyBothSides extends AbstractRewrite  {

		private static final long serialVersionUID = 1L;

		/**
		 * Matches only an assignment whose right side is a division.
		 */
		@Override
		public boolean test(ASTFunNode node, List<Node> children) {
			Operator op = node.getOperator();
			// Operators are compared by identity. Only the assignment operator from this rule's
			// own operator set matches.
			if(opSet.getAssign()!=op)
				return false;
			// Only the right-hand side is checked. A division on the left of the assignment is
			// left alone.
			Node c1 = node.jjtGetChild(1);
			if(!(c1 instanceof ASTFunNode))
				return false;
			Operator c1op = ((ASTFunNode)c1).getOperator();
			return opSet.getDivide()==c1op;
		}

		@Override
		public Node apply(ASTFunNode node,List<Node> children) throws ParseException {
			Node x = node.jjtGetChild(0);
			Node yz =node.jjtGetChild(1);
			Node y =  yz.jjtGetChild(0);
			Node z =  yz.jjtGetChild(1);
			// Worked example: for m=x/z, x is m, y is x and z is z, so the result is m*z=x. The
			// original child nodes go into the new tree as they are. They are not deep copied
			// through dcv the way RewriteLog does it.
			ASTOpNode mz = nf.buildOperatorNode(opSet.getMultiply(), x, z);
			return nf.buildOperatorNode(opSet.getAssign(), mz, y);
		}
	}

	/**
	 * Class to expand out logs ln(a*b) -> ln(a) + ln(b)
	 * etc.
	 */
	static class RewriteLog extends AbstractRewrite  {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean test(ASTFunNode funNode, List<Node> children) throws ParseException {
			//check that it is ln or log function
			boolean isln = funNode.getName().equals("log") ||
			funNode.getName().equals("ln");
			if(!isln) return false;

			//check the operator of the argument
			Node loge = children.get(0);
			// A variable or constant argument has no operator. None of mul, div or pow equals it,
			// so such logs are not rewritten.
			Operator op = loge.getOperator();
			if(!(mul.equals(op) || div.equals(op) || pow.equals(op)))
				return false;
			//check that it is 2 args
			if(loge.jjtGetNumChildren()!=2)
				throw new ParseException("Can only handle two argument versions of "+op);
			return true;
		}

		@Override
		public Node apply(ASTFunNode funNode, List<Node> children) throws ParseException {
			//check that it is ln or log function
			boolean isln = funNode.getName().equals("log") ||
			funNode.getName().equals("ln");
			// The name check repeats the one in test. Null is also returned when the argument
			// operator is none of mul, div or pow.
			if(!isln) return null;

			//right check the op inside
			Node loge = children.get(0);
			Operator op = loge.getOperator();
			// The original function name and PFMC are reused, so log stays log and ln stays ln.
			// Each argument is deep copied, so the new nodes share no subtree with the input.
			if(mul.equals(op))
				return
				nf.buildOperatorNode(add,
						nf.buildFunctionNode(funNode.getName(), funNode.getPFMC(), dcv.deepCopy(loge.jjtGetChild(0))),
						nf.buildFunctionNode(funNode.getName(), funNode.getPFMC(), dcv.deepCopy(loge.jjtGetChild(1)))
				);
			if(div.equals(op))
				return
				nf.buildOperatorNode(sub,
						nf.buildFunctionNode(funNode.getName(), funNode.getPFMC(), dcv.deepCopy(loge.jjtGetChild(0))),
						nf.buildFunctionNode(funNode.getName(), funNode.getPFMC(), dcv.deepCopy(loge.jjtGetChild(1)))
				);

			// log(a^b) becomes b*log(a), with the exponent placed first. This is why testLog
			// expects 2.0*log(x) and not log(x)*2.0.
			if(pow.equals(op))
				return nf.buildOperatorNode(mul,
						dcv.deepCopy(loge.jjtGetChild(1)),
						nf.buildFunctionNode(funNode.getName(), funNode.getPFMC(), dcv.deepCopy(loge.jjtGetChild(0)))
				);

			return null;
		}

		/**
		 * These fields stay null until init runs, so the rule must be initialised before test or
		 * apply is called. testLog calls jep.reinitializeComponents() after adding the rule and
		 * before parsing.
		 */
		Operator mul,div,pow,add,sub;
		@Override
		public void init(Jep jep) {
			super.init(jep);
			OperatorTableI ot = jep.getOperatorTable();
			add = ot.getAdd();
			sub = ot.getSubtract();
			mul = ot.getMultiply();
			div = ot.getDivide();
			pow = ot.getPower();
		}

	}
}
