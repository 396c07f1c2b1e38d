/*
 * Reruns the shared field test suite against a Jep parser whose numbers are BigDecimals rounded to
 * DECIMAL64, with operators dispatched through a collection of a BigDecimal field and a Boolean
 * field. setUp builds a fresh parser before each test, and the two overridden check hooks turn
 * integral Double expectations into BigDecimals before handing them to the parent checks. Parent
 * tests that rely on complex numbers, strings, NaN, nulls, logical operators or Double-specific
 * behaviour are overridden with empty disabled bodies. Two smoke tests call every function in a
 * table with zero to three BigDecimal arguments and print each result or failure without asserting
 * on them.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.functions.BigDecimalFunctionTable;
import com.brarovel.extensions.field.functions.FieldAbs;
import com.brarovel.extensions.field.functions.FieldBinomial;
import com.brarovel.extensions.field.functions.FieldFactorial;
import com.brarovel.extensions.field.functions.FieldMod;
import com.brarovel.extensions.field.functions.FieldPower;
import com.brarovel.extensions.field.functions.FieldSignum;
import com.brarovel.extensions.field.functions.FieldSqrt;
import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.misc.MacroFunction;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Map;
import java.util.Stack;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("big-decimals")
public class BigDecimalFieldTest extends FieldTest {

	/**
	 * Printing is on unless the variable DO_NOT_PRINT_TESTS is present in the environment; only
	 * its presence is checked, so any value, even an empty one, turns printing off.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	/**
	 * Holds the field collection built in setUp, so the function tests can build field-aware
	 * functions over the same fields the operators use.
	 */
	FieldI field;

	
	/**
	 * Set up the JEP parser for the individual tests.
	 */
	@Override
	@BeforeEach
	public void setUp() {
		// The number factory and the BigDecimal field share one MathContext, so parsed literals
		// and operator results both carry 16 significant digits with half-even rounding.
		BigDecNumberFactory nf = new BigDecNumberFactory(MathContext.DECIMAL64);
		FieldCollection fc = new FieldCollection();
		fc.addField(new BigDecimalField(MathContext.DECIMAL64));
		fc.addField(new BooleanField());
		field = fc;
		// Arithmetic and comparison operators are routed through the collection, so each operator
		// works on whichever of the two fields accepts its operands.
		FieldOperatorTable fot = new FieldOperatorTable(fc);
		jep = new Jep(nf, fot);
		jep.addStandardConstants();
		jep.setAllowAssignment(true);
		jep.setAllowUndeclared(true);
		jep.setImplicitMul(true);
		// Registered under its own name so that testAllFun also meets a binomial entry that its
		// two-argument special case recognises.
		jep.addFunction("fbinom", new FieldBinomial(fc));
	}	
	
	/** {@inheritDoc} */
	@Override
	protected void valueTest(String expression, Object exResult) throws JepException {
		// Only Doubles with an exact int value are converted: 3.0 gives intValue 3, which equals
		// 3.0, so BigDecimal(3) is expected instead; 2.5 gives 2, which differs, so the Double is
		// passed on unchanged.
		if(exResult instanceof Double) {
			Double d = (Double) exResult;
			int intVal=d.intValue();
			if(intVal==d.doubleValue()) {
				super.valueTest(expression, new BigDecimal(intVal));
				return;
			}
		}
		super.valueTest(expression, exResult);
	}
	
	/** {@inheritDoc} */
	@Override
	protected void myAssertEquals(String expr, Object o1, Object o2)
			throws EvaluationException {
		// Only the first argument is converted, using the same exact-int check as valueTest; o2 is
		// compared as it stands.
		if(o1 instanceof Double) {
			Double d = (Double) o1;
			int intVal=d.intValue();
			if(intVal==d.doubleValue()) {
				super.myAssertEquals(expr, new BigDecimal(intVal), o2);
				return;
			}
		}
		super.myAssertEquals(expr, o1, o2);
	}
	
	/**
	 * The empty overrides below replace inherited tests and stay skipped through their Disabled
	 * annotation.
	 */
	@Override
	@Test
	@Disabled("Complex tests not relevant for BigDecimals")
	public void testChangeVariableComplex() {}

	@Override
	@Test
	@Disabled("Complex tests not relevant for BigDecimals")
	public void testComplex() {}

	@Override
	@Test
	@Disabled("String tests not relevant for BigDecimals")
	public void testStrings() {}

	@Override
	@Test
	@Disabled("String tests not relevant for BigDecimals")
	public void testStringsFun() {}
	
	@Override
	@Test
	@Disabled("String tests not relevant for BigDecimals")
	public void testCaseString() {}

	@Override
	@Test
	@Disabled("Most functions not relevant for BigDecimals")
	public void testFunction() {}

	@Test
	public void testAllFun() {
		// Serves as the argument stack: a command pops its arguments from it and pushes its single
		// result, which is then popped and cast.
		Stack<Object> s = new Stack<>();
		FunctionTable ft = jep.getFunctionTable();
		// remove the really basic functions
		ft.remove("sin"); ft.remove("cos"); ft.remove("tan");
		ft.remove("asin"); ft.remove("acos"); ft.remove("atan");
		ft.remove("atan2");
		ft.remove("sinh"); ft.remove("cosh"); ft.remove("tanh");
		ft.remove("asinh"); ft.remove("acosh"); ft.remove("atanh");
		ft.remove("sec"); ft.remove("cosec"); ft.remove("cot");
		ft.remove("lg"); ft.remove("log"); ft.remove("ln"); ft.remove("exp");
		ft.remove("complex"); ft.remove("polar");ft.remove("conj");
		ft.remove("cmod"); ft.remove("arg");ft.remove("re");  ft.remove("im"); 
		ft.remove("rand"); ft.remove("str"); 
		ft.remove("rint"); ft.remove("ceil"); ft.remove("floor"); ft.remove("round");
		ft.remove("if");
		
		// replace all the functions whose arguments depend on the type of the base field
		ft.addFunction("abs", new FieldAbs(field));
		ft.addFunction("avg", new Mean(field));
		ft.addFunction("binom", new FieldBinomial(field));
		ft.addFunction("fact", new FieldFactorial(field));
		ft.addFunction("mod", new FieldMod(field));
		ft.addFunction("pow", new FieldPower(field));
		ft.addFunction("signum", new FieldSignum(field));
		ft.addFunction("sqrt", new FieldSqrt(field,10));
		ft.addFunction("sum",new ElementSum(field));
		
		if(PRINT_RESULTS) System.out.println(ft);
		
		// The double constructor keeps the exact binary value of pi, which has far more digits
		// than DECIMAL64, so each function also shows how it rounds a long input.
		BigDecimal bi= new BigDecimal(Math.PI);
		BigDecimal bj=new BigDecimal(5);
		BigDecimal bres;
		// For each arity from zero to three that a command accepts, the current parameter count is
		// set, the stack is refilled and the command is run. Every failure is caught and printed,
		// so one bad function never stops the loop, and nothing is asserted.
		for(Map.Entry<String, PostfixMathCommandI> cmds: ft.entrySet()) {

			PostfixMathCommandI cmd = cmds.getValue();
			if(cmd.checkNumberOfParameters(0)) {
				cmd.setCurNumberOfParameters(0);
				s.clear();
				try {
					cmd.run(s);
					// A result that is not a BigDecimal, such as a Boolean from a comparison,
					// throws ClassCastException here and is reported through the catch below.
					bres= (BigDecimal) s.pop();
					if(bres==null) {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"() failed: null");
					} else {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"()="+bres);
					}
				} catch (Exception ex) {
					if(PRINT_RESULTS) System.out.println(cmds.getKey()+"() failed: "+ex);
				}

			}
			if(cmd.checkNumberOfParameters(1)) {
				cmd.setCurNumberOfParameters(1);
				s.clear(); s.push(bi);
				try {
					cmd.run(s);
					bres= (BigDecimal) s.pop();
					if(bres==null) {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi) failed: null");
					} else {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi)="+bres);	
					}
				} catch (Exception ex) {
					if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi) failed: "+ex);
				}				
			}
			if(cmd.checkNumberOfParameters(2)) {
				cmd.setCurNumberOfParameters(2);
				s.clear();
				// Binomial commands get an integral first argument, 7 in place of pi, so the call
				// is binom(7,5).
				if(cmds.getKey().equals("fbinom") || cmds.getKey().equals("binom")) {
					s.push(new BigDecimal(7));
				} else {
					s.push(bi);
				}
				// Arguments are pushed in call order, so the value pushed first is the first
				// argument and bj, pushed last, is the second.
				s.push(bj);
				try {
					cmd.run(s);
					bres= (BigDecimal) s.pop();
					if(bres==null) {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5) failed: null");
					} else {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5)="+bres);
					}
				} catch (Exception ex) {
					if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5) failed: "+ex);	
				}
			}
			if(cmd.checkNumberOfParameters(3)) {
				cmd.setCurNumberOfParameters(3);
				// Pushed in call order, these make the arguments (5, 5, pi).
				s.clear(); s.push(bj);s.push(bj);s.push(bi);
				try {
					cmd.run(s);
					bres= (BigDecimal) s.pop();
					if(bres==null) {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5,5) failed: null");
					} else {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5,5)="+bres);
					}
				} catch (Exception ex) {
					if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5,5) failed: "+ex);
				}

			}
		}

	}
	
	@Test
	public void testBigDecimalFunctionTable() {
		printTestHeader("Testing all functions in complex function table...");
		// The table is built over the same field collection, and setComponent installs it as the
		// parser's function table in place of the one set up in setUp.
		FunctionTable ft = new BigDecimalFunctionTable(MathContext.DECIMAL64,field);
		jep.setComponent(ft);
		Stack<Object> s = new Stack<>();
		ft.remove("if");
		if(PRINT_RESULTS) System.out.println(ft);
		ft.remove("if");
		BigDecimal bi= new BigDecimal(Math.PI);
		BigDecimal bj=new BigDecimal(5);
		BigDecimal bres;
		for(Map.Entry<String, PostfixMathCommandI> cmds: ft.entrySet()) {

			PostfixMathCommandI cmd = cmds.getValue();
			if(cmd.checkNumberOfParameters(0)) {
				cmd.setCurNumberOfParameters(0);
				s.clear();
				try {
					cmd.run(s);
					bres= (BigDecimal) s.pop();
					if(bres==null) {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"() failed: null");
					} else {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"()="+bres);
					}
				} catch (Exception ex) {
					// Unlike the result lines, failures in this test are printed even when
					// PRINT_RESULTS is false.
					System.out.println(cmds.getKey()+"() failed: "+ex);
				}

			}
			if(cmd.checkNumberOfParameters(1)) {
				cmd.setCurNumberOfParameters(1);
				s.clear(); s.push(bi);
				try {
					cmd.run(s);
					bres= (BigDecimal) s.pop();
					if(bres==null) {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi) failed: null");
					} else {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi)="+bres);	
					}
				} catch (Exception ex) {
					System.out.println(cmds.getKey()+"(pi) failed: "+ex);
				}				
			}
			if(cmd.checkNumberOfParameters(2)) {
				cmd.setCurNumberOfParameters(2);
				s.clear();
				if(cmds.getKey().equals("fbinom") || cmds.getKey().equals("binom")) {
					s.push(new BigDecimal(7));
				} else {
					s.push(bi);
				}
				s.push(bj);
				try {
					cmd.run(s);
					bres= (BigDecimal) s.pop();
					if(bres==null) {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5) failed: null");
					} else {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5)="+bres);
					}
				} catch (Exception ex) {
					System.out.println(cmds.getKey()+"(pi,5) failed: "+ex);	
				}
			}
			if(cmd.checkNumberOfParameters(3)) {
				cmd.setCurNumberOfParameters(3);
				s.clear(); s.push(bj);s.push(bj);s.push(bi);
				try {
					cmd.run(s);
					bres= (BigDecimal) s.pop();
					if(bres==null) {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5,5) failed: null");
					} else {
						if(PRINT_RESULTS) System.out.println(cmds.getKey()+"(pi,5,5)="+bres);
					}
				} catch (Exception ex) {
					System.out.println(cmds.getKey()+"(pi,5,5) failed: "+ex);
				}

			}
		}
	}

	@Override
    @Test
	@Disabled("NaN tests for relevant for BigDecimals")
	public void testNaN() {}

	@Override
	@Test
	@Disabled("Not (!) not relevant for BigDecimals")
	public void test_not_X_Y() {}

	@Override
	@Test
	@Disabled("Most special functions not relevant for BigDecimals")
	public void testSpecialFunctions() {}
	
	@Override
    @Test
    @Disabled("MacroFunction test fails for BigDecimals ")
    public void testMacroFunction() {

	}

	@Override
	@Test
	public void testRecursiveMacroFunction() throws Exception { 
		printTestHeader("Testing MacroFunctions...");
		// The body recurses through if and the field comparison x>1, so fact(5) unwinds as
		// 5*4*3*2*1 = 120.
		MacroFunction fact = new MacroFunction("fact",new String[]{"x"},"if(x>1,x*fact(x-1),1)");
		jep.addFunction("fact", fact);
		// init is called only after the macro has been added, so the name fact is already in the
		// function table when the body is prepared.
		fact.init(jep);
		valueTest("fact(5)", new BigDecimal(120));
		// A global x of 4 is added before the macro is called again; the assertion that follows
		// checks that binding the parameter x during fact(5) left the global value at 4.
		jep.addVariable("x", new BigDecimal(4));
		valueTest("fact(5)", new BigDecimal(120));
		Assertions.assertEquals(new BigDecimal(4), jep.getVariableValue("x"));
		// Mixes the global and the parameter: x is 4, so fact(x+1) is fact(5) = 120, and the sum
		// is 124.
		valueTest("x+fact(x+1)", new BigDecimal(124));
	}



	@Override
	@Test
	@Disabled("Null values not relevant for BigDecimals ")
	public void testCaseNull() {}

	@Disabled("Require an explicit test for Double not relevant for BigDecimals ")
	@Test @Override
	public void testEvaluate() {}

    @Override
    @Test
   	public void testUminusPower() throws Exception {
           printTestHeader("Testing precedence of unitary minus and power...");
           // Expecting -1 shows that power binds tighter than unary minus: the expression reads as
           // -(1^2), not (-1)^2 = 1.
           valueTest("-1^2", new BigDecimal(-1));
           // A negative exponent must give an exact decimal, 2^-3 = 1/8 = 0.125, so the
           // expectation is built from the string to keep that value.
           valueTest("2^-3",new BigDecimal("0.125"));
       }

    @Disabled("Logical operations not relevant for BigDecimals")
    @Override @Test
    public void testLazyLogicalBug() {}
	
	@Disabled("Requires an explicit test for Doubles not relevant for BigDecimals ")
	@Override
	@Test
	public void testNumbers() {}

	@Disabled("Logical operations not relevant for BigDecimals")
	@Override
	@Test
	public void testLazyLogical() {}

	@Disabled("Logical operations not relevant for BigDecimals")
	@Override
	@Test
	public void testNumberAsBooleanLogical() {}

}
