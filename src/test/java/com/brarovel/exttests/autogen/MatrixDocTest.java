/*
 * Shows how to build a Jep for several matrix back ends. Most tests pair a matrix factory with a
 * matrix field built on that factory and pass the pair to both MatrixOperatorTable and
 * MatrixFunctionTable. Some tests also hand the Jep a number factory. test0 is the only one that
 * parses and evaluates much: it mixes values made in expressions with variables set from Java.
 * test6 swaps the single field for a collection of fields. test8 and test9 build the Jep from
 * component sets instead of separate tables. The docgen comments mark the start and end of each
 * snippet.
 */
package com.brarovel.exttests.autogen;

import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexNumberFactory;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.matrix.MatrixComponentSet;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldCollection;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixFactory;
import com.brarovel.extensions.matrix.complexmat.ComplexMatrixField;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.matrix.genericmat.GenericFieldMatrixField;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.FieldMatrixField;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.SimpleMatrixField;
import com.brarovel.extensions.matrix.sequencemat.SequenceMatrixFactory;
import com.brarovel.extensions.matrix.sequencemat.SequenceMatrixField;
import com.brarovel.jep.Jep;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.DoubleNumberFactory;

import java.math.MathContext;

import org.junit.jupiter.api.Test;

@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
public class MatrixDocTest {
  
  @Test
  public void test0() throws Exception {
    //docgen:MatTrivTest
    MatrixFactoryI fact = new DoubleMatrixFactory();
    // The field is built on the same factory, and that pair is then given to both tables.
    DoubleMatrixField field = new DoubleMatrixField(fact);
    MatrixOperatorTable ot = new MatrixOperatorTable(fact, field);
    MatrixFunctionTable ft = new MatrixFunctionTable(fact, field);
    // No number factory is passed here, unlike most of the later tests.
    Jep jep = new Jep(ot, ft, new StandardConfigurableParser());
    
    // Evaluating an assignment both stores v and returns the vector, so the result can be cast to
    // VectorI.
    VectorI v = (VectorI) jep.evaluate(jep.parse("v = [2.0,1.0]")); 
    MatrixI m = (MatrixI) jep.evaluate(jep.parse("m = [[3., 0.],[0., 2.]]")); 
    // [[3,0],[0,2]] times [2,1] gives [3*2+0*1, 0*2+2*1] = [6,2], the printed value.
    VectorI w = (VectorI) jep.evaluate(jep.parse("m * v"));
    System.out.println(w); // [ 6.00 2.00 ]
    // getEle is called here with indices 0 and 1 for a 2-element vector.
    System.out.println("First element " + w.getEle(0) + " second element " + w.getEle(1)); //Accessing elements by index
    
    // Values built in Java with the same factory. Adding "m" replaces the matrix assigned above.
    VectorI u1 = fact.newVector(3.0,4.0);
    MatrixI r = fact.newMatrix(new Object[][] {{0.0,-1.0},{1.0,0.0}});
    jep.addVariable("u", u1);
    jep.addVariable("m", r);
    // [[0,-1],[1,0]] times [3,4] gives [0*3-1*4, 1*3+0*4] = [-4,3].
    VectorI v1 = (VectorI) jep.evaluate(jep.parse("m*u"));
    System.out.println(v1); //[ -4.00, 3.00 ]
    // These expressions are only parsed. None of them is evaluated, and the parse results are
    // discarded.
    jep.parse("u . u");
    jep.parse("i = [1,0,0]");
    jep.parse("j = [0,1,0]");
    jep.parse("i ^^ j");
    jep.parse("m1 = [[1,2,3],[4,5,6],[7,8,0]]");
    jep.parse("det(m1)");
    jep.parse("trace(m1)");
    jep.parse("trans(m1)");
    jep.parse("id(3)");
    jep.parse("size(m1)");
    jep.parse("v = solve(m1,u)");
    
    // Evaluating t assigns a new m, replacing the matrix added from Java.
    Node t = jep.parse("m = [[0,-1],[1,0]]");
    System.out.println(jep.evaluate(t));
    // m is 2x2, so index 2 works only if indices start at 1, unlike getEle(0) above. This reads
    // row 1, column 2, which is -1.
    Double d = (Double) jep.evaluate(jep.parse("m[1][2]"));
    System.out.println(d);
    // The result of the element assignment is cast to Double, and m is read back afterwards to
    // show the changed matrix.
    d = (Double) jep.evaluate(jep.parse("m[1][2]=1.0"));
    System.out.println(d);
    m = (MatrixI) jep.evaluate(jep.parse("m"));
    System.out.println(m);

    // u becomes [3,4], and u . u - 25 = 9 + 16 - 25 = 0.
    v = (VectorI) jep.evaluate(jep.parse("u = [3 , 3+1]"));
    System.out.println(v);
    d = (Double)jep.evaluate(jep.parse("u . u - 25"));
    System.out.println(d);

    //docgen:MatTrivEnd
  }
  
  @Test
  public void test1() throws Exception {
    //docgen:MatObjectMatrix
    ObjectMatrixFactory mfact = new ObjectMatrixFactory();
    // SimpleMatrixField takes only the factory, whereas FieldMatrixField in test2 also takes a
    // scalar field.
    SimpleMatrixField mfield = new SimpleMatrixField(mfact);
    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    Jep jep = 
        new Jep(ot, ft, new StandardConfigurableParser());
    //docgen:MatObjectMatrixEnd
  }
  
  @Test
  public void test2() throws Exception {
    //docgen:MatBigDecimalMatrix
    NumberFactory nfact = new BigDecNumberFactory(MathContext.DECIMAL128);
    BigDecimalField bdf = new BigDecimalField(MathContext.DECIMAL128);
    
    // The matrix factory gets its zero and one from the BigDecimal number factory. That factory
    // and the BigDecimalField both use DECIMAL128.
    ObjectMatrixFactory mfact = new ObjectMatrixFactory(nfact.getZero(),nfact.getOne());
    // The matrix field combines the factory with the BigDecimal scalar field.
    FieldMatrixField mfield = new FieldMatrixField(mfact, bdf);

    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    // The same number factory that supplied zero and one is also passed to the Jep.
    Jep jep = 
        new Jep(ot, ft, nfact, new StandardConfigurableParser());
    //docgen:MatBigDecimalMatrixEnd
  }
  @Test
  public void test3() throws Exception {
    //docgen:MatDoubleMatrix
    //=| DoubleFunctionTable of matrices | 
    DoubleNumberFactory nfact = new DoubleNumberFactory();

    // A double-based matrix factory and field, paired with a DoubleNumberFactory.
    DoubleMatrixFactory mfact = new DoubleMatrixFactory();
    DoubleMatrixField mfield = new DoubleMatrixField(mfact); 

    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    Jep jep = 
        new Jep(ot, ft, nfact, new StandardConfigurableParser());
    //docgen:MatDoubleMatrixEnd
  }
  
  @Test
  public void test4() throws Exception {
    //docgen:MatSequenceMatrix
    DoubleNumberFactory nfact = new DoubleNumberFactory();

    // Same layout as test3, with sequence-matrix classes.
    SequenceMatrixFactory mfact = new SequenceMatrixFactory();
    SequenceMatrixField mfield = new SequenceMatrixField(mfact);

    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    Jep jep = 
        new Jep(ot, ft, nfact, new StandardConfigurableParser());
    //docgen:MatSequenceMatrixEnd
      
  }

  
  @Test
  public void test5() throws Exception {
    //docgen:MatComplexMatrix
    ComplexNumberFactory nfact = new ComplexNumberFactory();
    
    // Complex matrix classes, paired with a complex number factory.
    ComplexMatrixFactory mfact = new ComplexMatrixFactory();
    ComplexMatrixField mfield = new ComplexMatrixField(mfact); 


    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    Jep jep = 
        new Jep(ot, ft, nfact, new StandardConfigurableParser());
    //docgen:MatComplexMatrixEnd
  }

  @Test
  public void test6() throws Exception {
    //docgen:MatMatrixFieldCollection
    ComplexMatrixFactory mfact = new ComplexMatrixFactory();
    ComplexMatrixField mfield = new ComplexMatrixField(mfact);    
    

    // The collection holds the complex matrix field and a BooleanField, and it is passed to both
    // tables where the other tests pass a single field.
    MatrixFieldCollection mfcol = new MatrixFieldCollection();
    mfcol.addField(mfield);
    mfcol.addField(new BooleanField());
    //=. following line is not documentation but ensures compilation
    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfcol);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfcol);
    // This Jep gets only the two tables, with no parser or number factory argument.
    Jep jep = new Jep(ot,ft);
    //=. end

    jep.parse("u=[1,2,3]"); jep.evaluate();
    // The no-argument evaluate() follows each parse and evaluates the expression just parsed.
    jep.parse("v=[2,4,6]"); jep.evaluate();
    // 2*u = [2,4,6] equals v, and v - u = [1,2,3] equals u, so both comparisons hold and true is
    // printed.
    jep.parse("2 * u == v && u == v - u"); 
    Boolean res = (Boolean) jep.evaluate();
    System.out.println(res);

    //docgen:MatMatrixFieldCollectionEnd
  }
  @Test
  public void test7() throws Exception {
    //docgen:MatGenericMatrix
    RationalNumberFactory nfact = new RationalNumberFactory();

    RationalField rat = new RationalField();
    // The generic factory is parameterized by the rational field, and the matrix field uses the
    // same rat instance.
    GenericMatrixFactory mfact = new GenericMatrixFactory<>(rat);
    GenericFieldMatrixField field = new GenericFieldMatrixField<>(mfact, rat);
    
    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, field);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, field);
    Jep jep = 
        new Jep(ot, ft, nfact, new StandardConfigurableParser());
    //docgen:MatGenericMatrixEnd
    
  }
  
  @Test
  public void test8() throws Exception {
    //docgen:MatMatrixComponentSet
    DoubleMatrixComponents mcomp = new DoubleMatrixComponents();
    // The component set is built from DoubleMatrixComponents alone, and the one-argument Jep
    // constructor takes it.
    MatrixComponentSet mcs = new MatrixComponentSet(mcomp);
    Jep jep = new Jep(mcs);
    //docgen:MatMatrixComponentSetEnd
  }
  
  @Test
  public void test9() throws Exception {
    //docgen:MatMatrixComponents
    ComplexNumberFactory nfact = new ComplexNumberFactory();
    ComplexMatrixFactory mfact = new ComplexMatrixFactory();
    ComplexMatrixField mfield = new ComplexMatrixField(mfact);

    // The factory and field are bundled with two boolean flags, passed as given.
    MatrixComponents mcomp = new MatrixComponents(mfact,mfield, true, false);
    // Unlike test8, a complex number factory is passed in with the components.
    MatrixComponentSet mcs = new MatrixComponentSet(nfact, mcomp);
    Jep jep = new Jep(mcs);
    //docgen:MatMatrixComponentsEnd
  }
  

}
