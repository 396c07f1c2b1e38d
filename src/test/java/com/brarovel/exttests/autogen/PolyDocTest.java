/*
 * Exercises a polynomial helper tied to a Jep parser. It simplifies and expands parsed trees into
 * a canonical form with the constant first and powers rising, and compares polynomials either by
 * structure or after expansion. It also extracts per-power coefficient arrays. test2 and test3
 * construct the creator on its own and hand it to the Jep constructor with tree utilities. test3
 * also swaps in a BigDecimal field, so printed exponents lose the ".0".
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.polynomials.PConstant;
import com.brarovel.extensions.polynomials.PNodeI;
import com.brarovel.extensions.polynomials.PVariable;
import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.extensions.xjep.FieldTreeUtils;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.jep.Jep;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.parser.Node;

import java.math.MathContext;
import java.util.Arrays;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class PolyDocTest {

  @Test
  public void test1() throws Exception {
    Jep jep = new Jep();
    PolynomialCreator pnf = new PolynomialCreator(jep);
    // Terms merge as follows: x^3 plus x*x*x gives 2x^3, x^2 minus 2x^2 gives -x^2, 3x-x-x-x
    // cancels to zero and disappears, and 1+0.5 gives 1.5.
    Node n = jep.parse("x^3 + x*x*x +x^2 -2 x^2 + 3 x - x - x - x + 1 + 0.5");
    jep.println(n);

    n = pnf.simplify(n);
    jep.println(n);

    // Double values print with a trailing ".0", even as exponents.
    Assertions.assertEquals("1.5-x^2.0+2.0*x^3.0", jep.toString(n));

    n = pnf.expand(jep.parse("(x+3)*(x+2)"));
    jep.println(n);
    // (x+3)(x+2) multiplies out to x^2+5x+6 and prints lowest power first.
    Assertions.assertEquals("6.0+5.0*x+x^2.0", jep.toString(n));

    Node e1,e2,e3;
    e1 = jep.parse("x^2-1");
    e2 = jep.parse("-1+x^2");
    e3 = jep.parse("(x+1)*(x-1)");

    // equals compares canonical forms without multiplying out products, so the factored e3 differs
    // from e1 until expandEquals expands both sides.
    Assertions.assertTrue(pnf.equals(e1, e2));
    Assertions.assertFalse(pnf.equals(e1, e3));
    Assertions.assertTrue(pnf.expandEquals(e1, e3));

    e2 = jep.parse("2 x - 1");
    e3 = jep.parse("x^2 + 1");
    // The linear 2x-1 orders before the quadratic x^2+1, giving -1.
    Assertions.assertEquals(-1, pnf.compare(e2, e3));

    pnf.toDoubleArray(pnf.createPoly(jep.parse("x^2-3x+4")), "x");

    pnf.toDoubleArray(pnf.createPoly(jep.parse("x^2+2 x y+3 x+4 y")), "x", "y");

    // Index i holds the coefficient of x^i: the constant 3 at 0, the variable b at 1, and the
    // product 2a at 2, matching the casts below.
    PNodeI[] mat = pnf.toCoefficientArray(pnf.createPoly(jep.parse("2 a x^2+ b x+3")), "x");
    System.out.println(Arrays.deepToString(mat));
    double c  = ( (Double) ( (PConstant) mat[0] ).getValue() ).doubleValue();
    String v  = ( (PVariable) mat[1] ).getName();
    // A coefficient like 2a is neither a constant nor a single variable, so it is turned back into
    // a tree.
    Node nd   = mat[2].toNode();

    PNodeI[] arr; 
    arr = pnf.toPNodeArray(pnf.createPoly(jep.parse("x^3+2 x y+3 x+4 y")), "x", "y");
  }

  @Test
  public void test2() throws Exception {
    TreeUtils tu = new TreeUtils();
    // The creator is built without a Jep here and is wired in by passing it to the Jep
    // constructor.
    PolynomialCreator pc = new PolynomialCreator();
    Jep jep = new Jep(pc, tu);
    Node n = jep.parse("(x-y)*(x+y)");
    n = pc.expand(n);
    // The cross terms -xy and +xy cancel.
    Assertions.assertEquals("x^2.0-y^2.0", jep.toString(n));
  }

  @Test
  public void test3() throws Exception {
    // The number factory, field, operator table and creator all share DECIMAL128, so numbers parse
    // as BigDecimal and the result prints as "x^2-y^2" without ".0".
    BigDecNumberFactory nf = new BigDecNumberFactory(MathContext.DECIMAL128);
    BigDecimalField field = new BigDecimalField(MathContext.DECIMAL128);
    FieldTreeUtils tu = new FieldTreeUtils(field);
    FieldOperatorTable ft = new FieldOperatorTable(field);
    PolynomialCreator pc = new PolynomialCreator(field);
    Jep jep = new Jep(nf, ft, tu, pc);
    Node n = jep.parse("(x-y)*(x+y)");
    n = pc.expand(n);
    Assertions.assertEquals("x^2-y^2", jep.toString(n));
  }
}
