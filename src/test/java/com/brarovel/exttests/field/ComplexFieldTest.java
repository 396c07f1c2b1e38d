/*
 * Runs the shared expression tests inherited from FieldTest against a Jep instance whose numbers
 * are Complex values. setUp builds a FieldCollection holding a complex field, a boolean field and
 * a number-to-complex decorator, wraps it in an operator table, and gives Jep a
 * ComplexNumberFactory so parsed literals become Complex. The comparison helpers turn expected
 * numbers into Complex before comparing, and tests that need ordering, strings or logic are
 * disabled. testAllFun and the two nested classes call each function of a table directly through
 * its stack interface with pi and e, printing results instead of asserting. The nested classes
 * swap in a ComplexFunctionTable built with false or true and check re, im, abs, arg, complex and
 * polar, which return Double values with false and Complex values with true.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.functions.ComplexFunctionTable;
import com.brarovel.extensions.field.functions.FieldBinomial;
import com.brarovel.extensions.field.functions.FieldPower;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexField;
import com.brarovel.extensions.field.implementations.ComplexNumberFactory;
import com.brarovel.extensions.field.implementations.NumberToComplexDecorator;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

import java.io.IOException;
import java.util.Map;
import java.util.Stack;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

public class ComplexFieldTest extends FieldTest {

  /**
   * True unless the environment variable DO_NOT_PRINT_TESTS is set to any value, even an empty
   * one; it only gates success output, since failure messages are printed regardless.
   */
  public static final boolean PRINT_RESULTS = (System.getenv("DO_NOT_PRINT_TESTS") == null);

  /**
   * Holds the whole FieldCollection, not the bare ComplexField; testAllFun wraps it in FieldPower
   * and both nested setUp methods pass it to ComplexFunctionTable.
   */
  FieldI field;

  @Override
  @BeforeEach
  public void setUp() {
    ComplexNumberFactory pf = new ComplexNumberFactory();
    FieldCollection col = new FieldCollection();
    // Kept in its own variable because fbinom is built on this plain ComplexField rather than on
    // the collection.
    ComplexField fieldDC = new ComplexField();
    field = col;
    // Fields are added in this order: plain complex, boolean, then the decorated complex field.
    col.addField(fieldDC);
    col.addField(new BooleanField());
    col.addField(new NumberToComplexDecorator(new ComplexField()));
    FieldOperatorTable ot = new FieldOperatorTable(col);
    // The factory makes every parsed literal a Complex, and the operator table sends operators
    // through the field collection.
    jep = new Jep(pf, ot);
    // Assignment is needed for expressions such as "z=3+2i" and "x=3", undeclared variables for z
    // and w, and implicit multiplication for "2 i" and "10+10 i".
    jep.setAllowAssignment(true);
    jep.setAllowUndeclared(true);
    jep.setImplicitMul(true);
    jep.addFunction("fbinom", new FieldBinomial(fieldDC));
  }

  @Override
  protected Object getNumber(Object val) {
    // Any Number becomes a purely real Complex through doubleValue; any other object is parsed
    // from its toString, so "2.5" gives Complex(2.5) and a non-numeric string throws
    // NumberFormatException.
    if (val instanceof Number) {
      Number nval = (Number) val;
      return new Complex(nval.doubleValue());
    } else {
      return new Complex(Double.valueOf(val.toString()));
    }
  }

  @Override
  public void myAssertEquals(String msg, Object exp, Object act) throws EvaluationException {
    // Converting a numeric expectation first lets an expected 3 match an actual Complex(3, 0).
    if (exp instanceof Number) {
      Number nval = (Number) exp;
      exp = new Complex(nval.doubleValue());
    }
    if (exp instanceof Complex && act instanceof Complex) {
      Complex dexp = (Complex) exp;
      Complex dact = (Complex) act;
      // The failure message is printed before Assertions.fail so it also shows in console output.
      if (!dexp.eq(dact)) {
        System.out.println("Error: '" + msg + "' is '" + act + "' should be '" + exp + "'");
        Assertions.fail("Error: '" + msg + "' is '" + act + "' should be '" + exp + "'");
      }
      if (PRINT_RESULTS) {
        System.out.println("Success: value of \"" + msg + "\" is " + act);
      }
    } else {
      // Reached whenever either side is not Complex, for example a Boolean result, so the parent's
      // comparison handles it.
      super.myAssertEquals(msg, exp, act);
    }
  }


  @Override
  protected void valueTest(String express, double expected, double tol) throws Exception {
    // The expected double becomes a real Complex and is compared with the result using the
    // tolerance form of Complex.equals.
    Complex expectedC = new Complex(expected);
    Object act = calcValue(express);
    if (act instanceof Complex) {
      Complex actC = (Complex) act;
      if (expectedC.equals(actC, tol)) {
        if (PRINT_RESULTS) {
          System.out.println("Success value of \"" + express + "\" is " + act);
        }
      } else {
        System.out.println("Error value of \"" + express + "\" is " + act + " should be " + expected);
        // Only reached after the tolerance check failed; assertEquals is used to report the
        // expected and actual values.
        Assertions.assertEquals(expectedC, act, express);
      }
    } else {
      // A result that is not Complex at all, such as a Boolean, fails immediately without any
      // tolerance check.
      System.out.println("Error value of \"" + express + "\" is " + act + " should be " + expected);
      Assertions.fail("<" + express + "> expected: <" + expected + "> but was <" + act + ">");
    }
  }

  @Override
  protected void myAssertNaN(String msg, Object exp) {
    if (exp instanceof Complex) {
      // Complex results are checked with isNaN; anything else goes to the parent check.
      Assertions.assertTrue(((Complex) exp).isNaN());
    } else {
      super.myAssertNaN(msg, exp);
    }
  }

  //////////////////////////////////////////
  // Methods and method overridess, to be disabled or reset
  //////////////////////////////////////////

  // No notion of comparison for complex values
  @Override
  @Disabled("Null test as no notion of comparison for complex")
  @Test
  public void testFieldBinomial() {
    // Nothing
  }

  // No notion of comparison for complex values
  @Override
  @Disabled("Null test as no notion of comparison for complex")
  @Test
  public void testBinom() {
    // Nothing
  }


  // Strings are not supported in ComplexField
  @Override
  @Disabled("String test not relevant complexField")
  @Test
  public void testCaseString() {
    //Nothing
  }

  @Override
  @Test
  public void testNaN() throws Exception {
    printTestHeader("Testing for NaN");
    double i = 1;
    double j = 0;

    // In Java doubles 1/0 is positive infinity, so this prints "1/0<2 is false"; nothing is
    // asserted here.
    if (i / j < 2) {
      if (PRINT_RESULTS) {
        System.out.println("1/0<2 is true");
      }
    } else if (PRINT_RESULTS) {
      System.out.println("1/0<2 is false");
    }

    // x is given a Double NaN, and each function applied to it is expected to yield NaN.
    jep.addVariable("x", Double.NaN);

    valueTestNaN("ln(x)");
    valueTestNaN("log(x)");
    valueTestNaN("sin(x)");
    valueTestNaN("x+x");

    // NaN never equals itself, so x!=x is true and x==x is false.
    valueTest("x!=x", myTrue);
    valueTest("x==x", myFalse);

    jep.addVariable("y", Double.NaN);

    if (PRINT_RESULTS) {
      System.out.println("Set y to Double(NaN)");
    }

    valueTestNaN("x+5");
    valueTestNaN("y");

    // Every comparison with NaN on either side is false, including y==y and x==0/0.
    valueTest("x == x+5", myFalse);

    valueTest("x == 0/0", myFalse);
    valueTest("x == x", myFalse);
    valueTest("x == 0 * x", myFalse);
    valueTest("x == 5", myFalse);
    valueTest("x == y", myFalse);
    valueTest("y == y", myFalse);

    if (PRINT_RESULTS) {
      System.out.println("Set x to Double(5)");
    }

    // Once x is 5, x==x is true again while x==x+5 is still false.
    jep.addVariable("x", 5.);

    valueTest("x == x+5", myFalse);
    valueTest("x == x", myTrue);
  }

  // Test complex
  @Override
  @Test
  public void testComplex() throws Exception {
    printTestHeader("Testing complex values");

    // Tolerance used for both the real and imaginary parts in the checks below.
    double tol = 1e-8;
    // With z=3+2i: z*z = 9+12i-4 = 5+12i, minus z gives 2+10i; z^3 = (5+12i)(3+2i) = -9+46i;
    // (2+10i)/(3+2i) = (26+26i)/13 = 2+2i.
    complexValueTest("z=3+2i", new Complex(3, 2), tol);
    complexValueTest("z*z-z", new Complex(2, 10), tol);
    complexValueTest("z^3", new Complex(-9, 46), tol);
    complexValueTest("(z*z-z)/z", new Complex(2, 2), tol);

    complexValueTest("w=2 i", new Complex(0, 2), tol);

    // This expects an imaginary part of -pi; log(-100) follows from it as a base-10 log, giving 2
    // and -pi/ln(10) ≈ -1.36438.
    complexValueTest("ln(-1)", new Complex(0, -Math.PI), tol);
    complexValueTest("log(-100)", new Complex(2, -1.36437635380), tol);
    complexValueTest("log(-100)", new Complex(2, -1.36437635380), tol);
    // |10+10i| = 10·sqrt(2) gives real part 1+log10(sqrt(2)) ≈ 1.15051, and arg pi/4 divided by
    // ln(10) gives ≈ 0.34109.
    complexValueTest("log(10+10 i)", new Complex(1.150514997831990429, 0.3410940884604603), tol);
    // sqrt(-1), pow(-1,0.5) and exp(pi·i/2) = cos(pi/2)+i·sin(pi/2) should all give i, and
    // conj(3+2i) gives 3-2i.
    complexValueTest("sqrt(-1)", new Complex(0, 1), tol);
    complexValueTest("pow(-1,0.5)", new Complex(0, 1), tol);
    complexValueTest("conj(z)", new Complex(3, -2), tol);
    complexValueTest("exp(pi*i/2)", new Complex(0, 1), tol);
  }

  //Logical operations not relevant for complex values
  @Override
  @Disabled("Logical tests not  relevant for complexField")
  @Test
  public void test_not_X_Y() {
    //nothing
  }

  @Override
  @Test
  public void testIf() throws Exception {
    printTestHeader("Testing if statement");
    // The three-argument if picks its second argument for a positive condition and its third for
    // zero or negative. The four-argument form picks its third argument for -1 and its fourth for
    // 0.
    valueTest("if(1,2,3)", Double.valueOf(2.0));
    valueTest("if(-1,2,3)", Double.valueOf(3.0));
    valueTest("if(0,2,3)", Double.valueOf(3.0));
    valueTest("if(1,2,3,4)", Double.valueOf(2.0));
    valueTest("if(-1,2,3,4)", Double.valueOf(3.0));
    valueTest("if(0,2,3,4)", Double.valueOf(4.0));

    // The assignment evaluates to the assigned value, and x stays 3 for the two comparisons that
    // follow.
    valueTest("x=3", Double.valueOf(3.0));
    valueTest("if(x==3,1,-1)", Double.valueOf(1.0));
    valueTest("if(x!=3,1,-1)", Double.valueOf(-1.0));
  }

  @Override
  @Disabled("Logical tests not  relevant for complexField")
  @Test
  public void testLogical() {
    //nothing
  }

  @Override
  @Disabled("Logical tests not  relevant for complexField")
  public void testNumberAsBooleanLogical() {
    //nothing
  }

  @Override
  @Disabled("Null tests not  relevant for complexField")
  @Test
  public void testCaseNull() {
  }

  @Override
  @Disabled("Logarithm tests require explicit test for double values")
  @Test
  public void testLogarithm() {
  }

  @Override
  @Disabled("Requires comparison")
  @Test
  public void testRecursiveMacroFunction() {
    //nothing
  }

  //////////////////////////////////////////
  // Additional tests
  //////////////////////////////////////////

  @Override
  @Test
  public void testEvaluate() throws Exception {
    printTestHeader("Testing evaluation results...");

    // Parsing alone fixes the type: the literal goes through ComplexNumberFactory, so evaluation
    // gives Complex(2.1345), not a Double.
    Node n = jep.parse("2.1345");
    Object o = jep.evaluate(n);

    Assertions.assertTrue(o instanceof Complex);
    Assertions.assertEquals(o, new Complex(2.1345));
  }

  //Need to override this test as (e.g.) ComplexField has different formatting
  @Override
  @Disabled("Formats different for ComplexFields")
  @Test
  public void testFormat() {
    //nothing
  }

  @Override
  @Disabled("Logical operations not relevant for complex values")
  @Test
  public void testLazyLogicalBug() {
  }

  @Override
  @Disabled("Logical operations not relevant for complex values")
  @Test
  public void testLazyLogical() {
  }

  @Override
  @Disabled("Comparison operations not relevant for complex values")
  @Test
  public void testSwitch() {
    //nothing
  }

  //Strings are not supported in ComplexField
  @Override
  @Disabled("String test not relevant for complex values")
  @Test
  public void testStringsFun() {
    //nothing
  }

  //Strings are not supported in ComplexField
  @Override
  @Disabled("String test not relevant for complex values")
  @Test
  public void testStrings() {
    //nothing
  }

  //Test requires explicit comparison of double values
  @Override
  @Disabled("Test requires explicit comparison of double values")
  @Test
  public void testFunction() {

  }

  @Override
  @Disabled("Special functions use double values, might need to rework")
  @Test
  public void testSpecialFunctions() {

  }

  //////////////////////////////////////////
  // Additional tests
  //////////////////////////////////////////
  @Test
  @SuppressWarnings("unchecked")
  public void testAllFun() {
    printTestHeader("Testing all functions...");

    @SuppressWarnings("rawtypes")
    Stack s = new Stack();
    // Entries removed here are skipped by the loop below, and the removal changes the table of
    // this test's Jep instance.
    FunctionTable ft = jep.getFunctionTable();
    ft.remove("fact");
    ft.remove("rint");

    ft.remove("floor");
    ft.remove("signum");
    ft.remove("ceil");
    ft.remove("round");
    ft.remove("mod");
    ft.remove("min");
    ft.remove("max");
    ft.remove("complex");
    ft.remove("polar");

    ft.remove("fbinom");
    ft.remove("binom");
    ft.remove("atan2");
    ft.remove("rand");
    ft.remove("cmod");
    ft.remove("arg");
    ft.remove("im");
    ft.remove("str");
    ft.remove("re");
    ft.remove("abs");

    // Replaces pow with a FieldPower over the field collection, so pow is run through the fields
    // during the loop.
    ft.addFunction("pow", new FieldPower(field));

    ft.remove("if");

    // For each function, each argument count from 0 to 3 that checkNumberOfParameters accepts is
    // tried. Results are only printed, and any exception, including a ClassCastException from a
    // non-Complex result, is caught and printed, so this test passes unless something outside the
    // try blocks throws.
    for (Map.Entry<String, PostfixMathCommandI> e : ft.entrySet()) {
      PostfixMathCommandI cmd = e.getValue();

      Complex pi = new Complex(Math.PI);
      Complex me = new Complex(Math.E);

      if (cmd.checkNumberOfParameters(0)) {
        // Tells the command how many arguments to take from the stack before run is called.
        cmd.setCurNumberOfParameters(0);
        // Clearing first keeps arguments or results left over from an earlier failed call from
        // being read.
        s.clear();
        try {
          cmd.run(s);
          Complex res = (Complex) s.pop();
          if (PRINT_RESULTS) {
            System.out.println(e.getKey() + "(pi)=" + res);
          }
        } catch (Exception ex) {
          System.out.println(e.getKey() + "() failed:" + ex);
        }
      }

      if (cmd.checkNumberOfParameters(1)) {
        cmd.setCurNumberOfParameters(1);
        s.clear();
        s.push(pi);
        try {
          cmd.run(s);
          Complex res = (Complex) s.pop();
          if (PRINT_RESULTS) {
            System.out.println(e.getKey() + "(pi)=" + res);
          }
        } catch (Exception ex) {
          System.out.println(e.getKey() + "(pi) failed:" + ex);
        }
      }
      if (cmd.checkNumberOfParameters(2)) {
        cmd.setCurNumberOfParameters(2);
        s.clear();
        // e is pushed before pi, so pi sits on top of the stack when the command runs.
        s.push(me);
        s.push(pi);
        try {
          cmd.run(s);
          Complex res = (Complex) s.pop();
          if (PRINT_RESULTS) {
            System.out.println(e.getKey() + "(pi,e)=" + res);
          }
        } catch (Exception ex) {
          System.out.println(e.getKey() + "(pi,e) failed:" + ex);
        }
      }

      if (cmd.checkNumberOfParameters(3)) {
        cmd.setCurNumberOfParameters(3);
        s.clear();
        // For three arguments, two copies of e go below pi, which again ends up on top.
        s.push(me);
        s.push(me);
        s.push(pi);
        try {
          cmd.run(s);
          Complex res = (Complex) s.pop();
          if (PRINT_RESULTS) {
            System.out.println(e.getKey() + "(pi,e,e)=" + res);
          }
        } catch (Exception ex) {
          System.out.println(e.getKey() + "(pi,e,e) failed:" + ex);
        }
      }
    }
  }

  /**
   * JUnit runs the outer setUp before this class's setUp, so jep and field already exist when the
   * function table is replaced.
   */
  @Nested
  public class MixedComplexFunctionTableTest {

    private FunctionTable funTab;

    @BeforeEach
    public void setUp() {
      // With false, re, im, abs and arg return Double values, as testMixedFunctions checks.
      funTab = new ComplexFunctionTable(false, field);
      jep.setComponent(funTab);
    }

    // TEST ALL FUNCTIONS HAVE DESCRIPTIONS:START
    @Tag("function_descriptions")
    @Test
    @SuppressWarnings("unused")
    protected void testAllFunctionsHaveDescriptionsMixed() throws IOException {
      boolean missing = false;

      // Registers the extension message bundle so getDescription can find text for the extension
      // functions.
      JepMessages.addBundle("com.brarovel.extensions.messages");
      // Builds a new table and installs it over the one set in setUp, so the descriptions checked
      // come from a freshly built table.
      ComplexFunctionTable dft = new ComplexFunctionTable(false, field);
      jep.setComponent(dft);

      if (PRINT_RESULTS) {
        System.out.println(jep.getFunctionTable().getClass().getName());
      }
      for (Map.Entry<String, PostfixMathCommandI> f : jep.getFunctionTable().entrySet()) {
        String descr = f.getValue().getDescription();
        // A description that still contains the package name is counted as missing. The loop goes
        // on through all entries, so every gap is printed before the single failure.
        if (descr.contains("com.brarovel")) {
          missing = true;
          System.out.println(f.getKey() + "\t" + descr);
          continue;
        }
        if (PRINT_RESULTS) {
          System.out.println(f.getKey() + "\t" + descr);
        }
      }
      if (missing) {
        Assertions.fail("Some functions have no description");
      }
    }
    // TEST ALL FUNCTIONS HAVE DESCRIPTIONS:END

    @Test
    public void testMixedFunctions() throws JepException {
      // re, im
      Node n = jep.parse("re(3+4i)");
      // Real part of 3+4i is returned as the Double 3.0, not as a Complex.
      Object o = jep.evaluate(n);
      Assertions.assertEquals(3.0, o);

      // im
      n = jep.parse("im(3+4i)");
      o = jep.evaluate(n);
      Assertions.assertEquals(4.0, o);

      // abs
      n = jep.parse("abs(3+4i)");
      // abs gives sqrt(3²+4²) = 5, again as a Double.
      o = jep.evaluate(n);
      Assertions.assertEquals(5.0, o);

      // arg
      n = jep.parse("arg(1+i)");
      // arg(1+i) is atan(1) = pi/4, checked within 1e-9.
      Assertions.assertEquals(Math.PI / 4.0, ((Double) jep.evaluate(n)).doubleValue(), 1e-9);

      // complex
      n = jep.parse("complex(4,3)");
      o = jep.evaluate(n);
      Assertions.assertEquals(new Complex(4.0, 3.0), o);

      // polar
      n = jep.parse("polar(1,pi/4)");
      // polar(1, pi/4) gives cos(pi/4) + i·sin(pi/4), so both parts are 1/sqrt(2), checked within
      // a tolerance.
      o = jep.evaluate(n);
      Assertions.assertTrue((new Complex(1.0 / Math.sqrt(2), 1.0 / Math.sqrt(2))).equals((Complex) o, 1e-9));
    }

    @Test
    public void testComplexFunctionTable() {
      printTestHeader("Testing all functions in complex function table...");
      // Removing "if" from funTab also removes it from jep, since funTab is the table installed in
      // setUp.
      funTab.remove("if");

      @SuppressWarnings({ "unchecked", "rawtypes" })
      Stack s = new Stack();
      // Same stack-driven pass as testAllFun, but over the mixed table with no other removals or
      // replacements. Results are printed and failures caught and printed.
      for (Map.Entry<String, PostfixMathCommandI> e : funTab.entrySet()) {
        PostfixMathCommandI cmd = e.getValue();

        Complex pi = new Complex(Math.PI);
        Complex me = new Complex(Math.E);

        if (cmd.checkNumberOfParameters(0)) {
          cmd.setCurNumberOfParameters(0);
          s.clear();
          try {
            cmd.run(s);
            Complex res = (Complex) s.pop();
            if (PRINT_RESULTS) {
              System.out.println(e.getKey() + "(pi)=" + res);
            }
          } catch (Exception ex) {
            System.out.println(e.getKey() + "() failed:" + ex);
          }
        }

        if (cmd.checkNumberOfParameters(1)) {
          cmd.setCurNumberOfParameters(1);
          s.clear();
          s.push(pi);
          try {
            cmd.run(s);
            Complex res = (Complex) s.pop();
            if (PRINT_RESULTS) {
              System.out.println(e.getKey() + "(pi)=" + res);
            }
          } catch (Exception ex) {
            System.out.println(e.getKey() + "(pi) failed:" + ex);
          }
        }
        if (cmd.checkNumberOfParameters(2)) {
          cmd.setCurNumberOfParameters(2);
          s.clear();
          s.push(me);
          s.push(pi);
          try {
            cmd.run(s);
            Complex res = (Complex) s.pop();
            if (PRINT_RESULTS) {
              System.out.println(e.getKey() + "(pi,e)=" + res);
            }
          } catch (Exception ex) {
            System.out.println(e.getKey() + "(pi,e) failed:" + ex);
          }
        }

        if (cmd.checkNumberOfParameters(3)) {
          cmd.setCurNumberOfParameters(3);
          s.clear();
          s.push(me);
          s.push(me);
          s.push(pi);
          try {
            cmd.run(s);
            Complex res = (Complex) s.pop();
            if (PRINT_RESULTS) {
              System.out.println(e.getKey() + "(pi,e,e)=" + res);
            }
          } catch (Exception ex) {
            System.out.println(e.getKey() + "(pi,e,e) failed:" + ex);
          }
        }
      }
    }
  }

  @Nested
  public class PureComplexFunctionTableTest {
    private FunctionTable funTab;

    @BeforeEach
    public void setUp() {
      // With true, the same functions return Complex values, as testPureFunctions checks.
      funTab = new ComplexFunctionTable(true, field);
      jep.setComponent(funTab);
    }

    @Test
    public void testComplexFunctionTable() {
      printTestHeader("Testing all functions in complex function table...");
      // Only "if" is removed from the pure table before the loop.
      funTab.remove("if");

      @SuppressWarnings({ "unchecked", "rawtypes" })
      Stack s = new Stack();
      // Each accepted argument count from 0 to 3 is run with pi on top of the stack. Output is
      // printed only, so failures do not fail the test.
      for (Map.Entry<String, PostfixMathCommandI> e : funTab.entrySet()) {
        PostfixMathCommandI cmd = e.getValue();

        Complex pi = new Complex(Math.PI);
        Complex me = new Complex(Math.E);

        if (cmd.checkNumberOfParameters(0)) {
          cmd.setCurNumberOfParameters(0);
          s.clear();
          try {
            cmd.run(s);
            Complex res = (Complex) s.pop();
            if (PRINT_RESULTS) {
              System.out.println(e.getKey() + "(pi)=" + res);
            }
          } catch (Exception ex) {
            System.out.println(e.getKey() + "() failed:" + ex);
          }
        }

        if (cmd.checkNumberOfParameters(1)) {
          cmd.setCurNumberOfParameters(1);
          s.clear();
          s.push(pi);
          try {
            cmd.run(s);
            Complex res = (Complex) s.pop();
            if (PRINT_RESULTS) {
              System.out.println(e.getKey() + "(pi)=" + res);
            }
          } catch (Exception ex) {
            System.out.println(e.getKey() + "(pi) failed:" + ex);
          }
        }
        if (cmd.checkNumberOfParameters(2)) {
          cmd.setCurNumberOfParameters(2);
          s.clear();
          s.push(me);
          s.push(pi);
          try {
            cmd.run(s);
            Complex res = (Complex) s.pop();
            if (PRINT_RESULTS) {
              System.out.println(e.getKey() + "(pi,e)=" + res);
            }
          } catch (Exception ex) {
            System.out.println(e.getKey() + "(pi,e) failed:" + ex);
          }
        }

        if (cmd.checkNumberOfParameters(3)) {
          cmd.setCurNumberOfParameters(3);
          s.clear();
          s.push(me);
          s.push(me);
          s.push(pi);
          try {
            cmd.run(s);
            Complex res = (Complex) s.pop();
            if (PRINT_RESULTS) {
              System.out.println(e.getKey() + "(pi,e,e)=" + res);
            }
          } catch (Exception ex) {
            System.out.println(e.getKey() + "(pi,e,e) failed:" + ex);
          }
        }
      }
    }

    // TEST ALL FUNCTIONS HAVE DESCRIPTIONS:START
    @Tag("function_descriptions")
    @Test
    @SuppressWarnings("unused")
    protected void testAllFunctionsHaveDescriptionsPure() throws IOException {
      boolean missing = false;

      // Unlike the mixed variant, no new table is built here; the check runs over the table
      // installed by this class's setUp.
      JepMessages.addBundle("com.brarovel.extensions.messages");

      if (PRINT_RESULTS) {
        System.out.println(jep.getFunctionTable().getClass().getName());
      }
      for (Map.Entry<String, PostfixMathCommandI> f : jep.getFunctionTable().entrySet()) {
        String descr = f.getValue().getDescription();
        // Missing descriptions are collected the same way: printed as found, then one failure at
        // the end.
        if (descr.contains("com.brarovel")) {
          missing = true;
          System.out.println(f.getKey() + "\t" + descr);
          continue;
        }
        if (PRINT_RESULTS) {
          System.out.println(f.getKey() + "\t" + descr);
        }
      }
      if (missing) {
        Assertions.fail("Some functions have no description");
      }
    }
    // TEST ALL FUNCTIONS HAVE DESCRIPTIONS:END

    @Test
    public void testPureFunctions() throws JepException {
      // re, im
      Node n = jep.parse("re(3+4i)");
      // In the pure table re, im and abs yield real Complex values: 3, 4 and sqrt(9+16) = 5.
      Object o = jep.evaluate(n);
      Assertions.assertEquals(new Complex(3.0), o);
      
      // im
      n = jep.parse("im(3+4i)");
      o = jep.evaluate(n);
      Assertions.assertEquals(new Complex(4.0), o);
      
      // abs
      n = jep.parse("abs(3+4i)");
      o = jep.evaluate(n);
      Assertions.assertEquals(new Complex(5.0), o);
      
      // arg
      n = jep.parse("arg(1+i)");
      o = jep.evaluate(n);
      // arg(1+i) is pi/4, compared as a Complex within 1e-9.
      Assertions.assertTrue( (new Complex(Math.PI/4.0)).equals((Complex) o,1e-9) );
      
      // complex
      n = jep.parse("complex(4,3)");
      o = jep.evaluate(n);
      Assertions.assertEquals(new Complex(4.0,3.0),o);

      // polar
      n = jep.parse("polar(1,pi/4)");
      // polar(1, pi/4) gives (1/sqrt(2), 1/sqrt(2)), the same as in the mixed table, since complex
      // and polar return Complex in both.
      o = jep.evaluate(n);
      Assertions.assertTrue( (new Complex(1.0/Math.sqrt(2), 1.0/Math.sqrt(2))).equals((Complex) o,1e-9) );
    }
  }
}
