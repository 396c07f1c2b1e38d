/*
 * Plugs the double-backed matrix factory and field into the shared base test class and adds checks
 * that only apply to doubles: the determinant and inverse of a 1x1 matrix, an index assignment
 * with too many indices, and how booleans are handled. setUp builds a fresh Jep with matrix
 * operator and function tables before each test. The boolean tests then replace mfac or mfield
 * with an instance built with the true flag, and that replacement lasts only until the next setUp.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DoubleMatrixTest extends MatrixFieldBaseTest {

  /**
   * The factory is built first because the field, the components and both tables are constructed
   * from it. Rebuilding jep here means variables such as m1 or A1 never carry over from one test
   * to the next.
   */
  @BeforeEach
  public void setUp() {
    numf = new DoubleNumberFactory();
    mfac = new DoubleMatrixFactory();
    mfield = new DoubleMatrixField(mfac);
    MatrixComponents mc = new MatrixComponents(mfac, mfield);
    MatrixOperatorTable mot = new MatrixOperatorTable( mfac, mfield);
    MatrixFunctionTable mft = new MatrixFunctionTable( mfac, mfield);
    jep = new Jep(mc, mot, mft, numf, new StandardConfigurableParser());
  }

  /**
   * Passing true gives a factory that turns true and false into 1.0 and 0.0, as
   * test_factories_with_boolean_values checks, instead of throwing as the default factory from
   * setUp does.
   */
  public MatrixFactoryI getFactoryWithBooleans() {
    return new DoubleMatrixFactory(true);
  }
  
  /**
   * Builds a separate boolean-enabled factory and passes true to the field as well; only
   * test_logical_with_boolean uses it.
   */
  public MatrixFieldI getFieldWithBooleans() {
    return new DoubleMatrixField(getFactoryWithBooleans(), true);
  }

  @Test
  // A 1x1 matrix has its single entry as determinant and inverts to its reciprocal
  public void test_det_and_inv_of_1x1() throws Exception {
    jep.addVariable("A1", buildMatrix(new Object[][] {{5d}}));
    // For the single entry 5, the determinant is 5 and the inverse is 1/5 = 0.2, each compared
    // within 1e-9.
    this.checkValue("det(A1)", getNumber(5d), 1e-9);
    this.checkMatrix("inv(A1)", buildMatrix(new Object[][] {{0.2}}), 1e-9);
  }

  @Test
  // An index vector takes one or two entries; three is an error, not an ignored assignment
  public void test_ele_assignment_with_three_indices_throws() throws Exception {
    jep.parse("m1 = [[1,2,3],[4,5,6]]");
    jep.evaluate();
    // Parsing succeeds and only evaluation fails, so the node is parsed outside the lambda and
    // only evaluate(node) sits inside assertThrows.
    final Node node = jep.parse("m1[[1,2,1]]=7");
    Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(node));
  }

  @Test
  //Check the exceptions are thrown when creating vectors 
  //and arrays containing booleans
  public void test_factories_without_boolean_values() throws Exception {
    Assertions.assertThrows(EvaluationException.class,
        () -> mfac.newVector(1.0, 0.0, true, false));
    
    Assertions.assertThrows(EvaluationException.class, () ->  
      mfac.newMatrix(new Object[][] {{1.0, 0.0}, {true, false}}));
  }
  
  @Test
  // Check boolean values converted to doubles
  public void test_factories_with_boolean_values() throws Exception {
    // This swaps mfac for this test only; setUp puts the default factory back before the next
    // test.
    mfac = getFactoryWithBooleans();
    //test vectors
    Assertions.assertEquals("[1.0, 0.0, 1.0, 0.0]", 
        mfac.newVector(1.0, 0.0, true, false).toString());
    Assertions.assertEquals("[[1.0, 0.0], [1.0, 0.0]]", 
        mfac.newMatrix(new Object[][] {{1.0, 0.0}, {true, false}}).toString());
  }

  @Test
  // When not allowing booleans in Doubles must use booleans operators but should 
  //get null responses
  public void test_logical_without_boolean() throws Exception { 
    double T=1.0;
    double F=0.0;
    // The default field from setUp answers null to and, or and not for every combination of 1.0
    // and 0.0.
    Assertions.assertNull(mfield.and(T, T));
    Assertions.assertNull(mfield.and(T, F));
    Assertions.assertNull(mfield.and(F, T));
    Assertions.assertNull(mfield.and(F, F));
    Assertions.assertNull(mfield.or(T, T));
    Assertions.assertNull(mfield.or(T, F));
    Assertions.assertNull(mfield.or(F, T));
    Assertions.assertNull(mfield.or(F, F));
    Assertions.assertNull(mfield.not(T));
    Assertions.assertNull(mfield.not(F));  
  }
  
  @Test
  // When allowing booleans in Doubles must use booleans operators and should 
  //get boolean responses
  public void test_logical_with_boolean() throws Exception { 
    // With the boolean field, 1.0 acts as true and 0.0 as false: and is true only for (T,T), or is
    // false only for (F,F), and not inverts its argument.
    mfield = getFieldWithBooleans();
    double T=1.0;
    double F=0.0;
    Assertions.assertEquals(Boolean.valueOf(true), mfield.and(T, T));
    Assertions.assertEquals(Boolean.valueOf(false), mfield.and(T, F));
    Assertions.assertEquals(Boolean.valueOf(false), mfield.and(F, T));
    Assertions.assertEquals(Boolean.valueOf(false), mfield.and(F, F));
    Assertions.assertEquals(Boolean.valueOf(true), mfield.or(T, T));
    Assertions.assertEquals(Boolean.valueOf(true), mfield.or(T, F));
    Assertions.assertEquals(Boolean.valueOf(true), mfield.or(F, T));
    Assertions.assertEquals(Boolean.valueOf(false), mfield.or(F, F));
    Assertions.assertEquals(Boolean.valueOf(false), mfield.not(T));
    Assertions.assertEquals(Boolean.valueOf(true), mfield.not(F));  
  }   

}
