/*
 * Runs the shared JepTest suite against a Jep built on RpEvaluator, and adds tests that drive
 * RpEval directly. The usual path is to parse text into a Node, compile it with RpEval into an
 * RpCommandList, then evaluate that list against RpEval's own variable store, reached through
 * integer references from getVarRef. Tests for features this evaluator does not handle (complex
 * numbers, strings, lists, arrays, lazy logic, switch, null) are overridden empty and ignored.
 * Further tests cover lightweight instances that run commands compiled elsewhere, custom and
 * renamed functions, an extreme power exponent, if with a NaN condition, and compile-time
 * rejection of non-numeric variables.
 */
package com.brarovel.exttests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarovel.extensions.fastreal.AbstractEval;
import com.brarovel.extensions.fastreal.RpCommandList;
import com.brarovel.extensions.fastreal.RpEval;
import com.brarovel.extensions.fastreal.RpEvaluator;
import com.brarovel.jep.ComponentSet;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.functions.ArcSine;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.LightWeightComponentSet;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.system.JepTest;

import java.time.Duration;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;

/** Tests of RpEval expression evaluator. */
public class RpTest extends JepTest {

	@Override
	@Before
	@BeforeEach
	public void setUp() {
		// Every test in this class, inherited ones included, evaluates through this evaluator.
		// Logical results come back as doubles, so the base class is told to compare against 0.0
		// and 1.0.
		jep = new Jep(new RpEvaluator(true));
		myFalse = 0.0;
		myTrue = 1.0;
	}

	@Override
	protected void valueTest(String expr, Object expected) throws JepException {
		// The evaluator yields Double, so an Integer expectation is widened first. For example, an
		// expected 3 becomes 3.0 before the base comparison, while any other type passes through
		// unchanged.
		if(expected instanceof Integer) {
			double val = ((Integer) expected).doubleValue();
			super.valueTest(expr, (val));
		} else
			super.valueTest(expr, expected);
	}

	@Test
	public void testRpEval() throws Exception {
		RpEval rpe = new RpEval(jep);

		String s = "1+2*3/4";
		Node n = jep.parse("1+2*3/4");
		RpCommandList coms = rpe.compile(n);
		double res = rpe.evaluate(coms);
		// Standard precedence gives 1 + (2*3)/4 = 1 + 1.5 = 2.5.
		assertEquals(s, 2.5, res, 1.0e-9);

		s="x=5";
		n = jep.parse(s);
		coms = rpe.compile(n);
		res = rpe.evaluate(coms);
		assertEquals(s, 5, res, 1.0e-9);

		s="y=7";
		n = jep.parse(s);
		coms = rpe.compile(n);
		res = rpe.evaluate(coms);
		assertEquals(s, 7, res, 1.0e-9);

		// The values of x and y come from the earlier assignments, which RpEval keeps in its own
		// store between evaluations.
		s="z=x+y";
		n = jep.parse(s);
		coms = rpe.compile(n);
		res = rpe.evaluate(coms);
		assertEquals(s, 12, res, 1.0e-9);

		// Changing a value through its reference needs no recompile: rerunning the same z=x+y
		// commands gives 9+7=16.
		int ref=rpe.getVarRef("x");
		rpe.setVarValue(ref, 9);
		res = rpe.evaluate(coms);
		assertEquals(s, 16, res, 1.0e-9);

		ref = rpe.getVarRef("z");

		double val = rpe.getVarValue(ref);
		assertEquals("Rpe value of z", 16, val, 1.0e-9);
		Variable var = rpe.getVariable(ref);
		assertEquals("z", var.getName());
		// RpEval's result has not been copied into Jep's Variable object yet; updateJepVariables
		// is the step that pushes it across.
		assertNull("Jep value of z", var.getValue());

		rpe.updateJepVariables();
		assertEquals("Jep value of z", 16, ((Double) var.getValue()).doubleValue(), 1.0e-9);

		// The test asserts that a value set through Jep is seen on the next RpEval run: 9+4=13.
		jep.addVariable("y", 4);
		res = rpe.evaluate(coms);
		assertEquals(s, 13, res, 1.0e-9);
	}
	
	/**
	 * Prints a grid of a*x^2 + b*y^2 values with no assertion. The text relies on implicit
	 * multiplication. As a check, x=1, y=0 gives 2.5*1 + (-3.1)*0 = 2.5.
	 */
	@Test
	public void testRpSurf() throws Exception {
		RpEval rpe = new RpEval(jep);
		String s = "a x^2 + b y^2";
		Node n = jep.parse(s);
		RpCommandList coms = rpe.compile(n);
		
		// References are looked up once and reused in the loops. Each setVarValue changes only the
		// store, and evaluate reruns the same command list.
		int xRef=rpe.getVarRef("x");
		int yRef=rpe.getVarRef("y");
		
		int aRef=rpe.getVarRef("a");
		int bRef=rpe.getVarRef("b");
		rpe.setVarValue(aRef, 2.5);
		rpe.setVarValue(bRef, -3.1);
		
		for(double x=-1.0; x<=1.0; x+=0.1) {
			rpe.setVarValue(xRef,x);
			for(double y=-1.0; y<1.0; y+=0.1) {
				rpe.setVarValue(yRef, y);
				double res = rpe.evaluate(coms);
				System.out.printf("%4.1f ", res);
			}
			System.out.println();
		}
	}

	/* (non-Javadoc)
	 * This test is slightly different
	 * @see com.brarovel.jeptests.system.JepTest#testSetAllowUndeclared()
	 */
	@Override
	@Test
	public void testSetAllowUndeclared() throws Exception {
		printTestHeader("Testing AllowedUndeclared options...");
		jep.getVariableTable().clear();

		// If  AllowUndeclared is true
		// ... first it should be possible to declare a variable
		// ... then if undeclared variables are required and are not present
		jep.setAllowUndeclared(true);
		try {
			jep.parse("x");
		} catch (ParseException e) {
			fail("Exception occurred " + e.getMessage());
		}
		// ...should be added
		VariableTable st = jep.getVariableTable();
		assertTrue(st.size() == 1);
		assertTrue(st.getVariable("x") != null);

		// if a default value is set then it should be assigned
		jep.setDefaultValue(0.0);
		jep.parse("y");

		// y was created undeclared after the default was set, so evaluation returns that default.
		Object val = jep.evaluate();
		// The cast makes this an object comparison, so a Double 0.0 is checked with equals rather
		// than with a delta.
		assertEquals("Value of y using default value", (Object) 0.0, val);

		// If  AllowUndeclared is false
		jep.getVariableTable().clear();
		jep.addVariable("x", Double.valueOf(1.0));
		jep.setAllowUndeclared(false);
		try {
			jep.parse("p");
			fail("A ParseException should have been thrown creating variable 'p'.");
		} catch (ParseException e) {
			// ok
		}
	}

	@Test
	public void testChangeName() throws Exception {
		FunctionTable ft = jep.getFunctionTable();
		// The asin command object is re-registered under the new name. The RpEval compiled from
		// the same node must still match Jep's own result, asin(1)=π/2.
		PostfixMathCommandI pfmc = ft.remove("asin");
		ft.addFunction("arcsin", pfmc);
		
		Node node = jep.parse("arcsin(1.0)");
		double jepres = (Double) jep.evaluate(node);
		
		RpEval rpe = new RpEval(jep);
		RpCommandList coms = rpe.compile(node);
		double rpres = rpe.evaluate(coms);
		
		assertEquals(jepres, rpres, 1.0e-6);
	}

	//-----------------------------------------------------------------
	// Tests to be overridden
	//-----------------------------------------------------------------

	@Override
	@Ignore("Complex test not relevant for Rp")
	@Test
	public void testEvaluateComplex() throws Exception {
	}

	@Override
	@Ignore("String test not relevant for Rp")
	@Test
	public void testEvaluateString() throws Exception {
	}

	@Override
	@Ignore("Complex test not relevant for Rp")
	@Test
	public void testChangeVariableComplex() throws Exception {
	}

	@Override
	@Ignore("String test not relevant for Rp")
	@Test
	public void testStrings() throws Exception {
	}

	@Override
	@Ignore("Complex test not relevant for Rp")
	@Test
	public void testComplex() throws Exception {
	}

	@Override
	@Ignore("List test not relevant for Rp")
	@Test
	public void testListAccess() throws Exception{
	}

	@Override
	@Ignore("Complex test not relevant for Rp")
	@Test
	public void testComplexListAccess() throws Exception{
	}

	@Override
	@Ignore("List test not relevant for Rp")
	@Test
	public void testListAccessShiftZero() throws Exception{
	}

	@Override
	@Ignore("List test not relevant for Rp")
	@Test
	public void testListExtra() throws Exception{
	}

	@Override
	@Ignore("List test not relevant for Rp")
	@Test
	public void testListFunctions() throws Exception{
	}

	@Override
	@Ignore("List test not relevant for Rp")
	@Test
	public void testListOperations() throws Exception {
	}

	@Override
	@Ignore("Array tests not relevant for Rp")
	@Test
	public void testDepth3ArrayAccess() throws Exception {
	}

	@Override
	@Ignore("Array tests not relevant for Rp")
	@Test
	public void testDepth3ArrayAccessShiftZero() throws Exception {
	}

	@Override
	@Ignore("Array tests not relevant for Rp")
	@Test
	public void testMultiDimArray() throws Exception {
		
	}
	
	@Override
	@Ignore("Array tests not relevant for Rp")
	@Test
	public void testMultiDimArrayShiftZero() throws Exception {
		
	}

	@Override
	@Ignore("Logical tests not relevant for Rp")
	@Test
	public void testLazyLogicalBug() throws Exception {
		
	}

	@Override
	@Ignore("Logical tests not relevant for Rp")
	@Test
	public void testLazyLogical() throws Exception {
		
	}

	@Override
    @Ignore("Logic test not relevant for Rp")
    @Test
	public void testLazyLogical2() throws Exception {
		
	}

	@Override
    @Ignore("MacroFunction test for relevant for Rp")
    @Test
    public void testRecursiveMacroFunction() throws Exception {
    }

	@Override
    @Ignore("String tests not relavant for Rp")
	@Test
	public void testCaseString() throws Exception {
		
	}

	@Override
    @Ignore("Switch test not relevant for Rp")
	@Test
	public void testSwitch() throws Exception {
		
	}

	@Override
    @Ignore("Switch test not relevant for Rp")
	@Test
	public void testCaseNull() throws Exception {
		
	}

	@Override
    @Ignore("Null test not relevant for Rp")
	@Test
	public void testNull() throws Exception {
		
	}

	@Override
    @Ignore("String test not relevant for Rp")
	@Test
	public void testStringsFun() throws Exception {
		
	}

	@Override
	public void testSpecialFunctions() throws Exception {
		// Runs the base class checks with this evaluator's flag choices.
		testSpecialFunctions(true, false);
	}
	
	@Test
	public void test_lightWeightInstance() throws JepException {
		RpEval rpe = new RpEval(jep);
				
		Variable x = jep.addVariable("x");
		String s = "x^2-1";
		Node n1 = jep.parse(s);
		
		RpCommandList com1 = rpe.compile(n1);
		int uref=rpe.getVarRef("x");

		// The no-argument lightweight copy gets no variable table but still runs commands compiled
		// by its parent.
		RpEval eval = (RpEval) rpe.getLightWeightInstance();
		
		//Test variable table is correctly replaced
		Assertions.assertThrows(JepException.class, ()->eval.getVarRef(x));
		Variable v = eval.getVariable(uref);
		assertNull(v);
		//Test values
		eval.setVarValue(uref, 3d);
		// Worked value: 3^2-1 = 8.
		double res = eval.evaluate(com1);
		assertEquals(8d, res, 1e-9);
	}
	
	@Test
	public void test_lightWeightInstance_Jep() throws JepException {
		RpEval rpe = new RpEval(jep);
				
		jep.addVariable("x");
		String s = "x^2-1";
		Node n1 = jep.parse(s);
		
		RpCommandList com1 = rpe.compile(n1);
		int uref=rpe.getVarRef("x");

		// Building the component set from jep gives lwj its own variable named x, as the next
		// assertion checks.
		ComponentSet cs = new LightWeightComponentSet(jep);
		Jep lwj = new Jep(cs);
		Variable newVar = lwj.getVariable("x");
		assertNotNull(newVar);
		
		// Bound to lwj, the copy resolves x, by Variable or by name, to the same reference the
		// parent gave out.
		RpEval eval = rpe.getLightWeightInstance(lwj);
		
		//Test variable table is correctly replaced
		int ref = eval.getVarRef(newVar);
		assertEquals(uref, ref);
		ref = eval.getVarRef("x");
		assertEquals(uref, ref);
		//Test values
		eval.setVarValue(uref, 3d);
		double res = eval.evaluate(com1);
		assertEquals(8d, res, 1e-9);
	}
	
	/**
	 * Function whose prototype carries an id. The lightweight copy carries id+1 and has no Jep
	 * until init is called. eval returns id + myvar read from its Jep, or just id when no Jep is
	 * set.
	 */
	class MyFunction extends UnaryFunction implements JepComponent {
		private static final long serialVersionUID = 1L;
		double id;
		Jep jep;
		// constructor for the prototypical instance
		public MyFunction(double id) { this.id = id; }

		@Override
		public void init(Jep j) {
			jep = j;
		}
		
		@Override
		public JepComponent getLightWeightInstance() {
			// Normally stateless functions just return this.
			// For demonstration return a new instance
			// with different id
			return new MyFunction(id+1);
		}

		@Override
		public Object eval(Object x) throws EvaluationException {
			if(jep!=null) {
				// Get variable value from current instance of jep
				double jepval = (Double) jep.getVariableValue("myvar");
				return (id + jepval);				
			}
			return (id);
		}
	}
	
	@Test
	public void test_customFun_lightWeightInstance() throws JepException {
		RpEval rpe = new RpEval(jep);

		// The prototype is registered with id 5, so any lightweight copy carries 6.
		jep.addFunction("myfun", new MyFunction(5.0));
		
		jep.addVariable("x");
		String s = "myfun(2)";
		Node n1 = jep.parse(s);
		
		RpCommandList com1 = rpe.compile(n1);
		
		RpEval eval = (RpEval) rpe.getLightWeightInstance();
		
		//Test values
		double res = eval.evaluate(com1);
		// lightweight function returns 5 (id) + 1
		// Should not use myvar value
		assertEquals(6d, res, 1e-9);
	}
	
	@Test
	public void test_customFun_lightWeightInstance_jep() throws JepException {
		RpEval rpe = new RpEval(jep);
		
		// add prototype instance
		jep.addFunction("myfun", new MyFunction(5.0));
		jep.addVariable("x");
		String s = "myfun(2)";
		Node n1 = jep.parse(s);
				
		RpCommandList com1 = rpe.compile(n1);
				
		// Create lightweight instance with different component set
		ComponentSet cs = new LightWeightComponentSet(jep);
		Jep lwj = new Jep(cs);
		// The copy is bound to lwj, so the lightweight function it uses reads variables from lwj.
		RpEval eval = rpe.getLightWeightInstance(lwj);
		
		// Test values
		// Set variable in both jep instances
		lwj.setVariable("myvar", 20.0);
		// If the function read the original jep, the result would be 6+10=16. The expected 26 is
		// 6+20, which shows the value comes from lwj.
		jep.setVariable("myvar", 10.0);
		double res = eval.evaluate(com1);
		// function returns 5 (id) + myvar + 1 (modified id from lightweight)
		// Should use myvar from the lightweight jep, not the original
		assertEquals("Value should by myvar + 5 + 1 ",26d, res, 1e-9);
	}
	
	/**
	 * Counts calls through both the object path and the double path, so a test can see whether
	 * this instance did the work.
	 */
	public static class MyArcSin extends ArcSine {
		private static final long serialVersionUID = 1L;
		int hitCount = 0; 
		@Override
		public Object eval(Object x) throws EvaluationException {
			hitCount++; return super.eval(x);
		}
		@Override
		public double evaluate(double val) {
			hitCount++; return super.evaluate(val);
		}
	}
	
	@Test
	public void test_renamed_functions() throws JepException {
		FunctionTable ft = jep.getFunctionTable();
		ft.remove("asin");
		MyArcSin myarcsin = new MyArcSin();
		ft.addFunction("arcsin", myarcsin);
		
		PostfixMathCommandI acosfun = ft.remove("acos");
		ft.addFunction("arccos", acosfun);

		PostfixMathCommandI atanfun = ft.remove("atan");
		ft.addFunction("arctan", atanfun);
		
		
		// Components are reinitialized after editing the function table so that parsing sees the
		// new names.
		jep.reinitializeComponents();
		
		Node n1 = jep.parse("arcsin(1)");
		double res1 = jep.evaluateD();
		assertEquals(Math.PI/2.0, res1, 1.0e-9);
		// Jep's own evaluation went through MyArcSin exactly once.
		assertEquals(1, myarcsin.hitCount);

		RpEval rpe = new RpEval(jep);

		//The RpEval constructor will obtain functions by id, so arcsin will be converted to asin
		//Change the name to check that it is resolved
		rpe.chargeFunctionName("asin", "arcsin");
		rpe.chargeFunctionName("acos", "arccos");
		rpe.chargeFunctionName("atan", "arctan");		
		
		RpCommandList coms1 = rpe.compile(n1);

		double res1b = rpe.evaluate(coms1);
		assertEquals(Math.PI/2.0, res1b, 1.0e-9);
		// The count is still 1, so RpEval produced π/2 without calling either overridden method of
		// MyArcSin.
		assertEquals(1, myarcsin.hitCount);
		
        String funname = rpe.getFunction(4);
        assertEquals("arcsin", funname);
        
        // The instance table reflects the renaming, while the static table keeps the default name
        // for the same index.
        String sfunname = AbstractEval.staticGetFunction(4);
        assertEquals("asin", sfunname);
        
        String str = rpe.toString(coms1);
        System.out.println(str);
        // toString prints command lists using the instance's names.
        Assert.assertTrue(str.contains("arcsin"));
    }
	
	@Test
	public void testPowerMinShort() throws Exception {
		// -32768 is the one whole exponent whose negation does not fit in a short. The second
		// tree carries it as a single constant, as the cleaner folds it.
		jep.addVariable("x", 1.0001);
		NodeFactory nf = jep.getNodeFactory();
		Node n = nf.buildOperatorNode(jep.getOperatorTable().getPower(),
				nf.buildVariableNode(jep.getVariable("x")), nf.buildConstantNode(-32768.0));
		// Both forms must finish within five seconds and match Math.pow to 1e-12. The first goes
		// through the parser; the second uses the node built directly above.
		Assertions.assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
			valueTest("x^-32768", Math.pow(1.0001, -32768), 1e-12);
			assertEquals(Math.pow(1.0001, -32768), ((Number) calcValue(n)).doubleValue(), 1e-12);
		});
	}

	@Test
	public void testIfNaN() throws Exception {
		// The condition 0/0 is NaN, and the expected result is NaN rather than any of the three
		// branch values.
		valueTestNaN("if(0/0,1,2,3)");
	}

	@Test
	public void testVariableRejectedThenNumber() throws Exception {
		// A variable whose value is no number stops the compile; once it holds a number it compiles.
		RpEval rpe = new RpEval(jep);
		Variable s = jep.addVariable("s", "text");
		Node n = jep.parse("s+1");
		Assertions.assertThrows(ParseException.class, () -> rpe.compile(n));
		// The same node compiles once the value is numeric, so the check uses the variable's
		// current value. Result: 2+1=3.
		s.setValue(2.0);
		assertEquals(3.0, rpe.evaluate(rpe.compile(n)), 1e-9);
	}
}
