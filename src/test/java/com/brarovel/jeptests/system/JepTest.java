/*
 * Tests the expression grammar end to end: each test feeds expression text to a Jep, evaluates it
 * and checks the result against an expected value. The helpers form one path: valueTest calls
 * calcValue(String), which parses and hands the node to calcValue(Node) for evaluation, then
 * passes the result to myAssertEquals. The jep field is the shared state. Variables assigned
 * inside one expression, such as x=3, stay in its table for later expressions in the same test.
 * The custom function classes take arguments through eval or from a stack and are registered only
 * in testSpecialFunctions.
 */
package com.brarovel.jeptests.system;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.strings.Left;
import com.brarovel.jep.functions.strings.Right;
import com.brarovel.jep.functions.strings.UpperCase;
import com.brarovel.jep.misc.MacroFunction;
import com.brarovel.jep.misc.functions.Case;
import com.brarovel.jep.misc.functions.Switch;
import com.brarovel.jep.misc.functions.SwitchDefault;
import com.brarovel.jep.misc.javaops.PostDec;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.FastEvaluator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.Vector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The main grammar test: parses and evaluates expressions with the standard parser and the
 * standard components. Subclasses build another Jep in {@link #setUp()} and override the helpers,
 * such as {@link #valueTest(String, Object)} and {@link #myAssertEquals(String, Object, Object)},
 * to compare values of their own types.
 */
public class JepTest {
	/** Output is printed unless DO_NOT_PRINT_TESTS is set. */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	/**
	 * Replaced before every test, so variables, functions and operator changes made in one test
	 * never reach another.
	 */
	protected Jep jep;
	/** The values of true and false expressions. */
	protected Object myTrue = Boolean.TRUE, myFalse = Boolean.FALSE;

	/**
	 * A fresh Jep per test also restores the one-based Ele operator after the shift-zero tests.
	 */
	@BeforeEach
	public void setUp() {
		jep = new Jep();
	}

	//-----------------------------------------------------------------
	// Helpers
	//-----------------------------------------------------------------

	protected void printTestHeader(String str) {
		if(PRINT_RESULTS) System.out.println("\n" + str);
	}

	/**
	 * Parsing and evaluation both happen here, so a subclass that overrides calcValue(Node)
	 * changes evaluation for every string-based test.
	 */
	protected Object calcValue(String expr) throws JepException {
		return calcValue(jep.parse(expr));
	}

	protected Object calcValue(Node node) throws JepException {
		return jep.evaluate(node);
	}

	/**
	 * The comparison uses equals, so type matters as well as value: a Double result of 2.0 passes
	 * against 2.0, and a Boolean result passes against myTrue.
	 */
	protected void valueTest(String expr, Object expected) throws JepException {
		myAssertEquals(expr, expected, calcValue(expr));
	}

	/**
	 * The result must be a Number; a tolerance of 0 demands an exact double match.
	 */
	protected void valueTest(String expr, double expected, double tol) throws Exception {
		Object res = calcValue(expr);
		Assertions.assertInstanceOf(Number.class, res, expr);
		Assertions.assertEquals(expected, ((Number) res).doubleValue(), tol, expr);
	}

	/** Compares the text of the value. */
	protected void valueTestString(String expr, String expected) throws Exception {
		myAssertEquals(expr, expected, String.valueOf(calcValue(expr)));
	}

	protected void valueTestNaN(String expr) throws Exception {
		myAssertNaN(expr, calcValue(expr));
	}

	/** Parsing or evaluating must fail; fast evaluators may fail without a JepException. */
	protected void valueTestFail(String expr) {
		// Catching any Exception covers failures in parsing as well as in evaluation, because
		// calcValue does both.
		Assertions.assertThrows(Exception.class, () -> calcValue(expr), expr);
	}

	protected void complexValueTest(String expr, Complex expected, double tol) throws Exception {
		Object res = calcValue(expr);
		// Uses Complex.equals with a tolerance, so rounding in the real and imaginary parts up to
		// tol is accepted.
		Assertions.assertTrue(res instanceof Complex c && expected.equals(c, tol),
				"<" + expr + "> expected " + expected + " but was " + res);
	}

	protected void myAssertEquals(String msg, Object expected, Object actual) throws EvaluationException {
		// The value is printed before the assertion, so a failing result still appears in the
		// output.
		if(PRINT_RESULTS) System.out.println(msg + " = " + actual);
		Assertions.assertEquals(expected, actual, "<" + msg + ">");
	}

	protected void myAssertNaN(String msg, Object val) {
		// Any Number subtype passes as long as its double value is NaN.
		Assertions.assertTrue(val instanceof Number n && Double.isNaN(n.doubleValue()),
				"<" + msg + "> expected NaN but was " + val);
	}

	/** Converts a number or its text to the type the Jep under test gives. */
	protected Object getNumber(Object val) {
		// Text goes through Double.valueOf, so "2.5" gives 2.5; other Numbers become Double;
		// anything else is returned unchanged.
		if(val instanceof String s) return Double.valueOf(s);
		if(val instanceof Number n) return n.doubleValue();
		return val;
	}

	protected Object buildVector(Object... values) throws Exception {
		// Vector follows the List equals contract, comparing elements in order, so it can be
		// matched against list results.
		return new Vector<>(Arrays.asList(values));
	}

	protected Object buildMatrix(Object[]... rows) throws Exception {
		// Each row becomes its own Vector, giving a Vector of Vectors that compares element by
		// element with nested list results.
		Vector<Object> mat = new Vector<>();
		for(Object[] row : rows)
			mat.add(new Vector<>(Arrays.asList(row)));
		return mat;
	}

	public void checkVector(Object[] expected, Object actual) throws EvaluationException {
		Assertions.assertInstanceOf(List.class, actual);
		// Only requires a List, then compares the elements in order with the expected array.
		Assertions.assertArrayEquals(expected, ((List<?>) actual).toArray());
	}

	/** Makes 0 the index of the first element; call before parsing. */
	protected void setShiftZeroElePfmc() {
		// Replaces the Ele command in this jep's operator table with one built as Ele(true).
		jep.getOperatorTable().getEle().setPFMC(new Ele(true));
	}

	protected Object negativeZero() {
		// Double.equals tells -0.0 from 0.0, so the expression "-0" must yield negative zero
		// itself.
		return -0.0;
	}

	//-----------------------------------------------------------------
	// Functions for testSpecialFunctions
	//-----------------------------------------------------------------

	public static class PiFun extends NullaryFunction {
		private static final long serialVersionUID = 330L;
		@Override
		public Object eval() {
			// Takes no arguments, so Pi() evaluates to Math.PI.
			return Math.PI;
		}
	}

	public static class Square extends UnaryFunction {
		private static final long serialVersionUID = 330L;
		@Override
		public Object eval(Object arg) throws EvaluationException {
			// Square(2) gives 2*2 = 4.0.
			double d = asDouble(0, arg);
			return d * d;
		}
	}

	public static class Diff extends BinaryFunction {
		private static final long serialVersionUID = 330L;
		@Override
		public Object eval(Object l, Object r) throws EvaluationException {
			// Diff(5,2) gives 5-2 = 3.0.
			return asDouble(0, l) - asDouble(1, r);
		}
	}

	public static class Product extends NaryFunction {
		private static final long serialVersionUID = 330L;
		@Override
		public Object eval(Object[] args) throws EvaluationException {
			// The product starts at 1.0, so Product(1,2,3,4) gives 24.0 and no arguments would
			// give 1.0.
			double res = 1.0;
			for(int i = 0; i < args.length; i++)
				res *= asDouble(i, args[i]);
			return res;
		}
	}

	/** a/b + c/d through eval. */
	public static class AddFractionsNary extends NaryFunction {
		private static final long serialVersionUID = 330L;
		public AddFractionsNary() {
			// Fixes the argument count at four.
			super(4);
		}
		@Override
		public Object eval(Object[] a) throws EvaluationException {
			// nary(1,2,3,4) gives 1/2 + 3/4 = 1.25.
			return asDouble(0, a[0]) / asDouble(1, a[1]) + asDouble(2, a[2]) / asDouble(3, a[3]);
		}
	}

	/** a/b + c/d through the stack. */
	public static class AddFractionsStack extends PostfixMathCommand {
		private static final long serialVersionUID = 330L;
		public AddFractionsStack() {
			super(4);
		}
		@Override
		public void run(Stack<Object> s) throws EvaluationException {
			// The last argument sits on top of the stack, so d is popped first, then c, b and a;
			// popping in another order would pair the wrong numerators and denominators.
			double d = asDouble(3, s.pop()), c = asDouble(2, s.pop());
			double b = asDouble(1, s.pop()), a = asDouble(0, s.pop());
			// Exactly one result is pushed for the four operands popped. stack(1,2,3,4) leaves
			// 1.25.
			s.push(a / b + c / d);
		}
	}

	//-----------------------------------------------------------------
	// Tests
	//-----------------------------------------------------------------

	@Test
	public void testNumbers() throws Exception {
		valueTest("0", 0.0);
		valueTest("0.", 0.0);
		valueTest(".0", 0.0);
		// Unary minus applied to 0; the expected value comes from negativeZero so subclasses can
		// supply their own.
		valueTest("-0", negativeZero());
		valueTest("1.5", 1.5);
		valueTest(".5", 0.5);
		valueTest("-1.5", -1.5);
		valueTest("5e2", 500.0);
		valueTest("5E-2", 0.05);
		valueTest("-.5e3", -500.0);
		valueTest("1.5e3", 1500.0);
	}

	@Test
	public void testSetAllowUndeclared() throws Exception {
		jep.getVariableTable().clear();
		jep.setAllowUndeclared(true);
		// With undeclared names allowed, parsing alone adds x to the variable table.
		jep.parse("x");
		Assertions.assertNotNull(jep.getVariable("x"));
		jep.setAllowUndeclared(false);
		// The table was cleared and p was never declared, so parsing must fail once undeclared
		// names are disallowed.
		Assertions.assertThrows(ParseException.class, () -> jep.parse("p"));
	}

	@Test
	public void testUminusPower() throws Exception {
		// -1^2 gives -1, so ^ binds tighter than unary minus: -(1^2). 2^-3 is 2^(-3) = 0.125.
		valueTest("-1^2", -1.0);
		valueTest("2^-3", 0.125);
	}

	@Test
	public void testLogical() throws Exception {
		valueTest("1<2", myTrue);
		valueTest("2<=1", myFalse);
		valueTest("2>1", myTrue);
		valueTest("1>=2", myFalse);
		valueTest("1==1", myTrue);
		valueTest("1!=1", myFalse);
		valueTest("(1<2)&&(2<1)", myFalse);
		valueTest("(1<2)||(2<1)", myTrue);
		valueTest("!(1<2)", myFalse);
	}

	@Test
	public void testNumberAsBooleanLogical() throws Exception {
		// Nonzero numbers count as true and 0 as false.
		valueTest("1&&2", myTrue);
		valueTest("1&&0", myFalse);
		valueTest("0||0", myFalse);
		valueTest("!0", myTrue);
	}

	@Test
	public void test_not_X_Y() throws Exception {
		// ! applies to x alone
		jep.addVariable("x", myTrue);
		jep.addVariable("y", myFalse);
		// With x true and y false: !x&&y is false&&false, giving false, while !(x&&y) is !false,
		// giving true.
		valueTest("!x&&y", myFalse);
		valueTest("!(x&&y)", myTrue);
	}

	@Test
	public void testLazyLogical() throws Exception {
		// the right side is not evaluated when the left side decides
		valueTest("y=1", 1.0);
		// Neither assignment on the right may run, which the check that y is still 1 confirms.
		valueTest("(1>2)&&((y=2)>0)", myFalse);
		valueTest("(1<2)||((y=3)>0)", myTrue);
		valueTest("y", 1.0);
	}

	@Test
	public void testLazyLogical2() throws Exception {
		// the right side is evaluated when the left side does not decide
		valueTest("(1==1)&&((y=2)==2)", myTrue);
		valueTest("y", 2.0);
		valueTest("(1==2)||((y=3)==3)", myTrue);
		valueTest("y", 3.0);
	}

	@Test
	public void testLazyLogicalBug() throws Exception {
		// lazy operators as arguments and operands of other lazy operators
		valueTest("if((1<2)&&(2<3),1,0)", 1.0);
		valueTest("if((1>2)||(2>3),1,0)", 0.0);
		valueTest("((1<2)&&(2<3))||((1>2)&&(2>3))", myTrue);
	}

	@Test
	public void testIf() throws Exception {
		// 1 picks the second argument, while -1 and 0 both pick the third, so only a positive
		// condition counts as true here. With four arguments a zero condition picks the fourth.
		valueTest("if(1,2,3)", 2.0);
		valueTest("if(-1,2,3)", 3.0);
		valueTest("if(0,2,3)", 3.0);
		valueTest("if(0,2,3,4)", 4.0);
		// Assignment returns the assigned value and creates x for the next two lines.
		valueTest("x=3", 3.0);
		valueTest("if(x==3,1,-1)", 1.0);
		valueTest("if(x!=3,1,-1)", -1.0);
	}

	@Test
	public void testNumParam() throws Exception {
		// the parser checks the number of arguments
		jep.parse("max(1,5,3)");
		valueTestFail("sin(1,2)");
		valueTestFail("atan2(1)");
	}

	@Test
	public void testFunction() throws Exception {
		valueTest("sin(0)", 0.0);
		valueTest("cos(0)", 1.0);
		// atan2(1,1) is pi/4, checked within 1e-15.
		valueTest("atan2(1,1)", Math.PI / 4, 1e-15);
		valueTest("sqrt(9)", 3.0);
		valueTest("abs(-3)", 3.0);
		valueTest("pow(2,3)", 8.0);
		valueTest("mod(7,3)", 1.0);
		valueTest("floor(2.7)", 2.0);
		valueTest("ceil(2.2)", 3.0);
		valueTest("signum(-2)", -1.0);
		valueTest("exp(0)", 1.0);
	}

	@Test
	public void testLogarithm() throws Exception {
		valueTest("ln(1)", 0.0, 0);
		valueTest("ln(e)", 1.0, 1e-15);
		// From these values, log is base 10 (log(100)=2) and lg is base 2 (lg(8)=3).
		valueTest("log(100)", 2.0, 1e-15);
		valueTest("lg(8)", 3.0, 1e-15);
	}

	@Test
	public void testBinom() throws Exception {
		valueTest("binom(5,2)", 10.0, 0);
		valueTest("binom(4,0)", 1.0, 0);
		// 2333606220 exceeds Integer.MAX_VALUE (2147483647), and tolerance 0 demands the exact
		// count.
		valueTest("binom(34,17)", 2333606220.0, 0);
		// Choosing 3 from 2 must fail.
		valueTestFail("binom(2,3)");
	}

	@Test
	public void testNaN() throws Exception {
		jep.addVariable("x", Double.NaN);
		valueTestNaN("x+5");
		valueTestNaN("ln(x)");
		// Under IEEE 754, NaN is unequal to everything, itself included.
		valueTest("x==x", myFalse);
		valueTest("x!=x", myTrue);
	}

	@Test
	public void testNull() throws Exception {
		// a variable with no value cannot be evaluated
		Assertions.assertNull(jep.addVariable("x").getValue());
		valueTestFail("x+1");
	}

	@Test
	public void testEvaluate() throws Exception {
		jep.parse("1+2*3/4");
		// Evaluates the last parsed expression: 1+2*3/4 = 1+1.5 = 2.5.
		Assertions.assertEquals(2.5, jep.evaluate());
		Assertions.assertEquals(2.5, jep.evaluateD());
		jep.addVariable("x", 3.0);
		Node n = jep.parse("x^2");
		Assertions.assertEquals(9.0, jep.evaluate(n));
		// The node parsed earlier picks up the new value without reparsing: 4^2 gives 16.
		jep.setVariable("x", 4.0);
		Assertions.assertEquals(16.0, jep.evaluate(n));
	}

	@Test
	public void testEvaluateString() throws Exception {
		jep.addVariable("s", "abc");
		Assertions.assertEquals("abc", calcValue("s"));
		Assertions.assertEquals("def", calcValue("\"def\""));
	}

	@Test
	public void testEvaluateComplex() throws Exception {
		// complex values, made without complex arithmetic
		complexValueTest("i", new Complex(0, 1), 1e-15);
		complexValueTest("complex(3,2)", new Complex(3, 2), 1e-15);
		complexValueTest("conj(complex(3,2))", new Complex(3, -2), 1e-15);
	}

	@Test
	public void testChangeVariableComplex() throws Exception {
		// Real part 1 and imaginary part 2, so z holds 1+2i.
		jep.addVariable("z", 1, 2);
		Node n = jep.parse("z");
		Assertions.assertEquals(new Complex(1, 2), jep.evaluate(n));
		jep.setVariable("z", new Complex(3, 4));
		Assertions.assertEquals(new Complex(3, 4), jep.evaluate(n));
	}

	@Test
	public void testComplex() throws Exception {
		double tol = 1e-12;
		complexValueTest("z=3+2i", new Complex(3, 2), tol);
		// z*z = 9+12i+4i² = 5+12i; subtracting z = 3+2i leaves 2+10i.
		complexValueTest("z*z-z", new Complex(2, 10), tol);
		complexValueTest("sqrt(-4)", new Complex(0, 2), tol);
		complexValueTest("conj(z)", new Complex(3, -2), tol);
		valueTest("re(z)", 3.0);
		valueTest("im(z)", 2.0);
		// cmod(3+4i) is sqrt(9+16) = 5.
		valueTest("cmod(3+4i)", 5.0);
	}

	@Test
	public void testStrings() throws Exception {
		valueTest("\"abc\"", "abc");
		// + joins strings.
		valueTest("\"ab\"+\"c\"", "abc");
		valueTest("\"abc\"==\"abc\"", myTrue);
		valueTest("\"abc\"!=\"abd\"", myTrue);
	}

	@Test
	public void testStringsFun() throws Exception {
		jep.addFunction("left", new Left());
		jep.addFunction("right", new Right());
		jep.addFunction("upper", new UpperCase());
		valueTest("left(\"hello\",2)", "he");
		valueTest("right(\"hello\",2)", "lo");
		valueTest("upper(\"abc\")", "ABC");
	}

	@Test
	public void testCaseString() throws Exception {
		jep.addFunction("case", new Case());
		// Pairs follow the test value: "b" matches the second pair and gives 2; "c" matches none
		// and falls to the trailing 3.
		valueTest("case(\"b\",\"a\",1,\"b\",2,3)", 2.0);
		valueTest("case(\"c\",\"a\",1,\"b\",2,3)", 3.0);
	}

	@Test
	public void testCaseNull() throws Exception {
		// a null test value gives null, or an error by default
		FastEvaluator ev = new FastEvaluator();
		ev.setTrapNullValues(false);
		NodeFactory nf = jep.getNodeFactory();
		Case c = new Case(Case.NullBehaviour.RETURN_NULL);
		// The node is built directly with a null test value followed by 1.0 and 2.0, then
		// evaluated by the Case itself with a FastEvaluator on which setTrapNullValues(false) was
		// called.
		ASTFunNode n = nf.buildFunctionNode("case", c, nf.buildConstantNode((Object) null),
				nf.buildConstantNode(1.0), nf.buildConstantNode(2.0));
		Assertions.assertNull(c.evaluate(n, ev));
		// The same node with a Case built by the no-argument constructor must throw.
		Assertions.assertThrows(EvaluationException.class, () -> new Case().evaluate(n, ev));
	}

	@Test
	public void testSwitch() throws Exception {
		jep.addFunction("switch", new Switch());
		jep.addFunction("switchDefault", new SwitchDefault());
		// The first argument picks a value by position: 2 gives 20, 4 is beyond three values and
		// fails, and switchDefault gives the last value, 30, for 5.
		valueTest("switch(2,10,20,30)", 20.0);
		valueTestFail("switch(4,10,20,30)");
		valueTest("switchDefault(5,10,20,30)", 30.0);
	}

	@Test
	public void testMacroFunction() throws Exception {
		jep.addFunction("sq", new MacroFunction(jep, "sq", "x", "x*x"));
		// hyp(3,4) expands to sqrt(3^2+4^2) = sqrt(25) = 5.
		jep.addFunction("hyp", new MacroFunction(jep, "hyp", new String[] { "x", "y" }, "sqrt(x^2+y^2)"));
		valueTest("sq(3)", 9.0);
		valueTest("hyp(3,4)", 5.0);
	}

	@Test
	public void testRecursiveMacroFunction() throws Exception {
		// Built without a jep, then added to the function table before init(jep), so fact is
		// already registered when init runs with a body that calls fact.
		MacroFunction fact = new MacroFunction("fact", new String[] { "x" }, "if(x>1,x*fact(x-1),1)");
		jep.addFunction("fact", fact);
		fact.init(jep);
		valueTest("fact(5)", 120.0);
		jep.addVariable("x", 4.0);
		// 4 + fact(5) = 4 + 120 = 124, and the next line shows the macro's parameter x leaves the
		// global x at 4.
		valueTest("x+fact(x+1)", 124.0);
		Assertions.assertEquals(4.0, jep.getVariableValue("x"));
	}

	@Test
	public void testSpecialFunctions() throws Exception {
		// Both the stack-based function and postDec are expected to work here.
		testSpecialFunctions(true, true);
	}

	/**
	 * Tests functions of each kind added to the Jep.
	 * @param oldFlag test the function which works through the stack
	 * @param supported whether the callback function postDec is expected to work
	 */
	public void testSpecialFunctions(boolean oldFlag, boolean supported) throws Exception {
		jep.addFunction("Pi", new PiFun());
		jep.addFunction("Square", new Square());
		jep.addFunction("Diff", new Diff());
		jep.addFunction("Product", new Product());
		jep.addFunction("nary", new AddFractionsNary());
		jep.addFunction("stack", new AddFractionsStack());
		jep.addFunction("postDec", new PostDec());
		valueTest("Pi()", Math.PI);
		valueTest("Square(2)", 4.0);
		valueTest("Diff(5,2)", 3.0);
		valueTest("Product(1,2,3,4)", 24.0);
		// The inner calls give 1.25, 1.708333, 1.816667 and 1.866071; the outer one gives
		// 1.25/1.708333 + 1.816667/1.866071 ≈ 0.731707 + 0.973525 = 1.705232.
		valueTest("nary(nary(1,2,3,4),nary(5,6,7,8),nary(9,10,11,12),nary(13,14,15,16))", 1.7052320379663126, 1e-6);
		if(oldFlag)
			valueTest("stack(stack(1,2,3,4),stack(5,6,7,8),stack(9,10,11,12),stack(13,14,15,16))", 1.7052320379663126, 1e-6);
		boolean worked;
		// postDec returns the old value 6 and leaves x at 5. Any JepException marks it as not
		// working, and the assertion requires this to match supported, so passing false demands a
		// failure.
		try {
			valueTest("x=6.0", 6.0);
			valueTest("postDec(x)", 6.0);
			valueTest("x", 5.0);
			worked = true;
		} catch (JepException e) {
			worked = false;
		}
		Assertions.assertEquals(supported, worked);
	}

	@Test
	public void testFormat() throws Exception {
		// Locale.ROOT fixes '.' as the decimal separator; "0.###" keeps at most three decimals, so
		// 0.1111 prints as 0.111, 0.9999 rounds to 1 and 10.0 prints as 10.
		DecimalFormat df = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ROOT));
		jep.getPrintVisitor().setNumberFormat(df);
		Assertions.assertEquals("[10,0,0.1,0.11,0.111,0.111]", jep.toString(jep.parse("[10,0,0.1,0.11,0.111,0.1111]")));
		Assertions.assertEquals("[0.9,0.99,0.999,1]", jep.toString(jep.parse("[0.9,0.99,0.999,0.9999]")));
	}

	@Test
	public void testListAccess() throws Exception {
		valueTest("x=[4,3,2,1]", buildVector(4.0, 3.0, 2.0, 1.0));
		// Indices start at 1: x[1] is the first element and x[4] the last, so x[5] is out of range
		// and must fail.
		valueTest("x[1]", 4.0);
		valueTest("x[4]", 1.0);
		// Element assignment returns the assigned value and changes x in place, as the next line
		// shows.
		valueTest("x[2]=5", 5.0);
		valueTest("x", buildVector(4.0, 5.0, 2.0, 1.0));
		valueTestFail("x[5]");
	}

	@Test
	public void testListAccessShiftZero() throws Exception {
		setShiftZeroElePfmc();
		valueTest("x=[4,3,2,1]", buildVector(4.0, 3.0, 2.0, 1.0));
		// After the shift, x[0] is the first element and x[3] the last.
		valueTest("x[0]", 4.0);
		valueTest("x[3]", 1.0);
		valueTest("x[1]=5", 5.0);
		valueTest("x", buildVector(4.0, 5.0, 2.0, 1.0));
	}

	@Test
	public void testComplexListAccess() throws Exception {
		// Only assigns x; the elements are checked one by one below.
		calcValue("x=[1+i,2,3i]");
		complexValueTest("x[1]", new Complex(1, 1), 1e-15);
		complexValueTest("x[3]", new Complex(0, 3), 1e-15);
	}

	@Test
	public void testListExtra() throws Exception {
		valueTest("[1+1,2*3]", buildVector(2.0, 6.0));
		// Nested brackets build a list of lists, and the elements are evaluated: 2*2 becomes 4.0.
		valueTest("[[1,2],[3,2*2]]", buildMatrix(new Object[] { 1.0, 2.0 }, new Object[] { 3.0, 4.0 }));
	}

	@Test
	public void testListFunctions() throws Exception {
		valueTest("vsum([1,2,3])", 6.0);
		valueTest("avg([1,2,3])", 2.0);
		valueTest("min([3,1,2])", 1.0);
		valueTest("max([3,1,2])", 3.0);
	}

	@Test
	public void testListOperations() throws Exception {
		jep.addVariable("v1", buildVector(1.0, 2.0, 3.0));
		jep.addVariable("v2", buildVector(4.0, 5.0, 6.0));
		valueTest("v1+v2", buildVector(5.0, 7.0, 9.0));
		valueTest("v2-v1", buildVector(3.0, 3.0, 3.0));
		valueTest("v1/2", buildVector(0.5, 1.0, 1.5));
		// checkVector needs only a List back, so the result type of the negation is free.
		checkVector(new Object[] { -1.0, -2.0, -3.0 }, calcValue("-v1"));
		// "." is the dot product, 4+10+18 = 32. "^^" is the cross product: (2*6-3*5, 3*4-1*6,
		// 1*5-2*4) = (-3, 6, -3).
		valueTest("v1 . v2", 32.0);
		valueTest("v1^^v2", buildVector(-3.0, 6.0, -3.0));
	}

	@Test
	public void testMultiDimArray() throws Exception {
		valueTest("x=[[1,2],[3,4]]", buildMatrix(new Object[] { 1.0, 2.0 }, new Object[] { 3.0, 4.0 }));
		// Row 2, column 1 is 3.
		valueTest("x[2][1]", 3.0);
		valueTest("x[1]", buildVector(1.0, 2.0));
		valueTest("x[2][1]=5", 5.0);
		valueTest("x", buildMatrix(new Object[] { 1.0, 2.0 }, new Object[] { 5.0, 4.0 }));
	}

	@Test
	public void testMultiDimArrayShiftZero() throws Exception {
		setShiftZeroElePfmc();
		valueTest("x=[[1,2],[3,4]]", buildMatrix(new Object[] { 1.0, 2.0 }, new Object[] { 3.0, 4.0 }));
		valueTest("x[1][0]", 3.0);
		valueTest("x[1][0]=5", 5.0);
		valueTest("x", buildMatrix(new Object[] { 1.0, 2.0 }, new Object[] { 5.0, 4.0 }));
	}

	@Test
	public void testMultiDimArrayPrint() throws Exception {
		String expr = "x[m][n]";
		// Printing the parsed chained element access must give back the same text.
		Assertions.assertEquals(expr, jep.toString(jep.parse(expr)));
	}

	/** The indices are variables, so they are doubles whatever numbers the parser makes. */
	private void depth3ArrayAccess(double first) throws Exception {
		// With first=1, a=2 and b=1, so x[a][b][a] is x[2][1][2] = 6. With first=0, zero-based
		// indices 1 and 0 reach the same elements.
		jep.addVariable("a", first + 1);
		jep.addVariable("b", first);
		calcValue("x=[[[1,2],[3,4]],[[5,6],[7,8]]]");
		valueTest("x[a][b][a]", 6.0);
		valueTest("x[b][a][b]", 3.0);
		valueTest("x[a][b][a]=9", 9.0);
		valueTest("x[a][b][a]", 9.0);
		// The neighbour of the changed element keeps its value 5.
		valueTest("x[a][b][b]", 5.0);
	}

	@Test
	public void testDepth3ArrayAccess() throws Exception {
		depth3ArrayAccess(1);
	}

	@Test
	public void testDepth3ArrayAccessShiftZero() throws Exception {
		setShiftZeroElePfmc();
		depth3ArrayAccess(0);
	}

	@Test
	public void testEleUnit() throws Exception {
		// The cast relies on the operator table holding the default Ele command.
		Ele ele = (Ele) jep.getOperatorTable().getEle().getPFMC();
		Object m = buildMatrix(new Object[] { 1.0, 2.0 }, new Object[] { 3.0, 4.0 });
		// A one-element index vector [1] applied to the matrix returns its first row, [1.0, 2.0].
		myAssertEquals("Ele[vec]", buildVector(1.0, 2.0), ele.eval(new Object[] { m, buildVector(1.0) }));
		Assertions.assertThrows(EvaluationException.class, () -> ele.eval(new Object[] { m, buildVector(1.0, 2.0) }));
	}
}
