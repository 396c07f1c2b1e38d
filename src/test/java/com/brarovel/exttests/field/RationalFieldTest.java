/*
 * Unit tests that run the shared expression tests from FieldTest with exact rational arithmetic
 * instead of doubles. setUp builds a field collection of rational and boolean fields, wraps it in
 * an operator table and gives both to a new Jep, so parsed numbers and operator results are
 * Rational values. The overrides of valueTest and myAssertEquals convert numeric expected values
 * to fractions before comparing them. Inherited tests that do not apply to rationals are replaced
 * by empty disabled methods. Two sweep tests call every registered function directly on a stack of
 * rational arguments and print what each one returns.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.functions.FieldAbs;
import com.brarovel.extensions.field.functions.FieldBinomial;
import com.brarovel.extensions.field.functions.FieldFactorial;
import com.brarovel.extensions.field.functions.FieldMod;
import com.brarovel.extensions.field.functions.FieldPower;
import com.brarovel.extensions.field.functions.FieldSignum;
import com.brarovel.extensions.field.functions.FieldSqrt;
import com.brarovel.extensions.field.functions.RationalFunctionTable;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalDivisionPrintRule;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.misc.MacroFunction;
import com.brarovel.jep.parser.ASTOpNode;

import java.util.Map;
import java.util.Stack;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

/**
 * Runs the inherited FieldTest suite against a rational-number Jep; the jep field used throughout
 * comes from the superclass and is rebuilt before each test.
 */
public class RationalFieldTest extends FieldTest {
	/**
	 * True unless the environment variable DO_NOT_PRINT_TESTS is set to any value; it gates the
	 * success printouts, while the failure printouts in the sweep tests run regardless.
	 */
	public static final boolean PRINT_RESULTS = 
			System.getenv("DO_NOT_PRINT_TESTS")==null;
	
	/**
	 * The field collection built in setUp, kept so the function sweeps can build field-based
	 * functions over the same rational and boolean fields the operators use.
	 */
	FieldI field;

	/**
	 * Builds the number factory and the fields first, because the operator table needs the
	 * collection and the Jep constructor needs both the factory and the table.
	 */
	@Override
	@BeforeEach
	public void setUp() {
		RationalNumberFactory rnf = new RationalNumberFactory();
		
		FieldCollection fieldCollection = new FieldCollection();
		fieldCollection.addField(new RationalField());
		fieldCollection.addField(new BooleanField());
		// Exposed as FieldI so the tests can pass it to the function constructors.
		field = fieldCollection;
		
		FieldOperatorTable fot = new FieldOperatorTable(fieldCollection);
		
		// Replaces the superclass's jep, so every test in the run evaluates with rational numbers.
		this.jep = new Jep(rnf, fot);
		
		jep.addStandardConstants();
		jep.setAllowAssignment(true);
		// Undeclared names such as x in testIf can then be assigned without first calling
		// addVariable.
		jep.setAllowUndeclared(true);
		jep.setImplicitMul(true);	
		
		// Both names map to FieldBinomial; the sweeps special-case these two names when building
		// the two-argument stack.
		jep.addFunction("binom", new FieldBinomial(fieldCollection));
		jep.addFunction("fbinom", new FieldBinomial(fieldCollection));
		
		// Registered so a division whose right operand is a rational constant prints with
		// brackets; testPrintRationalDiv checks this.
		jep.getPrintVisitor().addSpecialRule(jep.getOperatorTable().getDivide(),
				new RationalDivisionPrintRule());
	}
	
	/**
	 * Maps an expected value onto the rational field: numbers go through their double value, and
	 * anything else is parsed from its string as a double, which throws NumberFormatException for
	 * non-numeric text.
	 */
	@Override
	protected Object getNumber(Object n) {
		if(n instanceof Number) {
			return rationalValue(((Number) n).doubleValue());
		}
		return rationalValue(Double.valueOf(n.toString()));
	}
	
	/**
	 * Turns a double into a fraction by trying denominators 2, 3, 4 and so on until d*i lies
	 * within 1e-9 of an integer. For 0.75, i=2 gives 1.5 and i=3 gives 2.25, then i=4 gives
	 * 3.0, so the result is 3/4. For -0.5, i=2 gives -1.0, so the result is -1/2. The loop has no
	 * upper bound and ends only when such a multiple is found.
	 */
	Rational rationalValue(Number n) {
		double d = n.doubleValue();
		// Whole numbers skip the search: 3.0 equals its int value 3 and becomes 3/1, and 0.0
		// becomes 0 rather than starting the loop.
		if(d==n.intValue()) return Rational.valueOf(n.intValue());
		for(int i=2; ;i++) {
			double num = d*i;
			double flo = Math.rint(num);
			// The tolerance absorbs binary rounding: 0.1*10 may not come out exactly 1.0, but it
			// lies within 1e-9 of it.
			if(Math.abs(num-flo)<1e-9) {
				return Rational.valueOf((int)flo, i);
			}
		}
	}
	
	/**
	 * Numeric expectations such as the 2.0 in testIf are turned into Rational before delegating,
	 * so they are compared with the evaluator's rational results; other values are passed through
	 * unchanged.
	 */
	@Override
	protected void valueTest(String expStr, Object expVal) throws JepException {
		if(expVal instanceof Number) {//Then automatically make rational
			expVal = rationalValue((Number) expVal);
			super.valueTest(expStr, expVal);
		} else {
			super.valueTest(expStr, expVal);
		}
	}

	/**
	 * Applies the same conversion to expected values that reach the superclass comparison by this
	 * route.
	 */
	@Override
	protected void myAssertEquals(String msg, Object expected,
			Object value) throws EvaluationException {
		if(expected instanceof Number) {//Then automatically make rational
			expected = rationalValue((Number) expected);
			super.myAssertEquals(msg, expected, value);
		} else {
			super.myAssertEquals(msg, expected, value);
		}
	}
	
	/**
	 * These overrides replace inherited tests with empty bodies marked disabled, so JUnit reports
	 * them as skipped and does not run the superclass versions.
	 */
	@Override
	@Disabled("Complex tests not implemented for rationals")
	@Test
	public void testChangeVariableComplex() {}

	@Override
	@Disabled("String tests not implemented for rationals")
	@Test
	public void testStrings() {}
	
	@Override
	@Disabled("String tests not implemented for rationals")
	@Test
	public void testStringsFun() {}

	@Override
	@Disabled("Complex tests not implemented for rationals")
	@Test
	public void testComplex() {}
	
	@Override
	@Disabled("String tests not implemented for rationals")
	@Test
	public void testCaseString() {}
	
	
	/**
	 * Removes many of the standard functions from the Jep's table, installs field-based versions
	 * of abs, avg, binom, fact, mod, pow, signum, sqrt, sum, vsum, min and max, and then tries
	 * every remaining entry with 0 to 3 rational arguments, printing each result.
	 */
	@Test
	public void testAllFun() {
		Stack<Object> s = new Stack<>();
		FunctionTable ft = jep.getFunctionTable();
		
		ft.remove("sin");
		ft.remove("cos");
		ft.remove("tan");
		ft.remove("asin");
		ft.remove("acos");
		ft.remove("atan");
		ft.remove("atan2");
		ft.remove("sinh");
		ft.remove("cosh");
		ft.remove("tanh");
		ft.remove("asinh");
		ft.remove("acosh");
		ft.remove("atanh");
		ft.remove("sec");
		ft.remove("cosec");
		ft.remove("cot");
		ft.remove("lg");
		ft.remove("log");
		ft.remove("ln");
		ft.remove("exp");
		ft.remove("complex");
		ft.remove("polar");
		ft.remove("conj");
		ft.remove("cmod");
		ft.remove("arg");
		ft.remove("re");
		ft.remove("im");
		
		ft.remove("rand");		
		ft.remove("str");
		
		ft.remove("rint");
		ft.remove("ceil");
		ft.remove("floor");
		ft.remove("round");

		ft.addFunction("abs", new FieldAbs(field));
		ft.addFunction("avg", new Mean(field));
		ft.addFunction("binom", new FieldBinomial(field));
		ft.addFunction("fact", new FieldFactorial(field));
		ft.addFunction("mod", new FieldMod(field));
		ft.addFunction("pow", new FieldPower(field));
		ft.addFunction("signum", new FieldSignum(field));
		// The 10 is passed through to FieldSqrt unchanged.
		ft.addFunction("sqrt", new FieldSqrt(field,10));
		ft.addFunction("sum", new ElementSum(field));
		ft.addFunction("vsum", new ElementSum(field));
		ft.addFunction("min", new ElementMinMax(ElementMinMax.Type.MIN, field));
		ft.addFunction("max", new ElementMinMax(ElementMinMax.Type.MAX, field));

		
		if(PRINT_RESULTS) System.out.println(ft);
		
		// if is left out of the sweep below, so it is never called with these arguments.
		ft.remove("if");
		
		// Fixed arguments for every call: 22/7 as a non-integer and 5 as an integer.
		Rational x1 = new Rational(22,7);
		Rational x2 = new Rational(5);
		
		// A command is tried once for each arity from 0 to 3 that checkNumberOfParameters accepts,
		// so a variadic function such as sum may run four times.
		for(Map.Entry<String, PostfixMathCommandI> fn: ft.entrySet()) {
			PostfixMathCommandI cmd = fn.getValue();
			if(cmd.checkNumberOfParameters(0)) {
				cmd.setCurNumberOfParameters(0);
				// Cleared before each call so no value left by an earlier call becomes an extra
				// argument.
				s.clear();
				try {
					cmd.run(s);
					// A result that is not a Rational throws ClassCastException, and an empty
					// stack throws EmptyStackException; both are caught below and printed, so
					// these calls do not fail the test.
					Rational r = (Rational) s.pop();
					if(r==null) {
						if(PRINT_RESULTS) System.out.println(fn.getKey()+"() failed: "+r);
					} else {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"()="+r);
					}
				} catch (Exception e) {
					System.out.println(fn.getKey()+"() failed: "+e);
				}
			}
			if(cmd.checkNumberOfParameters(1)) {
				cmd.setCurNumberOfParameters(1);
				s.clear();
				s.push(x1);
				try {
					cmd.run(s);
					Rational r = (Rational) s.pop();
					if(r==null) {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7) failed: "+r);
					} else {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7)="+r);
					}
				} catch (Exception e) {
					System.out.println(fn.getKey()+"(22/7) failed: "+e);
				}
			}
			if(cmd.checkNumberOfParameters(2)) {
				cmd.setCurNumberOfParameters(2);
				s.clear();
				// The binomial functions get the integer 7 as their first argument instead of
				// 22/7, although the printed label still shows 22/7.
				if(fn.getKey().equals("fbinom")||fn.getKey().equals("binom"))
					s.push(new Rational(7));
				else 
					s.push(x1);
				s.push(x2);
				try {
					cmd.run(s);
					Rational r = (Rational) s.pop();
					if(r==null) {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7,5) failed: "+r);
					} else {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7,5)="+r);
					}
				} catch (Exception e) {
					System.out.println(fn.getKey()+"(22/7,5) failed: "+e);
				}
				
			}
			if(cmd.checkNumberOfParameters(3)) {
				cmd.setCurNumberOfParameters(3);
				s.clear();
				// Pushes 5, 5 and then 22/7, so 22/7 is on top of the stack when the command runs.
				s.push(x2);
				s.push(x2);
				s.push(x1);
				try {
					cmd.run(s);
					Rational r = (Rational) s.pop();
					if(r==null) {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7,5,5) failed: "+r);
					} else {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7,5,5)="+r);
					}
				} catch (Exception e) {
					System.out.println(fn.getKey()+"(22/7,5,5) failed: "+e);
				}
			}
		}
	}
	
	/**
	 * Runs the same arity sweep as testAllFun, but over a RationalFunctionTable built on the
	 * rational and boolean field collection.
	 */
	@Test
	public void testRationalFunctionTable() {
		printTestHeader("Testing all functions in rational function table...");
		FunctionTable rft = new RationalFunctionTable(field);
		// Installing the table as the Jep's function table happens before the sweep, so the
		// commands are attached to this Jep when they run.
		jep.setComponent(rft);
		Stack<Object> s = new Stack<>();
		
		if(PRINT_RESULTS) System.out.println(rft);
		
		// As in testAllFun, if is left out of the sweep.
		rft.remove("if");
		
		Rational x1 = new Rational(22,7);
		Rational x2 = new Rational(5);
		
		for(Map.Entry<String, PostfixMathCommandI> fn: rft.entrySet()) {
			PostfixMathCommandI cmd = fn.getValue();
			if(cmd.checkNumberOfParameters(0)) {
				cmd.setCurNumberOfParameters(0);
				s.clear();
				try {
					cmd.run(s);
					Rational r = (Rational) s.pop();
					if(r==null) {
						if(PRINT_RESULTS) System.out.println(fn.getKey()+"() failed: "+r);
					} else {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"()="+r);
					}
				} catch (Exception e) {
					System.out.println(fn.getKey()+"() failed: "+e);
				}
			}
			if(cmd.checkNumberOfParameters(1)) {
				cmd.setCurNumberOfParameters(1);
				s.clear();
				s.push(x1);
				try {
					cmd.run(s);
					Rational r = (Rational) s.pop();
					if(r==null) {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7) failed: "+r);
					} else {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7)="+r);
					}
				} catch (Exception e) {
					System.out.println(fn.getKey()+"(22/7) failed: "+e);
				}
			}
			if(cmd.checkNumberOfParameters(2)) {
				cmd.setCurNumberOfParameters(2);
				s.clear();
				// The binomial entries receive 7 and 5 rather than 22/7 and 5.
				if(fn.getKey().equals("fbinom")||fn.getKey().equals("binom"))
					s.push(new Rational(7));
				else 
					s.push(x1);
				s.push(x2);
				try {
					cmd.run(s);
					Rational r = (Rational) s.pop();
					if(r==null) {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7,5) failed: "+r);
					} else {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7,5)="+r);
					}
				} catch (Exception e) {
					System.out.println(fn.getKey()+"(22/7,5) failed: "+e);
				}
				
			}
			if(cmd.checkNumberOfParameters(3)) {
				cmd.setCurNumberOfParameters(3);
				s.clear();
				s.push(x2);
				s.push(x2);
				s.push(x1);
				try {
					cmd.run(s);
					Rational r = (Rational) s.pop();
					if(r==null) {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7,5,5) failed: "+r);
					} else {
						if(PRINT_RESULTS)System.out.println(fn.getKey()+"(22/7,5,5)="+r);
					}
				} catch (Exception e) {
					System.out.println(fn.getKey()+"(22/7,5,5) failed: "+e);
				}
			}
		}
	}
	
	@Override
	@Disabled("NaN tests not implemented for rationals")
	@Test
	public void testNaN() {}

	@Override
	@Disabled("Special function tests not implemented for rationals, check")
	@Test
	public void testSpecialFunctions() {}
	
	@Override
	@Disabled("Formats tests not implemented for rationals")
	@Test
	public void testFormat() {}
	
	@Override
	@Disabled("Switch tests not implemented for rationals")
	@Test
	public void testSwitch() {}
	
	@Override
	@Disabled("Number tests not implemented for rationals, check")
	@Test
	public void testNumbers() {}
	
	@Override
	@Disabled("Function tests not implemented for rationals, check")
	@Test
	public void testFunction() {}
	
	@Override
	@Disabled("MacroFunction tests not implemented for rationals, check")
	@Test
	public void testMacroFunction() {}
	
	/**
	 * Defines fact as a recursive macro; the second check shows that the macro's parameter x does
	 * not overwrite a global variable of the same name.
	 */
	@Override
	@Test
	public void testRecursiveMacroFunction() throws Exception {
		printTestHeader("Testing MacroFunctions...");
		MacroFunction fact = new MacroFunction("fact", new String[]{"x"}, "if(x>1,x*fact(x-1),1)");
		jep.addFunction("fact", fact);
		// The macro is initialised after it is registered, so the call to fact inside its own body
		// can be resolved.
		fact.init(jep);
		valueTest("fact(5)", new Rational(120));
		// A global x is set to 4 before fact(5) runs; the macro's own x goes through the values 5
		// down to 1.
		jep.addVariable("x", new Rational(4));
		valueTest("fact(5)", new Rational(120));
		// Confirms the global x is still 4 after the recursive calls.
		Assertions.assertEquals(new Rational(4),jep.getVariableValue("x"));
		// Traced: x is 4, so fact(x+1) is fact(5) = 120, and 4 + 120 = 124.
		valueTest("x+fact(x+1)", new Rational(124));
	}
	
	@Override
	@Disabled("Case tests not implemented for rationals")
	@Test
	public void testCaseNull() {}
	
	@Disabled("Evaluate tests not implemented for rationals as expects doubles")
	@Test
	@Override
	public void testEvaluate() {}
	
	/**
	 * -1^2 giving -1 shows that power binds tighter than unary minus, as -(1^2); 2^-3 gives the
	 * exact fraction 1/8 rather than 0.125.
	 */
	@Override
	@Test
	public void testUminusPower() throws Exception {
		printTestHeader("Testing precedence of unitary minus and power...");
		valueTest("-1^2",new Rational(-1));
		valueTest("2^-3",new Rational(1,8));
	}
	
	@Disabled("Logical tests not implemented for rationals, check")
	@Test
	@Override
	public void testLazyLogicalBug() {}

	@Override
	@Disabled("Logical tests not implemented for rationals, check")
	@Test
	public void testLazyLogical() {}
	
	@Disabled("Logical tests not implemented for rationals, check")
	@Test
	@Override
	public void testNumberAsBooleanLogical() {}
	
	@Override
	@Disabled("NumParam tests not implemented for rationals")
	@Test	
	public void testNumParam() {}
	
	@Override
	@Disabled("Logarithm tests not implemented for rationals")
	@Test
	public void testLogarithm() {}
	
	
	/**
	 * The double expectations here are turned into rationals by the valueTest override; x is
	 * created by assignment because setUp allows undeclared names.
	 */
	@Override
	@Test
	public void testIf() throws Exception {
		printTestHeader("Testing if statement");
		// The condition 0>=0 is true, so the result is the second argument, 2.
		valueTest("if(0>=0,2,3,4)",2.0);
		valueTest("x=3",3.0);
		valueTest("if(x==3,1,-1)",1.0);
		valueTest("if(x!=3,1,-1)",-1.0);
		valueTest("if(x>=3,1,-1)",1.0);
		valueTest("if(x>3,1,-1)",-1.0);
		valueTest("if(x<=3,1,-1)",1.0);
		valueTest("if(x<3,1,-1)",-1.0);
	}
	
	/**
	 * Builds x/(3/5) straight from the node factory, so the rational 3/5 is a single constant node
	 * and not a parsed division.
	 */
	@Test
	public void testPrintRationalDiv() throws Exception {
		printTestHeader("Testing printing of division by rational");
		NodeFactory nf = jep.getNodeFactory();
		ASTOpNode n = nf.buildOperatorNode(jep.getOperatorTable().getDivide(), 
				nf.buildVariableNode("x"), 
				nf.buildConstantNode(new Rational(3,5)));
		// Without the special print rule the constant's own text would follow the slash
		// unbracketed and read as x/3/5.
		Assertions.assertEquals("x/(3/5)",jep.toString(n));
	}
}
