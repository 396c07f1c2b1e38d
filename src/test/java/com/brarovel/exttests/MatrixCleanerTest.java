/*
 * Runs the inherited expression-cleaning checks against a Jep built over the double matrix field,
 * overriding the cases whose expected output differs. setUp builds the Jep from
 * DoubleMatrixComponents and turns on assignment, undeclared variables and implicit
 * multiplication. It then installs a FieldTreeUtils over the matrix field and a new
 * ExpressionCleaner. Each check pairs an input string with the cleaned form it expects. Because
 * the field holds doubles, integer literals come back printed as 3.0 and so on.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.extensions.xjep.FieldTreeUtils;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

public class MatrixCleanerTest extends CleanerTest {

  @Override
  @BeforeEach
  public void setUp() {
    DoubleMatrixComponents doubleMatrixExtensions = new DoubleMatrixComponents();

    jep = new Jep(doubleMatrixExtensions);

    FieldTreeUtils td = new FieldTreeUtils(doubleMatrixExtensions.getMatrixField());

    jep.setAllowAssignment(true);
    jep.setAllowUndeclared(true);
    jep.setImplicitMul(true);

    sv = new ExpressionCleaner();
    // The tree utilities and cleaner go in after the flags are set. jep and sv are inherited
    // fields that this BeforeEach method replaces before every test.
    jep.setComponents(td, sv);
  }

  @Override
  @Test
  public void testMigrate() throws IllegalArgumentException, JepException {
    simplifyTestString("a*b*3", "a*b*3.0");
    simplifyTestString("(a*b)*3", "a*b*3.0");
    simplifyTestString("a*3*b", "a*3.0*b");
    simplifyTestString("(a*3)*b", "a*3.0*b");
    simplifyTestString("3*a*b", "3.0*a*b");
    simplifyTestString("3*(a*b)", "3.0*a*b");
    simplifyTestString("(3*a)*b", "3.0*a*b");

    // In sums the constant moves to the front whatever its position or bracketing, so a+(b+3)
    // becomes 3.0+a+b. The products above only lose their brackets and keep operand order.
    simplifyTestString("a+b+3", "3.0+a+b");
    simplifyTestString("(a+b)+3", "3.0+a+b");
    simplifyTestString("a+3+b", "3.0+a+b");
    simplifyTestString("(a+3)+b", "3.0+a+b");
    simplifyTestString("3+a+b", "3.0+a+b");
    simplifyTestString("3+(a+b)", "3.0+a+b");
    simplifyTestString("(3+a)+b", "3.0+a+b");
    simplifyTestString("a+(3+b)", "3.0+a+b");
    simplifyTestString("a+(b+3)", "3.0+a+b");

    simplifyTestString("a*(3*b)", "a*3.0*b");
    simplifyTestString("a*(b*3)", "a*b*3.0");

  }

  @Override
  @Test
  public void testMinus() throws IllegalArgumentException, JepException {
    simplifyTestString("0-2", "-2.0");
    simplifyTestString("0-(-x)", "x");
    
    simplifyTestString("2-0", "2.0");
    simplifyTestString("0-x", "-x");

    // Subtracting from zero spreads the negation over the operands: 0-(a+b) gives -a-b, and
    // 0-(a-b) swaps the operands to b-a.
    simplifyTestString("0-(a+b)", "-a-b");
    simplifyTestString("0-(a-b)", "b-a");
    
    simplifyTestString("0-2x", "-2.0*x");
    simplifyTestString("-2x", "-2.0*x");
    
    simplifyTestString("-x", "-x");
    simplifyTestString("-(-x)", "x");
    // Here the negation wraps the whole product instead of joining the constant, unlike 0-2x
    // above, which gives -2.0*x.
    simplifyTestString("0-x*2", "-(x*2.0)");
    
    simplifyTestString("x*y*2", "x*y*2.0");
    simplifyTestString("2*(-x)", "-2.0*x");
    simplifyTestString("-x*y*2", "-x*y*2.0");
    
    simplifyTestString("2/(-x)", "-2.0/x");
  }

  /**
   * An empty, disabled override keeps this inherited case out of the matrix configuration.
   */
  @Override
  @Disabled
  public void const_var_const_var() throws Exception {
  }

  @Override
  @Test
  public void testCommutative() throws JepException {
    simplifyTestString("(a/b)*c","(a/b)*c");
    // Constants fold only when they sit next to each other in the tree. In (x*2)*3 the 2 and 3 are
    // adjacent and become x*6, while (2*x)*3 keeps both.
    simplifyTest("(2*x)*3", "2*x*3");
    simplifyTest("(x*2)*3", "x*6");
    simplifyTest("x*(2*3)", "x*6");
    simplifyTest("2*(x*3)", "2*x*3");
    simplifyTest("(4*x)/2", "4*x/2");
    simplifyTest("(x*4)/2", "(x*4)/2");
    simplifyTest("(3/x)*2", "3/x*2");
    simplifyTest("(x/2)*4", "x/2*4");
    simplifyTest("4/(x*2)", "4/(x*2)");
    simplifyTest("x*(4/2)", "x*2");
    simplifyTest("4*(x/2)", "4*x/2");
    simplifyTest("2/(x/3)", "2/(x/3)");
    simplifyTest("(4/x)/2", "4/x/2");
    simplifyTest("x*(3+2)", "x*5");
    // Multiplying a sum by a constant distributes it, so 3*(x+2) expands to 3*x+6.
    simplifyTest("3*(x+2)", "3*x+6");
    simplifyTest("(3+x)*2", "6+x*2");
    simplifyTest("(x+3)*2", "x*2+6");
    simplifyTest("(3-x)*2", "6-x*2");
    simplifyTest("(x-3)*2", "x*2-6");
    simplifyTest("4*(x/2)", "4*x/2");
    simplifyTest("(4*(3+(x/2)))", "12+4*x/2");
    simplifyTest("1+(4*(3+(x/2)))", "13+4*x/2");
    // Worked trace: distributing the 4 gives 12+(x/2)*4, and adding the 1 makes the constant 13.
    // The remaining x/2*4 appears as x/0.5, since 2/4 is 0.5.
    simplifyTest("((3+(x/2))*4)+1", "13+x/0.5");
    simplifyTest("(x/2)*4","x/2*4");

    simplifyTestString("(x/y)*z","(x/y)*z");
  }

}
