/*
 * Evaluates vector expressions on two three-element lists bound as Jep variables and checks only
 * the type of each result. Sums, differences, negation, scalar products and quotients and the
 * cross product are expected to give a Vector. The dot product, element access and element
 * assignment give a Double, and equality comparisons give a Boolean. No values are checked.
 */
package com.brarovel.jeptests.unit.functions;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;

import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class OperatorsWithListsTest {

  List<Object> v1, v2;
  
  Jep jep;
  
  
  /**
   * Runs before each test, so every test gets a new Jep with fresh bindings, and the assignment at
   * the end of test cannot carry over.
   */
  @BeforeEach
  public void setUp() throws Exception {
    // Both lists hold Doubles and have three elements, the length a cross product needs.
    v1 = List.of(1d, 2d ,3d);
    v2 = List.of(4d, 5d, 6d);

    jep = new Jep();
    jep.addVariable("v1", v1);
    jep.addVariable("v2", v2);
    

  }

  @Test
  public void test() throws JepException {

    //Test addition
    {
      var node = jep.parse("v1+v2");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Vector.class, res);
    }
    
    //Test subtraction
    {
      var node = jep.parse("v1-v2");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Vector.class, res);
    }
    
    //Test negation
    {
      var node = jep.parse("-v2");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Vector.class, res);
    }
    
    //Test RHS constant multiplication
    {
      var node = jep.parse("v1*3");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Vector.class, res);
    }
    
    //Test LHS constant multiplication
    {
      var node = jep.parse("3*v1");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Vector.class, res);
    }
    
    //Test division by constant
    {
      var node = jep.parse("v1/3");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Vector.class, res);
    }
    
    //Test cross product
    {
      // ^^ is parsed as the cross product, and with two 3-vectors the result is again a vector.
      var node = jep.parse("v1^^v2");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Vector.class, res);
    }
    
    //Test dotproduct
    {
      var node = jep.parse("v1 . v2");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Double.class, res);
    }
    
    //Test ==
    {
      var node = jep.parse("v1 == v2");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Boolean.class, res);
    }
    
    //Test !=
    {
      var node = jep.parse("v1 != v2");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Boolean.class, res);
    }

    
    //Test Element Access
    {
      var node = jep.parse("v1[2]");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Double.class, res);
    }
    
    //Test Element Set
    {
      // Assigning to an element is expected to evaluate to a Double rather than to the list.
      var node = jep.parse("v1[2] = 5");
      var res = jep.evaluate(node);
      Assertions.assertInstanceOf(Double.class, res);
    }
    
    


  }

}
