/*
 * Demonstrates and checks the documented usage of the expression-parser extensions: symbolic
 * differentiation, matrix parsing with fast compiled matrix and real evaluation, structured loop
 * and if parsing, pluggable numeric fields, tree cleaning, polynomial simplification, rewriting,
 * equation-carrying variables and statistical functions. Each test builds its own Jep or subclass
 * from factories, fields and operator or function tables, then parses text into a Node tree. It
 * may then preprocess, differentiate, dimension or compile the tree before evaluating or printing
 * it, and checks results with JUnit assertions. The only state shared between tests is the
 * PRINT_RESULTS flag, read once from the environment. The nested field classes and
 * MyStructuredParser show how custom components are written; only MyStructuredParser is used, by
 * structureDoc2.
 */
package com.brarovel.exttests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.DPrintVisitor;
import com.brarovel.extensions.fastmatrix.MrpCommandList;
import com.brarovel.extensions.fastmatrix.MrpEval;
import com.brarovel.extensions.fastmatrix.MrpRes;
import com.brarovel.extensions.fastmatrix.MrpVarRef;
import com.brarovel.extensions.fastreal.RpCommandList;
import com.brarovel.extensions.fastreal.RpEval;
import com.brarovel.extensions.fastreal.RpEvaluator;
import com.brarovel.extensions.field.AbstractComparativeField;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.BigIntegerField;
import com.brarovel.extensions.field.implementations.BigIntegerNumberFactory;
import com.brarovel.extensions.field.implementations.BigIntegerToRationalDecorator;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexNumberFactory;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.GenericField;
import com.brarovel.extensions.field.implementations.IntDoubleNumberFactory;
import com.brarovel.extensions.field.implementations.IntegerField;
import com.brarovel.extensions.field.implementations.IntegerNumberFactory;
import com.brarovel.extensions.field.implementations.IntegerToBigIntegerDecorator;
import com.brarovel.extensions.field.implementations.NumberToDoubleDecorator;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.matrix.DimensionVisitor;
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
import com.brarovel.extensions.matrixdiff.MDJep;
import com.brarovel.extensions.polynomials.Expand;
import com.brarovel.extensions.polynomials.Monomial;
import com.brarovel.extensions.polynomials.PConstant;
import com.brarovel.extensions.polynomials.PNodeI;
import com.brarovel.extensions.polynomials.PVariable;
import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.extensions.rewrite.ExpandBrackets;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.extensions.statistical.Count;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementProduct;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.extensions.statistical.Median;
import com.brarovel.extensions.statistical.Mode;
import com.brarovel.extensions.statistical.Rank;
import com.brarovel.extensions.statistical.Ranks;
import com.brarovel.extensions.statistical.Variance;
import com.brarovel.extensions.statistical.distributions.BinomialCdf;
import com.brarovel.extensions.statistical.distributions.BinomialDist;
import com.brarovel.extensions.statistical.distributions.NormalDist;
import com.brarovel.extensions.statistical.distributions.NormalInverse;
import com.brarovel.extensions.structure.BlockRule;
import com.brarovel.extensions.structure.ControlRule;
import com.brarovel.extensions.structure.ExpressionRule;
import com.brarovel.extensions.structure.JavaForRule;
import com.brarovel.extensions.structure.JavaIfRule;
import com.brarovel.extensions.structure.JavaWhileRule;
import com.brarovel.extensions.structure.LoopNode;
import com.brarovel.extensions.structure.PossiblyTerminatedExpressionRule;
import com.brarovel.extensions.structure.SequenceRule;
import com.brarovel.extensions.structure.StandardStructuredParser;
import com.brarovel.extensions.structure.StatementRule;
import com.brarovel.extensions.structure.StructuredEvaluator;
import com.brarovel.extensions.structure.StructuredParser;
import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jep.walkers.DeepCopyVisitor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.Arrays;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class ExtDocsTest {

  /**
   * True unless the environment variable DO_NOT_PRINT_TESTS is set, since only a null lookup gives
   * true. It is computed once when the class loads, so changing the environment during a run has
   * no effect; every optional print in the tests is guarded by it.
   */
  public static final boolean PRINT_RESULTS = (System.getenv("DO_NOT_PRINT_TESTS")==null);

  /**
   * Compares lengths first, so a short actual array fails with a clear size mismatch instead of an
   * index exception inside the loop. Each element is then checked within delta, e.g. expected
   * {2.0, 3.0, 4.0} against actual {2.0, 3.0, 4.0000001} passes with delta 1e-6.
   */
  private void assertVecEquals(double[] expected, double[] actual, double delta) {
    Assertions.assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], actual[i], delta);
    }
  }

  /**
   * Checks the row count, then each row's own length, then each element within delta. Because the
   * length is checked row by row, ragged arrays are compared correctly and an actual row of the
   * wrong length fails before any element access.
   */
  private void assertMatEquals(double[][] expected, double[][] actual, double delta) {
    Assertions.assertEquals(expected.length, actual.length);
    for (int i = 0; i < expected.length; i++) {
      Assertions.assertEquals(expected[i].length,  actual[i].length);
      for (int j = 0; j < expected[i].length; j++) {
        assertEquals(expected[i][j], actual[i][j], delta);
      }
    }
  }

  /**
   * Uses one DJep and one print visitor throughout, so print-mode changes made partway through
   * affect every later toString call in the method. Differentiation rules are registered first and
   * then reinitializeComponents is called, and the test keeps that order.
   */
  @Test
  public void djepTest1() throws JepException {
    //differentiation extension

    DJep djep = new DJep();
    djep.addStandardDiffRules();
    djep.reinitializeComponents();

    //parse
    Node node;

    // Parsing, differentiating and cleaning are separate steps: the raw derivative is printed
    // before clean simplifies it. Literals print as doubles after cleaning, so x^2 appears as
    // x^2.0 in the asserted form.
    node = djep.parse("sin(x^2)");
    node = djep.differentiate(node, "x");
    if(PRINT_RESULTS) djep.println(node);
    node = djep.clean(node);
    if(PRINT_RESULTS) djep.println(node);
    assertEquals("2.0*cos(x^2.0)*x", djep.toString(node));

    // Here diff appears inside the expression text rather than through a differentiate call, and
    // preprocess is what acts on it. The chain rule on cos(x^3) gives -sin(x^3)*3*x^2, which
    // cleans to the asserted -3.0*sin(x^3.0)*x^2.0.
    node = djep.parse("diff(cos(x^3),x)");
    node = djep.preprocess(node);
    if(PRINT_RESULTS) djep.println(node);
    //get simplified form
    node = djep.clean(node);
    if(PRINT_RESULTS) djep.println(node);
    assertEquals("-3.0*sin(x^3.0)*x^2.0", djep.toString(node));

    /////////////////////////////////////////////////////
    node = djep.preprocess(djep.parse("y=x^5"));
    // The preprocessed assignment y=x^5 on the line above records an equation for y, which is what
    // lets diff(y,x) be worked out. That step must come before this expression is preprocessed.
    node = djep.parse("diff(y,x)");
    if(PRINT_RESULTS) djep.println(node);

    node = djep.preprocess(node);
    if(PRINT_RESULTS) System.out.print("preprocess:\t"); if(PRINT_RESULTS) djep.println(node);
    // With the print visitor's default modes, the preprocessed derivative prints as its equation,
    // 5*x^4, shown as 5.0*x^4.0.
    assertEquals("5.0*x^4.0", djep.toString(node));

    node = djep.clean(node);
    if(PRINT_RESULTS) System.out.print("cleaned:\t"); if(PRINT_RESULTS) djep.println(node);

    // print derivatives of variables in the dy/dx form
    djep.getPrintVisitor().setMode(DPrintVisitor.PRINT_PARTIAL_EQNS, false);
    if(PRINT_RESULTS) System.out.print("PPE=false:\t"); if(PRINT_RESULTS) djep.println(node);
    // The same cleaned node now prints by name as dy/dx because partial-equation printing was
    // switched off on the line above. The node itself is unchanged; only the printing differs.
    assertEquals("dy/dx", djep.toString(node));

    //////////////////////////////////////////////////////
    node = djep.parse("y");
    // Parses the bare variable y, which still carries the equation x^5 recorded earlier in this
    // method.
    if(PRINT_RESULTS) djep.println(node);

    // print variables by their equations
    djep.getPrintVisitor().setMode(DPrintVisitor.PRINT_VARIABLE_EQNS, true);
    if(PRINT_RESULTS) djep.println(node);
    // Variable-equation printing replaces y by its stored equation, giving x^5.0. The
    // partial-equation mode set earlier stays off.
    assertEquals("x^5.0", djep.toString(node));

    //////////////////////////////////////////////////////
    node = djep.parse("diff(y^2+x,x)");
    node = djep.preprocess(node); //the preprocessed form followed by cleaning
    node = djep.clean(node);

    // turn both print modes off
    djep.getPrintVisitor().setMode(DPrintVisitor.PRINT_PARTIAL_EQNS, false);
    // Both modes are set off so y and its derivative print by name. The product and chain rules on
    // y^2+x give 1 + 2*y*dy/dx, with y's derivative kept symbolic as dy/dx instead of being
    // expanded from x^5.
    djep.getPrintVisitor().setMode(DPrintVisitor.PRINT_VARIABLE_EQNS, false);
    assertEquals("1.0+2.0*y*dy/dx", djep.toString(node));
  }

  /**
   * Builds a matrix-aware differentiating parser from a configurable parser and double-matrix
   * components. Diff rules are added and components reinitialized before the first parse, in the
   * same order as djepTest1.
   */
  @Test
  public void MDJepTest()  throws JepException {
   // Construct a parser that can handle matrices
    MDJep mDJep = new MDJep(
        new StandardConfigurableParser(),
        new DoubleMatrixComponents()
    );

    mDJep.addStandardDiffRules();
    mDJep.reinitializeComponents();

    //parse
    Node node;

    // Differentiates a dot product of two vector expressions. The asserted result follows the
    // product rule, a'.b + a.b': the element derivatives of [x,x^2,x^3] are [1,2x,3x^2] and those
    // of [1,x,x^2] are [0,1,2x].
    node = mDJep.parse("[x,x^2,x^3].[1,x,x^2]");
    node = mDJep.differentiate(node, "x");
    if(PRINT_RESULTS) mDJep.println(node);
    // get result after differentiation
    node = mDJep.clean(node);
    // clean simplifies the differentiated tree before it is compared. The result keeps the
    // dot-product structure rather than reducing to one polynomial.
    if(PRINT_RESULTS) mDJep.println(node);
    // get final result
    assertEquals("[1.0,2.0*x,3.0*x^2.0].[1.0,x,x^2.0]+[x,x^2.0,x^3.0].[0.0,1.0,2.0*x]",
        mDJep.toString(node));

  }

  /**
   * Wires a matrix parser by hand from a double number factory, a double matrix factory, a matrix
   * field and matrix function and operator tables. It then attaches a DimensionVisitor and an
   * MrpEval to that one Jep. Each expression follows the same order: parse, visit for dimensions,
   * compile, evaluate.
   */
  @Test
  public void mrpeDocTest() throws JepException {

    NumberFactory nf;
    StandardConfigurableParser cp;
    MatrixFactoryI matrixFactory;
    Jep extJep;
    DimensionVisitor dv;
    MrpEval eval;

    // Scalar literals in parsed expressions are made by this double factory.
    nf = new DoubleNumberFactory();

// Construct function and operator tables for matrices of doubles
matrixFactory = new DoubleMatrixFactory();
// The same matrixFactory instance is passed to the field, both tables and the evaluator, so
// everything in this setup creates matrices from one factory.
DoubleMatrixField doubleMatrixField = new DoubleMatrixField(matrixFactory);
MatrixFunctionTable fn2 = new MatrixFunctionTable(matrixFactory, doubleMatrixField);
MatrixOperatorTable op2 = new MatrixOperatorTable(matrixFactory, doubleMatrixField);

// Also construct a configurable parser that can handle matrices
cp = new StandardConfigurableParser();

// Construct a parser that can handle matrices
extJep = new Jep(nf, fn2, op2, cp);

// Construct a dimension visitor associated with the parser
dv = new DimensionVisitor(extJep);

// Construct an evaluator for extended expressions
eval = new MrpEval(extJep, matrixFactory);

Node node;


    // Matrix times vector: [[1,2],[3,4]]*[1,2] gives [1*1+2*2, 3*1+4*2] = [5, 11], the value shown
    // in the printed comment below.
    node = extJep.parse("[[1,2],[3,4]] *[1,2]");
    //the dimension visitor adds dimensions and type information
    dv.visit(node);
    //compile and evaluate
    MrpRes prodRes = eval.evaluate(eval.compile(node));
    // => [ 5.0 11.0]
    if(PRINT_RESULTS) System.out.println(prodRes);

    // standard dot (inner) product
    // Parse an expression
    node = extJep.parse("[1,2,3].[1,1,1]");
    //the dimension visitor adds dimensions and type information
    dv.visit(node);
    //compile and evaluate, the result should be a scalar
    double result = eval.evaluate(eval.compile(node)).doubleValue();
    // => 6.0
    if(PRINT_RESULTS) System.out.println(result);
    // The dot product sums element products: 1*1 + 2*1 + 3*1 = 6.
    assertEquals(6.0, result, 1e-6);

    // vector addition
    node = extJep.parse("[1,2,3]+[1,1,1]");
    //the dimension visitor adds dimensions and type information
    dv.visit(node);
    //compile and evaluate
    MrpRes res = eval.evaluate(eval.compile(node));
    // => an MrpRes, call res.toArrayVec() to extract the contents
    //    as a double[]
    double[] darr = res.toArrayVec();
    // Element-wise addition: [1,2,3]+[1,1,1] gives [2,3,4].
    if(PRINT_RESULTS) System.out.println(Arrays.toString(darr));
      // => [2.0, 3.0, 4.0]
    assertVecEquals(new double[] {2.0, 3.0, 4.0},  darr, 1e-6);
    Double[] dood = res.toDoubleVec();
    if(PRINT_RESULTS) System.out.println(Arrays.toString(dood));
    Assertions.assertArrayEquals(
        new Double[] {2.0, 3.0, 4.0}, dood);

    // standard matrix multiplication for (2 x 2) matrices
    node = extJep.parse("[[1,0],[0,-1]]*[[1,2],[3,4]]");
    // The compiled command list is kept in code rather than used inline, because its
    // getDimsOfResult is compared with the result matrix's dimensions further down.
    dv.visit(node);
    MrpCommandList code = eval.compile(node);
    // Row by column: the first row [1,0] copies [1,2]; the second row [0,-1] negates [3,4] to give
    // [-3,-4].
    MrpRes resMat = eval.evaluate(code);
    // retrieve MrpRes as a double[][]:
    double[][] darr2 = resMat.toArrayMat();
    if(PRINT_RESULTS) System.out.println(Arrays.deepToString(darr2));
       //=> [[1.0,2.0],[-3.0,-4.0]]
    assertMatEquals(new double[][] {{1.0,2.0},{-3.0,-4.0}}, darr2, 1e-6);

    // Again but now as Double[][]
    Double[][] dood2 = resMat.toDoubleMat();
    if(PRINT_RESULTS) System.out.println(Arrays.toString(dood2));
    Assertions.assertArrayEquals(
        new Double[][] {{1.0,2.0},{-3.0,-4.0}} , dood2);

    /* Now we return to the earlier addition result and convert it
     * to a VectorI using convertToVector(res).
     */
    VectorI resV = eval.convertToVector(res);
    // res still holds the vector-addition result here; it is not reassigned until the
    // variable-tracking section, so the converted vector is [2,3,4].
    if(PRINT_RESULTS) System.out.println(resV);
    // => [2.0, 3.0, 4.0]
    Assertions.assertArrayEquals(
        new Object[] {2.0, 3.0, 4.0} , resV.toArray(new Object[3]));


    /* The matrix product can be converted to a MatrixI using
     * convertToMatrix(res).
     */
    MatrixI resM = eval.convertToMatrix(resMat);
    // resMat is the 2x2 product, so the converted MatrixI holds [[1,2],[-3,-4]] as Double
    // elements.
    if(PRINT_RESULTS) System.out.println(resM);
    // => [[1.0, 2.0], [-3.0, -4.0]]
    Assertions.assertArrayEquals(
        new Object[][] {
          { 1.0, 2.0},
          {-3.0,-4.0}
        } , resM.toArray(new Object[2][2]));


    // The result can also be saved in an MatrixI with the correct dimension:
    MatrixI resMi = matrixFactory.zeroMat(resMat.getDimensions().getFirstDim(),
                                          resMat.getDimensions().getLastDim());
    // The target was created with zeroMat using the result's first and last dimensions, 2 and 2
    // here, so copyToMat writes into a matrix of matching shape.
    resMat.copyToMat(resMi);
    Assertions.assertArrayEquals(
        new Object[][] {
           { 1.0, 2.0},
           {-3.0,-4.0}
        } , resMi.toArray(new Object[2][2]));

    // Equivalently the generic convertResult can be used
    Object resO2 = eval.convertResult(resMat);
    // convertResult returns Object; the cast to MatrixI holds only because this result is
    // two-dimensional.
    Assertions.assertArrayEquals(
        new Object[][] {
           { 1.0, 2.0},
           {-3.0,-4.0}
        } , ((MatrixI)resO2).toArray(new Object[2][2]));

    // The command list itself gives the output dimensions so that a
    // matrix of the correct size can be created
    Assertions.assertEquals(code.getDimsOfResult(), resMi.getDimensions());


    //  Tracking variable change
    // Create a vector variable:
    Variable u = extJep.addVariable("u", matrixFactory.newVector(1.0, 2.0, 2.0));
    // Now parse and compile an expression containing this variable
    // This time we also want to track the length variable (len) so we use
    // an assignment:
    node = extJep.parse("len = sqrt(u.u)");
    // Compiling an assignment makes len an evaluator variable, so its value can be read through a
    // reference after each evaluate instead of only from the returned result.
    dv.visit(node);
    code = eval.compile(node);

    // The MrpEval command prepares variable references that can be used to
    //set and extract values
    MrpVarRef uref = eval.getVarRef(u);
    MrpVarRef lenref = eval.getVarRef("len");

    // First the normal evaluation to check it still works
    res = eval.evaluate(code);
    // The value is read through lenref, not from evaluate's return value. For u = [1,2,2],
    // sqrt(1+4+4) = 3.
    res = eval.getVarValue(lenref);
    if(PRINT_RESULTS) System.out.println(res.doubleValue());
    assertEquals(3.0, res.doubleValue(), 1e-9);
    // => 3.0

    // Now set u to a new value, this time setting the components as doubles
    eval.setVarValue(uref, 2.0 ,3.0, 6.0);
    // evaluate the code again
    res = eval.evaluate(code);
    // setVarValue with three doubles fills u's components directly: sqrt(4+9+36) = sqrt(49) = 7.
    res = eval.getVarValue(lenref);
    assertEquals(7.0, res.doubleValue(), 1e-9);
    // => 7.0

    // Set the value again
    eval.setVarValue(uref, 1.0 ,4.0, 8.0);
    // evaluate the code again
    res = eval.evaluate(code);
    // With u = [1,4,8]: sqrt(1+16+64) = sqrt(81) = 9.
    res = eval.getVarValue(lenref);
    assertEquals(9.0, res.doubleValue(), 1e-9);
    // => 9.0

    // Set u to a new value, this time as an object
    eval.setVarValue(uref, matrixFactory.newVector(2.0 ,4.0, 4.0));
    // Here u is set from a vector object rather than components. evaluate's return value is
    // ignored because len is read through lenref: sqrt(4+16+16) = 6.
    eval.evaluate(code);
    res = eval.getVarValue(lenref);
    assertEquals(6.0, res.doubleValue(), 1e-9);

    // The MrpRes object is what the evaluation returns.
    // In this case it can be read as a number using doubleValue.

    eval.setVarValue(uref, 2.0 ,3.0, 6.0);
    // Switches back to component setting after the object form to show the compiled code is reused
    // unchanged, giving 7 and then 9 again.
    res = eval.evaluate(code);
    res = eval.getVarValue(lenref);
    assertEquals(7.0, res.doubleValue(), 1e-9);
    eval.setVarValue(uref, 1.0 ,4.0, 8.0);
    res = eval.evaluate(code);
    res = eval.getVarValue(lenref);
    assertEquals(9.0, res.doubleValue(), 1e-9);

    //  Keeping Jep and MrpEval variables coordinated

    extJep.addVariable("x", 1.0);
    // y is kept as a Variable so its Jep-side value can be checked directly after the evaluator
    // changes it.
    Variable y = extJep.addVariable("y", 0.0);

      // Now we'll parse an expression that uses these two:
    String exprText = "y=x+10";
    node = extJep.parse(exprText);
    dv.visit(node);
    code = eval.compile(node);
    // References taken after compile start from the Jep values present at that moment, 1.0 for x
    // and 0.0 for y, as the two assertions show.
    MrpVarRef xref = eval.getVarRef("x");
    assertEquals(1.0, eval.getVarValue(xref).doubleValue(), 1e-9,
        "Rpe value of x");
    MrpVarRef yref = eval.getVarRef("y");
    assertEquals(0.0, eval.getVarValue(yref).doubleValue(), 1e-9,
        "Rpe value of y");

    // y=x+10 with x = 1 gives 11.
    assertEquals( 11.0, eval.evaluate(code).doubleValue(), 1e-9, exprText);

    // The evaluator works internally with local copies of the variables.
    // Changing its value for x
    eval.setVarValue(xref, 2.0);
    // changes the result
    assertEquals( 12.0, eval.evaluate(code).doubleValue(), 1e-9, exprText);

    // What happened to the value of y?
    assertEquals(12.0, eval.getVarValue(yref).doubleValue(), 1e-9,
        "Rpe value of y");

    // The Jep value of y is not updated until updateToJepVariables is called
    assertEquals(0.0, y.getValue(), "Jep value of y");
    // Until this call the Jep variable y still holds 0.0 even though the evaluator's y is 12.
    // updateToJepVariables copies evaluator values back to Jep, so y becomes 12 = 2 + 10.
    eval.updateToJepVariables();
    // getValue returns Object, so the value is cast to Double before the tolerance comparison.
    assertEquals(12.0, ((Double)y.getValue()).doubleValue(), 1e-9, "Jep value of y");
    // Similarly, if the Jep value of x were changed
    extJep.setVariable("x", 3.0);
    // it wouldn't affect the evaluator's value until we call
    // updateFromJepVariables
    assertEquals( 12.0, eval.evaluate(code).doubleValue(), 1e-9, exprText);
    // The Jep value of x was set to 3, but the evaluator kept using 2 and gave 12. After
    // updateFromJepVariables it reads x = 3, so the result is 3 + 10 = 13.
    eval.updateFromJepVariables();
    assertEquals( 13.0, eval.evaluate(code).doubleValue(), 1e-9, exprText);
  }

  /**
   * Evaluates a quadratic written with implicit multiplication, 3x^2 + 4x - 5, for x = 1 to 9. For
   * x = 1 the result is 3+4-5 = 2 and for x = 2 it is 12+8-5 = 15. The results are printed on
   * every run, whatever PRINT_RESULTS says, and nothing is asserted.
   */
  @Test
  public void mrpeDoc0() throws JepException {
    DoubleNumberFactory nf = new DoubleNumberFactory();
    DoubleMatrixFactory matrixFactory = new DoubleMatrixFactory();
    DoubleMatrixField doubleMatrixField = new DoubleMatrixField(matrixFactory);
    MatrixFunctionTable fn2 = new MatrixFunctionTable(matrixFactory, doubleMatrixField);
    MatrixOperatorTable op2 = new MatrixOperatorTable(matrixFactory, doubleMatrixField);

    StandardConfigurableParser cp = new StandardConfigurableParser();

    Jep extJep = new Jep(nf, fn2, op2, cp);
    DimensionVisitor dv = new DimensionVisitor(extJep);
    MrpEval eval = new MrpEval(extJep, matrixFactory);

    //parse an expression
    Node node = extJep.parse("3 x^2 + 4 x - 5");
    //add dimensions
    dv.visit(node);
    //compile to commands
    MrpCommandList code = eval.compile(node);
    //get the reference to the variable used by the commands
    MrpVarRef xref = eval.getVarRef("x");

    //evaluate 9 times with x in equally spaced row from 1 to 9
    for (double x=1; x<10; x++) {
      // The compiled code is reused on each pass; only the value behind xref changes before each
      // evaluate.
      eval.setVarValue(xref, x);
      MrpRes res = eval.evaluate(code);
      // print out the result
      System.out.println(res);
    }
  }

  /**
   * Fills a 21 by 21 grid of points p0 + r*(cos phi sin theta, sin phi sin theta, cos theta) with
   * r = 2.5. Theta runs from 0 to pi in steps of pi/20 and phi from -pi to pi in steps of 2pi/20;
   * both loops include their endpoints because i and j reach 20.
   */
  @Test
  public void mrpeDoc1() throws JepException {
    //Construct function and operator tables for a DoubleMatrixFactory
    DoubleNumberFactory nf = new DoubleNumberFactory();
    MatrixFactoryI matrixFactory = new DoubleMatrixFactory();
    DoubleMatrixField doubleMatrixField = new DoubleMatrixField(matrixFactory);
    MatrixFunctionTable fn2 = new MatrixFunctionTable(matrixFactory, doubleMatrixField);
    MatrixOperatorTable op2 = new MatrixOperatorTable(matrixFactory, doubleMatrixField);

    StandardConfigurableParser cp = new StandardConfigurableParser();

    Jep extJep = new Jep(nf, fn2, op2, cp);
    DimensionVisitor dv = new DimensionVisitor(extJep);
    MrpEval eval = new MrpEval(extJep, matrixFactory);

    // darr[i][j] holds the three coordinates of the point for theta step i and phi step j.
    double [][][] darr = new double[21][21][3];
    Node node;

    // system variable to be used in all the commands
    extJep.addVariable("p0", matrixFactory.newVector(1.0, 2.0, 0.0));

    // Parse, add dimensions and compile the expression we wish to iterate
    String exprText = "p0+r*[cos(phi) sin(theta), sin(phi) sin(theta), cos(theta)]";
    node = extJep.parse(exprText);
    //the dimension visitor adds dimensions and type information
    dv.visit(node);
    //compile
    MrpCommandList code = eval.compile(node);

    // Obtain localised variable references for the variables
    MrpVarRef theta = eval.getVarRef("theta");
    MrpVarRef phi = eval.getVarRef("phi");
    MrpVarRef r = eval.getVarRef("r");
    // The returned reference is discarded. p0 is never set through the evaluator, so its value is
    // the one given to the Jep variable, in the same way x and y started from their Jep values in
    // mrpeDocTest.
    eval.getVarRef("p0");

    // r is set once outside the loops. Theta changes per row and phi per column. For i = 0, sin
    // theta is 0, so every point in that row is p0 + 2.5*[0,0,1] = [1,2,2.5].
    eval.setVarValue(r, 2.5);
    for (int i=0; i<21; i++) {
      eval.setVarValue(theta, 0+Math.PI*i/20);
      for (int j=0; j<21; j++) {
        eval.setVarValue(phi, -Math.PI + 2* Math.PI*j/20);
        MrpRes pos = eval.evaluate(code);
        // toArrayVec gives the result as a double[]; exactly three elements are copied into the
        // grid cell.
        System.arraycopy(pos.toArrayVec(), 0, darr[i][j], 0, 3);
        if(PRINT_RESULTS) System.out.println(pos);
      }
      if(PRINT_RESULTS) System.out.println();
    }
    if(PRINT_RESULTS) System.out.println(Arrays.deepToString(darr));
  }

  /**
   * Repeats the matrix evaluation using a MatrixComponentSet, which supplies the dimension visitor
   * and the matrix factory instead of wiring factory, field and tables by hand. The rest of the
   * parse, visit, compile and evaluate order is unchanged.
   */
  @Test
  public void mrpeDoc3() throws JepException {
    MatrixComponentSet cs =
        new MatrixComponentSet(new DoubleMatrixComponents());

    // Create a parser using this set of components
    Jep extJep = new Jep(cs);

    //Obtain the dimension visitor and factory from the component set
    DimensionVisitor dv = cs.getDimensionVisitor();
    MatrixFactoryI matrixFactory = cs.getMatrixFactory();

    // Construct an evaluator
    MrpEval eval = new MrpEval(extJep, matrixFactory);


    Node node;

    {
      // as before: standard matrix multiplication
      node = extJep.parse("[[1,2],[3,4]] *[1,2]");
      //the dimension visitor adds dimensions and type information
      dv.visit(node);
      //compile and evaluate
      MrpRes prodRes = eval.evaluate(eval.compile(node));
      if(PRINT_RESULTS) System.out.println(Arrays.toString(prodRes.toDoubleVec()));
      // Comparing the Arrays.toString text checks both the values [5, 11] from the matrix-vector
      // product and their double formatting.
      Assertions.assertEquals("[5.0, 11.0]", Arrays.toString(prodRes.toDoubleVec()));
    }

    // The same spherical grid as mrpeDoc1, now with p0 built from the component set's factory so
    // it matches the evaluator's matrices.
    double [][][] darr = new double[21][21][3];

    // system variable to be used in all the commands
    extJep.addVariable("p0",
        cs.getMatrixFactory().newVector(1.0, 2.0, 0.0));

    // Parse, add dimensions and compile the expression we wish to iterate
    String exprText = "p0+r*[cos(phi) sin(theta), sin(phi) sin(theta), cos(theta)]";
    node = extJep.parse(exprText);
    //the dimension visitor adds dimensions and type information
    dv.visit(node);
    //compile
    MrpCommandList code = eval.compile(node);

    // Obtain localised variable references for the variables
    MrpVarRef theta = eval.getVarRef("theta");
    MrpVarRef phi = eval.getVarRef("phi");
    MrpVarRef r = eval.getVarRef("r");
    eval.getVarRef("p0");

    eval.setVarValue(r, 2.5);
    for (int i=0; i<21; i++) {
      eval.setVarValue(theta, 0+Math.PI*i/20);
      for (int j=0; j<21; j++) {
        eval.setVarValue(phi, -Math.PI + 2* Math.PI*j/20);
        MrpRes pos = eval.evaluate(code);
        System.arraycopy(pos.toArrayVec(), 0, darr[i][j], 0, 3);
        if(PRINT_RESULTS) System.out.println(pos);
      }
      if(PRINT_RESULTS) System.out.println();
    }
    if(PRINT_RESULTS) System.out.println(Arrays.deepToString(darr));
  }

  /**
   * Compiles a real-valued expression with RpEval and evaluates it to a double: cos(pi/3)^2 =
   * 0.5^2 = 0.25. cleanUp is called once the command list is no longer needed.
   */
  @Test
  public void rpeDoc0() throws JepException {

    // Create a standard Jep object
    Jep jep = new Jep();
    RpEval eval = new RpEval(jep);

    //Compile a command list:
    Node node = jep.parse("cos(pi/3)^2");
    RpCommandList code = eval.compile(node);
    double dres = eval.evaluate(code);
    if(PRINT_RESULTS) System.out.println(dres);


    // discard the commandList and clean up
    eval.cleanUp();
  }

  /**
   * Compiles a*x^2 + b*y^2 once and evaluates it over a grid, with a = 2.5 and b = -3.1.
   * References here are plain int identifiers. At x = y = -1 the value is 2.5 - 3.1 = -0.6.
   */
  @Test
  public void rpeDoc1() throws JepException {
    // Create a standard Jep object
    Jep jep = new Jep();

    //create the evaluator
    RpEval eval = new RpEval(jep);
    // Parse and compile an expression
    Node node = jep.parse("a x^2 + b y^2");
    RpCommandList code = eval.compile(node);

    // obtain local variable references
    int xref = eval.getVarRef("x");
    int yref = eval.getVarRef("y");
    int aref = eval.getVarRef("a");
    int bref = eval.getVarRef("b");

    // Set the parameter values.
    eval.setVarValue(aref, 2.5);
    eval.setVarValue(bref, -3.1);

    // x is advanced by repeated +0.1, so rounding accumulates and whether a final row close to 1.0
    // is reached depends on the accumulated value, not on an exact count. The inner loop uses <
    // rather than <=.
    for (double x=-1.0; x<=1.0; x+=0.1) {
      eval.setVarValue(xref, x);
      for (double y=-1.0; y<1.0; y+=0.1) {
        eval.setVarValue(yref, y);

        //evaluate the result
        double dres = eval.evaluate(code);
        if(PRINT_RESULTS) System.out.printf("%4.1f ", dres);
      }
      if(PRINT_RESULTS) System.out.println();
    }

  }

  /**
   * Shows the RpEval life cycle: compile and evaluate, clean up, compile again on the same
   * evaluator, then set and read a variable. Evaluator values reach the Jep variable only after
   * updateJepVariables. It also shows RpEvaluator used as Jep's own evaluator.
   */
  @Test
  public void rpeDoc2() throws JepException {
    // Create a standard Jep object
    Jep jep = new Jep();

    // create the evaluator
    RpEval eval = new RpEval(jep);

    //compile and evaluate to get a result (0.25)
    double dres = eval.evaluate(eval.compile(jep.parse("cos(pi/3)^2"))) ;
    if(PRINT_RESULTS) System.out.println(dres);

    // discard the commandList and clean up
    eval.cleanUp();
    // cos(pi/3)^2 = 0.25, checked after cleanUp, which does not affect the double already
    // returned.
    assertEquals(0.25, dres, 1e-6);

    // Compiling x is what lets the evaluator hand out a reference for x on the following lines.
    eval.compile(jep.parse("x"));
    // Create a variable reference, and set its value

    int xref = eval.getVarRef("x"); // an integer identifier
    // The returned reference is discarded; the call shows that a Jep Variable object can be used
    // in place of the name.
    eval.getVarRef(jep.getVariable("x")); // a Jep Variable object

    eval.setVarValue(xref, 0.1234);


    // Read the value back
    eval.getVarValue(xref);


    // The Jep variable does not yet have the value of x
    assertNull(jep.getVariableValue("x"));

    // To correct this
    eval.updateJepVariables();
    // updateJepVariables copies the evaluator's 0.1234 into the Jep variable, which read as null
    // before this call.
    assertEquals(0.1234, (double)jep.getVariableValue("x"), 1e-6);


    // RpEvaluator is passed to the Jep constructor, so plain jep2.evaluate calls go through it
    // without any explicit compile step.
    Jep jep2 = new Jep(new RpEvaluator(true));

    Node node2 = jep2.parse("a x^2 + b y^2");

    jep2.setVariable("a", 2.5);
    jep2.setVariable("b", -3.1);
    jep2.setVariable("x", -1.0);
    jep2.setVariable("y", -1.0);

    // 2.5*(-1)^2 + (-3.1)*(-1)^2 = 2.5 - 3.1 = -0.6.
    assertEquals(-0.6, (double)jep2.evaluate(node2), 1e-6);
  }

  /**
   * Uses the standard structured parser with a StructuredEvaluator wrapping a FastEvaluator, so
   * scripts can hold for, while, if, blocks, break and continue. Later the Java operator table is
   * swapped in for ++, += and %.
   */
  @Test
  public void structureDoc() throws JepException {
    // Create a Jep object with a structured parser and evaluator
    StandardStructuredParser p = new StandardStructuredParser();
    StructuredEvaluator seval = new StructuredEvaluator(new FastEvaluator());
    Jep jep = new Jep(p,seval);

    // i is removed so the loops below can assign to it, as in the matrix tests.
    jep.getVariableTable().remove("i");
    Node node;
    Object ans = null;

    // The first form ends the loop body with ';'. Whether it parses or throws, the outcome is only
    // printed, and x is added after parsing but before evaluation.
    try {
      node = jep.parse("for(i=1;i<=10;i=i+1) x=x+i;");
      jep.addVariable("x", 0.0);
      ans = jep.evaluate(node);
      if(PRINT_RESULTS) System.out.println(ans);
    } catch(JepException e) {
      if(PRINT_RESULTS) System.out.println(e.getMessage());
    }

    // x is reset to 0 before each loop because evaluation adds into it. The sum 1+2+...+10 = 55,
    // and that is also the returned value.
    jep.addVariable("x", 0.0);
    node = jep.parse("for(i=1;i<=10;i=i+1) x=x+i");
    ans = jep.evaluate(node);
    assertEquals(55.0, ans);


    jep.addVariable("x", 0.0);
    // The same loop with a braced body whose statement is terminated; the result is still 55.
    node = jep.parse("for(i=1;i<=10;i=i+1) { x=x+i; }");
    ans = jep.evaluate(node);
    assertEquals(55.0, ans);

    jep.addVariable("x", 0.0);
    // A braced body without a terminator inside also gives 55, so the terminator is optional in
    // this position.
    node = jep.parse("for(i=1;i<=10;i=i+1) { x=x+i }");
    ans = jep.evaluate(node);
    assertEquals(55.0, ans);

    // to use the common C notation
    // Add Java operator table
    JavaOperatorTable opjava = new JavaOperatorTable();
    // The expressions after this line use ++, += and %, which are available once the Java operator
    // table replaces the standard one.
    jep.setComponent(opjava);

    // tot starts at 0 and gains 1 through 10, reaching 55; ans is only printed.
    node = jep.parse("tot=0;for(i=1;i<=10;++i)    tot+=i;");
    ans = jep.evaluate(node);
    if(PRINT_RESULTS) System.out.println(ans);

    // tot is added after parsing and before evaluation. Only even i add, so tot = 2+4+6+8+10 = 30.
    node = jep.parse("for(i=1;i<=10;++i) {  if( i%2 ==0) {tot+=i;}}");
    jep.addVariable("tot",0.0);
    ans = jep.evaluate(node);
    if(PRINT_RESULTS) System.out.println(ans);

    // The postfix ++ tests the old value: the body runs with x = 1..100, because the last passing
    // test is 99 < 100, which leaves x at 100. tot therefore reaches 5050.
    node = jep.parse(
        "x=0; tot=0;\n" +
        "while(x++<100) {\n" +
        "  tot+=x;\n" +
        "}");
    ans = jep.evaluate(node);
    if(PRINT_RESULTS) System.out.println(ans);

    // continue skips even i and break stops at the first odd i of at least 10, which is 11, so tot
    // = 1+3+5+7+9 = 25. The trailing tot; statement is the same form structureDoc2 relies on for
    // its asserted value.
    node = jep.parse(
        "tot=0;\n" +
        "for(i=1;i<=20;i=i+1) {\n" +
        "  if( i%2 ==0) continue;\n" +
        "  if( i>=10) break;\n" +
        "  tot+=i;\n" +
        "}tot;\n");
    ans = jep.evaluate(node);
    if(PRINT_RESULTS) System.out.println(ans);
  }

  /**
   * Uses the custom MyStructuredParser together with the Java operator table and a structured
   * evaluator passed straight to the Jep constructor.
   */
  @Test
  public void structureDoc2() throws JepException {
    StructuredEvaluator seval = new StructuredEvaluator(new FastEvaluator());
    Jep jep = new Jep(new MyStructuredParser(), new JavaOperatorTable(), seval);

    jep.getVariableTable().remove("i");
    Node node;
    Object ans = null;

    node = jep.parse(
        "tot=0;\n" +
        "for(i=1;i<=10;i=i+1) {\n" +
        "  if( i%2 ==1) continue;\n" +
        "  tot+=i;\n" +
        "}tot;\n");
    // Odd i are skipped, so tot = 2+4+6+8+10 = 30. That value is returned because tot; is the last
    // statement.
    ans = jep.evaluate(node);
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(30.0, ans);
  }

  /**
   * Wires a double-matrix Jep by hand and exercises assignment of vectors and matrices,
   * matrix-vector products, Java-created variables, the matrix functions and 1-based element
   * access and assignment.
   */
  @Test
  public void matrixDocTest() throws JepException {
    MatrixFactoryI mfact = new DoubleMatrixFactory();
    DoubleMatrixField mfield = new DoubleMatrixField(mfact);
    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    Jep jep = new Jep(ot, ft, new StandardConfigurableParser());

    // The assignment's value is the vector itself, which is compared with a factory-built [2,1]
    // using equals.
    VectorI v = (VectorI) jep.evaluate(jep.parse("v = [2.0,1.0]"));
    assertEquals(mfact.newVector(2.0, 1.0), v);
    MatrixI m = (MatrixI) jep.evaluate(jep.parse("m = [[3., 0.],[0., 2.]]"));
    Assertions.assertArrayEquals(
        new Object[][] {{3.0, 0.0},{0.0, 2.0}}, m.toArray(new Object[2][2]));
    // diag(3,2) times [2,1] gives [6,2].
    VectorI mv = (VectorI) jep.evaluate(jep.parse("m * v"));
    if(PRINT_RESULTS) System.out.println(mv);
    if(PRINT_RESULTS) System.out.println("First element " + mv.getEle(0) + " second element " + mv.getEle(1));

    // variables can also be set from Java objects
    VectorI u = mfact.newVector(3.0, 4.0);
    MatrixI rot = mfact.newMatrix(new Object[][] {{0.0, -1.0},{1.0, 0.0}});
    jep.addVariable("u", u);
    // addVariable replaces the m assigned by the parsed expression, so m*u uses the Java-built
    // matrix: [[0,-1],[1,0]]*[3,4] = [-4,3].
    jep.addVariable("m", rot);
    VectorI mu = (VectorI) jep.evaluate(jep.parse("m*u"));
    if(PRINT_RESULTS) System.out.println(mu);

    Object ans;
    jep.parse("u . u");
    // evaluate() with no argument evaluates the most recently parsed expression, so each parse is
    // paired with the evaluate after it. Here u.u = 9+16 = 25.
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);

    // remove any existing variable i so it can be assigned
    jep.getVariableTable().remove("i");
    // i has just been removed from the variable table, so this assignment creates it as a vector.
    jep.parse("i = [1,0,0]");
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);
    jep.parse("j = [0,1,0]");
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);
    jep.parse("i ^^ j");
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);
    jep.parse("m1 = [[1,2,3],[4,5,6],[7,8,9]]");
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);
    jep.parse("det(m1)");
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);
    jep.parse("trace(m1)");
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);
    jep.parse("trans(m1)");
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);
    jep.parse("id(3)");
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);
    jep.parse("size(m1)");
    ans = jep.evaluate();
    if(PRINT_RESULTS) System.out.println(ans);

    // element access and assignment
    Node node = jep.parse("m = [[0,-1],[1,0]]");
    if(PRINT_RESULTS) System.out.println(jep.evaluate(node));
    // Indices are 1-based, row then column: in [[0,-1],[1,0]], row 1 column 2 holds -1.
    Double ele = (Double) jep.evaluate(jep.parse("m[1][2]"));
    if(PRINT_RESULTS) System.out.println(ele);
    assertEquals(-1.0, ele.doubleValue(), 1e-9);
    // An element assignment returns the assigned value; m then becomes [[0,1],[1,0]], as the
    // toString check confirms.
    Double assigned = (Double) jep.evaluate(jep.parse("m[1][2]=1.0"));
    if(PRINT_RESULTS) System.out.println(assigned);
    assertEquals(1.0, assigned.doubleValue(), 1e-9);
    MatrixI mres = (MatrixI) jep.evaluate(jep.parse("m"));
    if(PRINT_RESULTS) System.out.println(mres);
    assertEquals("[[0.0, 1.0], [1.0, 0.0]]", mres.toString());

    // Elements of a vector literal may be expressions: 3+1 is evaluated to 4.0.
    VectorI ures = (VectorI) jep.evaluate(jep.parse("u = [3 , 3+1]"));
    if(PRINT_RESULTS) System.out.println(ures);
    assertEquals("[3.0, 4.0]", ures.toString());
    // u.u - 25 = 9 + 16 - 25 = 0, compared through its toString text 0.0.
    Double dres = (Double) jep.evaluate(jep.parse("u . u - 25"));
    if(PRINT_RESULTS) System.out.println(dres);
    assertEquals("0.0", dres.toString());
  }

  /**
   * Same steps as matrixDocTest, but the Jep comes from a MatrixComponentSet and the factory used
   * for Java-side vectors and matrices is taken from that set.
   */
  @Test
  public void matrixDocTest1() throws JepException {
    MatrixComponentSet cs = new MatrixComponentSet(new DoubleMatrixComponents());
    Jep jep = new Jep(cs);
    MatrixFactoryI mfact = cs.getMatrixFactory();

    VectorI v = (VectorI) jep.evaluate(jep.parse("v = [2.0,1.0]"));
    assertEquals(mfact.newVector(2.0, 1.0), v);
    MatrixI m = (MatrixI) jep.evaluate(jep.parse("m = [[3., 0.],[0., 2.]]"));
    Assertions.assertArrayEquals(
        new Object[][] {{3.0, 0.0},{0.0, 2.0}}, m.toArray(new Object[2][2]));
    VectorI mv = (VectorI) jep.evaluate(jep.parse("m * v"));
    if(PRINT_RESULTS) System.out.println(mv);
    if(PRINT_RESULTS) System.out.println("First element " + mv.getEle(0) + " second element " + mv.getEle(1));

    VectorI u = mfact.newVector(3.0, 4.0);
    MatrixI rot = mfact.newMatrix(new Object[][] {{0.0, -1.0},{1.0, 0.0}});
    jep.addVariable("u", u);
    jep.addVariable("m", rot);
    VectorI mu = (VectorI) jep.evaluate(jep.parse("m*u"));
    if(PRINT_RESULTS) System.out.println(mu);

    jep.parse("u . u");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());

    // remove any existing variable i so it can be assigned
    jep.getVariableTable().remove("i");
    jep.parse("i = [1,0,0]");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());
    jep.parse("j = [0,1,0]");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());
    jep.parse("i ^^ j");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());
    jep.parse("m1 = [[1,2,3],[4,5,6],[7,8,9]]");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());
    jep.parse("det(m1)");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());
    jep.parse("trace(m1)");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());
    jep.parse("trans(m1)");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());
    jep.parse("id(3)");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());
    jep.parse("size(m1)");
    if(PRINT_RESULTS) System.out.println(jep.evaluate());

    // element access and assignment
    Node node = jep.parse("m = [[0,-1],[1,0]]");
    if(PRINT_RESULTS) System.out.println(jep.evaluate(node));
    Double ele = (Double) jep.evaluate(jep.parse("m[1][2]"));
    if(PRINT_RESULTS) System.out.println(ele);
    assertEquals(-1.0, ele.doubleValue(), 1e-9);
    Double assigned = (Double) jep.evaluate(jep.parse("m[1][2]=1.0"));
    if(PRINT_RESULTS) System.out.println(assigned);
    assertEquals(1.0, assigned.doubleValue(), 1e-9);
    MatrixI mres = (MatrixI) jep.evaluate(jep.parse("m"));
    if(PRINT_RESULTS) System.out.println(mres);
    assertEquals("[[0.0, 1.0], [1.0, 0.0]]", mres.toString());

    VectorI ures = (VectorI) jep.evaluate(jep.parse("u = [3 , 3+1]"));
    if(PRINT_RESULTS) System.out.println(ures);
    assertEquals("[3.0, 4.0]", ures.toString());
    Double dres = (Double) jep.evaluate(jep.parse("u . u - 25"));
    if(PRINT_RESULTS) System.out.println(dres);
    assertEquals("0.0", dres.toString());
  }

  /**
   * Passes as long as building the Jep from an object-matrix factory, SimpleMatrixField and the
   * matching tables throws nothing; nothing is evaluated.
   */
  @Test
  public void matrixDocTest2() {
    ObjectMatrixFactory mfact = new ObjectMatrixFactory();
    SimpleMatrixField mfield = new SimpleMatrixField(mfact);
    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    new Jep(ot, ft, new StandardConfigurableParser());
  }

  /**
   * Builds BigDecimal matrices: the number factory and the field both use MathContext.DECIMAL128,
   * and the matrix factory takes its zero and one from the number factory, so matrix elements and
   * parsed literals are the same kind of number.
   */
  @Test
  public void matrixDocTest3() throws JepException {
    NumberFactory nf = new BigDecNumberFactory(MathContext.DECIMAL128);
    BigDecimalField bdField = new BigDecimalField(MathContext.DECIMAL128);
    ObjectMatrixFactory mfact = new ObjectMatrixFactory(nf.getZero(), nf.getOne());
    FieldMatrixField mfield = new FieldMatrixField(mfact, bdField);
    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    Jep jep = new Jep(ot, ft, nf, new StandardConfigurableParser());

    Object ans = jep.evaluate(jep.parse("m = [[0,-1],[1,0]]"));
    if(PRINT_RESULTS) System.out.println(ans);
    Node node = jep.parse("m[1][2]");
    ans = jep.evaluate(node);
    if(PRINT_RESULTS) System.out.println(ans);
    BigDecimal ele = (BigDecimal) jep.evaluate(node);
    // BigDecimal.equals also compares scale, so the element read must be exactly -1 with scale 0,
    // matching the literal in the parsed matrix.
    assertEquals(new BigDecimal("-1"), ele);

    Node node1 = jep.parse("m[1][2]=1.5");
    if(PRINT_RESULTS) System.out.println(jep.evaluate(node1));
    // The node is evaluated a second time to capture the value, which assigns 1.5 again;
    // valueOf(1.5) has scale 1, so the result must keep that scale.
    BigDecimal assigned = (BigDecimal) jep.evaluate(node1);
    assertEquals(BigDecimal.valueOf(1.5), assigned);

    Node node2 = jep.parse("m");
    if(PRINT_RESULTS) System.out.println(jep.evaluate(node2));
    // After the assignment the matrix prints as [[0, 1.5], [1, 0]], with integer-valued elements
    // shown without a decimal point.
    assertEquals("[[0, 1.5], [1, 0]]", ((MatrixI) jep.evaluate(node2)).toString());
  }

  @Test
  public void matrixDocTest3a() throws JepException {
    NumberFactory nf = new BigDecNumberFactory(MathContext.DECIMAL128);
    ObjectMatrixFactory mfact = new ObjectMatrixFactory(nf.getZero(), nf.getOne());
    BigDecimalField bdField = new BigDecimalField(MathContext.DECIMAL128);
    FieldMatrixField mfield = new FieldMatrixField(mfact, bdField);
    // The same BigDecimal setup as matrixDocTest3, with the number factory, matrix factory and
    // field bundled into a MatrixComponentSet.
    Jep jep = new Jep(new MatrixComponentSet(nf, mfact, mfield));

    Object ans = jep.evaluate(jep.parse("m = [[0,-1],[1,0]]"));
    if(PRINT_RESULTS) System.out.println(ans);
    Node node = jep.parse("m[1][2]");
    ans = jep.evaluate(node);
    if(PRINT_RESULTS) System.out.println(ans);
    BigDecimal ele = (BigDecimal) jep.evaluate(node);
    assertEquals(new BigDecimal("-1"), ele);

    Node node1 = jep.parse("m[1][2]=1.5");
    if(PRINT_RESULTS) System.out.println(jep.evaluate(node1));
    BigDecimal assigned = (BigDecimal) jep.evaluate(node1);
    assertEquals(BigDecimal.valueOf(1.5), assigned);

    Node node2 = jep.parse("m");
    if(PRINT_RESULTS) System.out.println(jep.evaluate(node2));
    assertEquals("[[0, 1.5], [1, 0]]", ((MatrixI) jep.evaluate(node2)).toString());
  }

  /**
   * Passes as long as a Jep can be built with sequence matrices and a double number factory;
   * nothing is parsed.
   */
  @Test
  public void matrixDocTest4() {
    DoubleNumberFactory nf = new DoubleNumberFactory();
    SequenceMatrixFactory mfact = new SequenceMatrixFactory();
    SequenceMatrixField mfield = new SequenceMatrixField(mfact);
    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    new Jep(ot, ft, nf, new StandardConfigurableParser());
  }

  @Test
  public void matrixDocTest5() throws JepException {
    ComplexMatrixFactory mfact = new ComplexMatrixFactory();
    ComplexMatrixField mfield = new ComplexMatrixField(mfact);
    // The collection holds the complex-matrix field and BooleanField, so the == results can be
    // combined with &&.
    MatrixFieldCollection fields = new MatrixFieldCollection();
    fields.addField(mfield);
    fields.addField(new BooleanField());
    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, fields);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, fields);
    Jep jep = new Jep(ot, ft);

    jep.parse("u=[1,2,3]");
    jep.evaluate();
    jep.parse("v=[2,4,6]");
    jep.evaluate();
    // 2*[1,2,3] = [2,4,6] equals v, and v-u = [1,2,3] equals u, so both comparisons are true and
    // so is their conjunction.
    jep.parse("2 * u == v && u == v - u");
    Boolean res = (Boolean) jep.evaluate();
    if(PRINT_RESULTS) System.out.println(res);
    Assertions.assertTrue(res.booleanValue());
  }

  @Test
  public void matrixDocTest5a() throws JepException {
    ComplexNumberFactory nf = new ComplexNumberFactory();
    ComplexMatrixFactory mfact = new ComplexMatrixFactory();
    ComplexMatrixField mfield = new ComplexMatrixField(mfact);
    MatrixComponents mc = new MatrixComponents(mfact, mfield, true, false);
    // Same check as matrixDocTest5, with the factory and field wrapped in MatrixComponents and a
    // complex number factory supplied through the component set.
    Jep jep = new Jep(new MatrixComponentSet(nf, mc));

    jep.parse("u=[1,2,3]");
    jep.evaluate();
    jep.parse("v=[2,4,6]");
    jep.evaluate();
    jep.parse("2 * u == v && u == v - u");
    Boolean res = (Boolean) jep.evaluate();
    if(PRINT_RESULTS) System.out.println(res);
    Assertions.assertTrue(res.booleanValue());
  }

  @Test
  public void matrixDocTest6() {
    RationalNumberFactory nf = new RationalNumberFactory();
    RationalField rField = new RationalField();
    GenericMatrixFactory mfact = new GenericMatrixFactory<>(rField);
    // Raw types and casts connect the rational generic matrix factory and field; the test only
    // checks that the Jep builds without an exception.
    GenericFieldMatrixField mfield = new GenericFieldMatrixField<>((MatrixFactoryI) mfact, (GenericField) rField);
    MatrixOperatorTable ot = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable ft = new MatrixFunctionTable(mfact, mfield);
    new Jep(ot, ft, nf, new StandardConfigurableParser());
  }

  @Test
  public void fieldDocTest() throws JepException {
    DoubleField df = new DoubleField();
    // An operator table built on DoubleField makes + and * work on Double values. Precedence
    // applies: 2.0*3.0 first, then 1.0 + 6.0 = 7.0.
    FieldOperatorTable ot = new FieldOperatorTable(df);
    Jep jep = new Jep(ot);
    Object ans = jep.evaluate(jep.parse("1.0 + 2.0 * 3.0"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(7.0, ans);
  }

  @Test
  public void fieldDocTest2() throws JepException {
    DoubleField df = new DoubleField();
    BooleanField bf = new BooleanField();
    FieldCollection fc = new FieldCollection();
    fc.addField(df);
    fc.addField(bf);
    // A FieldCollection holding a DoubleField and a BooleanField lets one table handle the double
    // comparisons and the && that combines their Boolean results, giving TRUE.
    FieldOperatorTable ot = new FieldOperatorTable(fc);
    Jep jep = new Jep(ot);
    Object ans = jep.evaluate(jep.parse("1.0 < 2.0 && 2.0 < 3.0"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(Boolean.TRUE, ans);
  }

  @Test
  public void fieldDocTest3() throws JepException {
    BigIntegerField bif = new BigIntegerField();
    BigIntegerNumberFactory nf = new BigIntegerNumberFactory();
    FieldOperatorTable ot = new FieldOperatorTable(bif);
    // BigInteger literals and arithmetic: 1000^5 = 10^15, far beyond int range, printed exactly as
    // 1000000000000000.
    Jep jep = new Jep(ot, nf);
    Object ans = jep.evaluate(jep.parse("1000^5"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals("1000000000000000", ans.toString());
  }

  @Test
  public void fieldDocTest4() throws JepException {
    IntegerField intf = new IntegerField();
    DoubleField df = new DoubleField();
    NumberToDoubleDecorator ndd = new NumberToDoubleDecorator(df);
    // IntegerField comes first and the double decorator second. The asserted types show int+int
    // stays an Integer while any double operand gives a Double.
    FieldCollection fc = new FieldCollection(intf, ndd);
    FieldOperatorTable ot = new FieldOperatorTable(fc);
    IntDoubleNumberFactory nf = new IntDoubleNumberFactory();
    Jep jep = new Jep(ot, nf);
    Assertions.assertTrue(jep.evaluate(jep.parse("2+3")) instanceof Integer);
    Assertions.assertTrue(jep.evaluate(jep.parse("2.5+3.5")) instanceof Double);
    Assertions.assertTrue(jep.evaluate(jep.parse("2+3.5")) instanceof Double);
  }

  @Test
  public void fieldDocTest4a() throws JepException {
    IntegerField intf = new IntegerField();
    DoubleField df = new DoubleField();
    NumberToDoubleDecorator ndd = new NumberToDoubleDecorator(df);
    FieldCollection fc = new FieldCollection(intf, ndd);
    FieldOperatorTable ot = new FieldOperatorTable(fc);
    IntDoubleNumberFactory nf = new IntDoubleNumberFactory();
    Jep jep = new Jep(ot, nf);

    // With the default IntDoubleNumberFactory, 3.0, 3e2 and 3E2 are read as Doubles, so 2+3.0
    // gives 5.0, 2+3e2 gives 302.0 and 2+3.1 gives 5.1.
    Object ans = jep.evaluate(jep.parse("2+3"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(Integer.valueOf(5), ans);
    ans = jep.evaluate(jep.parse("2+3.0"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(5.0, ((Double) ans).doubleValue(), 1e-9);
    ans = jep.evaluate(jep.parse("2+3e2"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(302.0, ((Double) ans).doubleValue(), 1e-9);
    ans = jep.evaluate(jep.parse("2+3E2"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(302.0, ((Double) ans).doubleValue(), 1e-9);
    ans = jep.evaluate(jep.parse("2+3.1"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(Double.valueOf(5.1), ans);

    // whole numbers written with a decimal point or exponent become integers
    jep.setComponent(new IntDoubleNumberFactory(true));
    ans = jep.evaluate(jep.parse("2+3"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(Integer.valueOf(5), ans);
    ans = jep.evaluate(jep.parse("2+3.0"));
    if(PRINT_RESULTS) System.out.println(ans);
    // Under the replacement factory 3.0 becomes an Integer, so 2+3.0 gives Integer 5. Likewise 3e2
    // and 3E2 give Integer 302, while 3.1 is not whole and 2+3.1 stays Double 5.1.
    assertEquals(Integer.valueOf(5), ans);
    ans = jep.evaluate(jep.parse("2+3e2"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(Integer.valueOf(302), ans);
    ans = jep.evaluate(jep.parse("2+3E2"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(Integer.valueOf(302), ans);
    ans = jep.evaluate(jep.parse("2+3.1"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(Double.valueOf(5.1), ans);
  }

  @Test
  public void fieldDocTest5() throws JepException {
    RationalField rf = new RationalField();
    // The decorator feeds BigInteger values into the rational field. With this setup an exact
    // division gives a Rational, and a whole-valued result comes back as BigInteger, as the
    // assertions below show.
    BigIntegerToRationalDecorator bird = new BigIntegerToRationalDecorator(rf, true);
    FieldOperatorTable ot = new FieldOperatorTable(bird);
    BigIntegerNumberFactory nf = new BigIntegerNumberFactory();
    Jep jep = new Jep(ot, nf);

    Object ans = jep.evaluate(jep.parse("2+3"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(BigInteger.valueOf(5), ans);
    ans = jep.evaluate(jep.parse("2+3/2"));
    if(PRINT_RESULTS) System.out.println(ans);
    // 3/2 is kept as an exact rational and 2 + 3/2 = 7/2.
    assertEquals(new Rational(7, 2), ans);
    ans = jep.evaluate(jep.parse("3/2+3/2"));
    if(PRINT_RESULTS) System.out.println(ans);
    // 3/2 + 3/2 = 6/2 = 3, which is returned as BigInteger 3 rather than a Rational.
    assertEquals(BigInteger.valueOf(3), ans);
  }

  @Test
  public void fieldDocTest6() throws JepException {
    RationalField rf = new RationalField();
    BigIntegerToRationalDecorator bird = new BigIntegerToRationalDecorator(rf, true);
    // Decorators are stacked: Integer operands go through the BigInteger decorator and then into
    // the rational field. The asserted results come back as Integer 5, Rational 7/2 and Integer 3.
    IntegerToBigIntegerDecorator ibid = new IntegerToBigIntegerDecorator(bird, true);
    FieldOperatorTable ot = new FieldOperatorTable(ibid);
    IntegerNumberFactory nf = new IntegerNumberFactory();
    Jep jep = new Jep(ot, nf);

    Object ans = jep.evaluate(jep.parse("2+3"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(Integer.valueOf(5), ans);
    ans = jep.evaluate(jep.parse("2+3/2"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(new Rational(7, 2), ans);
    ans = jep.evaluate(jep.parse("3/2+3/2"));
    if(PRINT_RESULTS) System.out.println(ans);
    assertEquals(Integer.valueOf(3), ans);
  }

  @Test
  public void cleanerDoc1() throws JepException {
    Jep jep = new Jep();
    // TreeUtils is built with the Jep's number factory, and the cleaner is built with the Jep and
    // those utilities.
    TreeUtils tu = new TreeUtils(jep.getNumberFactory());
    ExpressionCleaner cleaner = new ExpressionCleaner(jep, tu);
    Node node = jep.parse("1*x^1+0");
    if(PRINT_RESULTS) jep.println(node);
    // Cleaning removes the identity operations: 1*x^1+0 becomes x^1, then x, as asserted.
    Node cleaned = cleaner.clean(node);
    if(PRINT_RESULTS) jep.println(cleaned);
    assertEquals("x", jep.toString(cleaned));
  }

  @Test
  public void cleanerDoc2() throws JepException {
    Jep jep = new Jep();
    // Instead of constructor arguments, TreeUtils and the cleaner are registered with
    // setComponent, and the cleaner built with no arguments still produces x.
    jep.setComponent(new TreeUtils());
    ExpressionCleaner cleaner = new ExpressionCleaner();
    jep.setComponent(cleaner);
    Node node = jep.parse("1*x^1+0");
    if(PRINT_RESULTS) jep.println(node);
    Node cleaned = cleaner.clean(node);
    if(PRINT_RESULTS) jep.println(cleaned);
    assertEquals("x", jep.toString(cleaned));
  }

  @Test
  public void cleanerDoc3() throws JepException {
    // XJep provides cleaning itself through clean, with no separate cleaner or tree utilities to
    // set up.
    XJep xjep = new XJep();
    Node node = xjep.parse("1*x^1+0");
    if(PRINT_RESULTS) xjep.println(node);
    Node cleaned = xjep.clean(node);
    if(PRINT_RESULTS) xjep.println(cleaned);
    assertEquals("x", xjep.toString(cleaned));
  }

  @Test
  public void polySimpDoc1() throws JepException {
    Jep jep = new Jep();
    // Works on polynomials in one Jep. It covers simplification, expansion, equality with and
    // without expansion, comparison, and coefficient extraction as doubles or nodes. The println
    // calls here always print, whatever PRINT_RESULTS says.
    PolynomialCreator pc = new PolynomialCreator(jep);

    Node node = jep.parse("x^3 + x*x*x +x^2 -2 x^2 + 3 x - x - x - x + 1 + 0.5");
    jep.println(node);
    // Like terms combine: x^3 + x*x*x = 2x^3, x^2 - 2x^2 = -x^2, 3x - x - x - x = 0 and 1 + 0.5 =
    // 1.5. The result is printed in rising powers as 1.5-x^2.0+2.0*x^3.0.
    Node simp = pc.simplify(node);
    jep.println(simp);
    assertEquals("1.5-x^2.0+2.0*x^3.0", jep.toString(simp));

    // (x+3)*(x+2) = x^2 + 5x + 6, printed in rising powers as 6.0+5.0*x+x^2.0.
    Node expanded = pc.expand(jep.parse("(x+3)*(x+2)"));
    jep.println(expanded);
    assertEquals("6.0+5.0*x+x^2.0", jep.toString(expanded));

    // comparison of polynomials
    Node n1 = jep.parse("x^2-1");
    Node n2 = jep.parse("-1+x^2");
    Node n3 = jep.parse("(x+1)*(x-1)");
    // equals matches x^2-1 and -1+x^2 regardless of term order but not the unexpanded product;
    // expandEquals expands (x+1)*(x-1) to x^2-1 first, so that pair also matches.
    Assertions.assertTrue(pc.equals(n1, n2));
    Assertions.assertFalse(pc.equals(n1, n3));
    Assertions.assertTrue(pc.expandEquals(n1, n3));
    // compare returns -1 for 2x-1 against x^2+1, as asserted; the ordering rule itself is not
    // restated here.
    assertEquals(-1, pc.compare(jep.parse("2 x-1"), jep.parse("x^2 + 1")));

    // coefficient arrays
    double[] coeffs = pc.toDoubleArray(pc.createPoly(jep.parse("x^2-3x+4")), "x");
    // Index i holds the coefficient of x^i: x^2 - 3x + 4 gives [4, -3, 1].
    Assertions.assertArrayEquals(new double[] {4.0, -3.0, 1.0}, coeffs, 1e-9);

    double[][] coeffs2 = pc.toDoubleArray(pc.createPoly(jep.parse("x^2+2 x y+3 x+4 y")), "x", "y");
    if(PRINT_RESULTS) System.out.println(Arrays.deepToString(coeffs2));
    // coeffs2[i][j] is the coefficient of x^i*y^j: 4y sets [0][1]=4, 3x sets [1][0]=3, 2xy sets
    // [1][1]=2 and x^2 sets [2][0]=1, with all other cells 0.
    Assertions.assertTrue(Arrays.deepEquals(new double[][] {{0.0, 4.0},{3.0, 2.0},{1.0, 0.0}}, coeffs2));

    PNodeI[] pcoeffs = pc.toCoefficientArray(pc.createPoly(jep.parse("2 a x^2+ b x+3")), "x");
    if(PRINT_RESULTS) System.out.println(Arrays.deepToString(pcoeffs));
    // Coefficients stay symbolic. The constant 3 is a PConstant at index 0 and b alone is a
    // PVariable at index 1.
    double c0 = (Double) ((PConstant) pcoeffs[0]).getValue();
    String c1 = ((PVariable) pcoeffs[1]).getName();
    assertEquals(3.0, c0, 1e-9);
    assertEquals("b", c1);
    // The x^2 coefficient 2a is a Monomial, printed as 2.0*a after conversion back to a Node.
    Node c2 = pcoeffs[2].toNode();
    Assertions.assertTrue(pcoeffs[2] instanceof Monomial);
    assertEquals("2.0*a", jep.toString(c2));

    // The result is discarded; the call only shows that two-variable PNode arrays can be produced,
    // here for a cubic in x.
    pc.toPNodeArray(pc.createPoly(jep.parse("x^3+2 x y+3 x+4 y")), "x", "y");
  }

  @Test
  public void testRewrite() throws ParseException {
    Jep jep = new Jep();
    // The rewrite visitor relies on the components registered here. reinitializeComponents is
    // called only after the ExpandBrackets rule is added, and the test keeps that order. The
    // rewritten (a+b)*(c+d) is printed, not asserted.
    jep.setComponent(new DeepCopyVisitor());
    jep.setComponent(new TreeUtils());
    jep.setComponent(new ExpressionCleaner());
    RewriteVisitor rwv = new RewriteVisitor();
    jep.setComponent(rwv);
    rwv.add(new ExpandBrackets());
    jep.reinitializeComponents();
    jep.println(rwv.rewrite(jep.parse("(a+b)*(c+d)"), true));
  }

  @Test
  public void testRewrite2() throws ParseException {
    // XJep supplies the supporting components itself, so only the rewrite visitor and its rule are
    // added before reinitializing.
    Jep jep = new XJep();
    RewriteVisitor rwv = new RewriteVisitor();
    jep.setComponent(rwv);
    rwv.add(new ExpandBrackets());
    jep.reinitializeComponents();
    jep.println(rwv.rewrite(jep.parse("(a+b)*(c+d)"), true));
  }

  @Test
  public void testXJepPreprocess() throws ParseException {
    XJep xjep = new XJep();
    // The expand function is added and components reinitialized before parsing, so preprocess can
    // evaluate expand symbolically: (x+1)*(x-1) = x^2 - 1, printed as -1.0+x^2.0.
    xjep.addFunction("expand", new Expand());
    xjep.reinitializeComponents();
    assertEquals("-1.0+x^2.0", xjep.toString(xjep.preprocess(xjep.parse("expand((x+1)*(x-1))"))));
  }

  @Test
  public void testXJepVariable() throws JepException {
    XJep xjep = new XJep();
    xjep.addVariable("x", 3.0);
    // Preprocessing an assignment stores its right-hand side as the variable's equation: y gets
    // x+1 and z gets y*y, which the next assertion confirms for y.
    xjep.preprocess(xjep.parse("y=x+1"));
    Node node = xjep.parse("z=y*y");
    xjep.preprocess(node);
    assertEquals("x+1.0", xjep.toString(((XVariable) xjep.getVariable("y")).getEquation()));

    // With recalculation on, the chain is evaluated from x = 3: y = 4 and z = 16.
    Object ans = xjep.calcVarValue("z", true);
    assertEquals(16.0, ans);

    // clearValues drops the stored values, so the next lookup has to evaluate even though
    // recalculation is off: x = 4 gives y = 5 and z = 25.
    xjep.getVariableTable().clearValues();
    xjep.setVariable("x", 4.0);
    ans = xjep.calcVarValue("z", false);
    assertEquals(25.0, ans);

    // without recalculation the value of z is unchanged
    xjep.setVariable("x", 5.0);
    ans = xjep.calcVarValue("z", false);
    assertEquals(25.0, ans);

    xjep.setVariable("x", 6.0);
    ans = xjep.calcVarValue("z", true);
    // Recalculation on again picks up x = 6: y = 7 and z = 49.
    assertEquals(49.0, ans);

    if(PRINT_RESULTS) xjep.println(node);
    // Substitutes the stored equations of right-hand-side variables into z=y*y; the result is
    // printed, not asserted.
    Node replaced = xjep.replaceRHSVariablesByEquations(node);
    if(PRINT_RESULTS) xjep.println(replaced);
  }

  @Test
  public void testStatistical() throws JepException {
    // Registers each statistical function under the name used in the expressions, then
    // reinitializes so the new functions take effect before parsing. Most functions share one
    // DoubleField. mean is registered twice with equivalent objects.
    Jep jep = new Jep();
    DoubleField df = new DoubleField();
    jep.addFunction("count", new Count(df));
    jep.addFunction("mean", new Mean(df));
    jep.addFunction("median", new Median(df));
    jep.addFunction("mode", new Mode(df));
    jep.addFunction("mean", new Mean(df));
    jep.addFunction("var_p", new Variance(Variance.Type.POPVAR, df));
    jep.addFunction("var_s", new Variance(Variance.Type.SAMPLEVAR, df));
    jep.addFunction("sd_p", new Variance(Variance.Type.POPSD, df));
    jep.addFunction("sd_s", new Variance(Variance.Type.SAMPLESD, df));
    jep.addFunction("rank", new Rank(Rank.Type.COMPETITION, true, df));
    jep.addFunction("ranks", new Ranks(Ranks.Type.COMPETITION, true, df));
    jep.addFunction("min", new ElementMinMax(ElementMinMax.Type.MIN, df));
    jep.addFunction("max", new ElementMinMax(ElementMinMax.Type.MAX, df));
    jep.addFunction("sum", new ElementSum(df));
    jep.addFunction("prod", new ElementProduct(df));
    jep.addFunction("binomPdf", new BinomialDist(false));
    jep.addFunction("binomCdf", new BinomialCdf());
    jep.addFunction("normalCdf", new NormalDist(NormalDist.Type.CDF));
    jep.addFunction("normalInv", new NormalInverse());
    jep.reinitializeComponents();

    // Functions accept separate arguments and, as the mean and ranks checks show, a single vector
    // too.
    assertEquals(4.0, jep.evaluate(jep.parse("count(1,2,3,4)")));
    assertEquals(2.5, jep.evaluate(jep.parse("mean(1,2,3,4)")));
    assertEquals(2.5, jep.evaluate(jep.parse("mean([1,2,3,4])")));
    assertEquals(2.5, jep.evaluate(jep.parse("median(1,2,3,4)")));
    assertEquals(3.0, jep.evaluate(jep.parse("mode(1,2,3,3,4)")));
    // For 1,2,3,4 the mean is 2.5 and the squared deviations sum to 2.25+0.25+0.25+2.25 = 5, so
    // the population variance is 5/4 = 1.25 and the sample variance 5/3 = 1.6667.
    assertEquals(1.25, ((Double) jep.evaluate(jep.parse("var_p(1,2,3,4)"))).doubleValue(), 1e-6);
    assertEquals(1.6666666667, ((Double) jep.evaluate(jep.parse("var_s(1,2,3,4)"))).doubleValue(), 1e-6);
    // The standard deviations are the square roots: sqrt(1.25) = 1.1180 and sqrt(5/3) = 1.2910.
    assertEquals(1.1180339887, ((Double) jep.evaluate(jep.parse("sd_p(1,2,3,4)"))).doubleValue(), 1e-6);
    assertEquals(1.2909944487, ((Double) jep.evaluate(jep.parse("sd_s(1,2,3,4)"))).doubleValue(), 1e-6);
    // As asserted, the largest value gets rank 1, so 5,6,7,8 rank as 4,3,2,1 whether passed as
    // arguments or as a vector.
    assertEquals("[4.0, 3.0, 2.0, 1.0]", jep.evaluate(jep.parse("ranks(5,6,7,8)")).toString());
    assertEquals("[4.0, 3.0, 2.0, 1.0]", jep.evaluate(jep.parse("ranks([5,6,7,8])")).toString());
    assertEquals(1.0, jep.evaluate(jep.parse("min(1,2,3,3,4)")));
    assertEquals(4.0, jep.evaluate(jep.parse("max(1,2,3,3,4)")));
    assertEquals(10.0, jep.evaluate(jep.parse("sum(1,2,3,4)")));
    assertEquals(24.0, jep.evaluate(jep.parse("prod(1,2,3,4)")));
    // binomPdf(k, n, p) with n = 4 and p = 0.5: C(4,k)/16 gives 1/16 = 0.0625, 4/16 = 0.25, 6/16 =
    // 0.375 and 4/16 = 0.25 for k = 0 to 3.
    assertEquals(0.0625, ((Double) jep.evaluate(jep.parse("binomPdf(0, 4, 0.5)"))).doubleValue(), 1e-6);
    assertEquals(0.25, ((Double) jep.evaluate(jep.parse("binomPdf(1, 4, 0.5)"))).doubleValue(), 1e-6);
    assertEquals(0.375, ((Double) jep.evaluate(jep.parse("binomPdf(2, 4, 0.5)"))).doubleValue(), 1e-6);
    assertEquals(0.25, ((Double) jep.evaluate(jep.parse("binomPdf(3, 4, 0.5)"))).doubleValue(), 1e-6);
    // C(10,2) * 0.25^2 * 0.75^8 = 45 * 0.0625 * 0.1001 = 0.2816. The cumulative value adds k = 0
    // and 1 to reach 0.5256.
    assertEquals(0.2815675735, ((Double) jep.evaluate(jep.parse("binomPdf(2, 10, 0.25)"))).doubleValue(), 1e-6);
    assertEquals(0.525592804, ((Double) jep.evaluate(jep.parse("binomCdf(2, 10, 0.25)"))).doubleValue(), 1e-6);
    // With mean 0 and standard deviation 1, the CDF at 0.3 is 0.6179, and the inverse maps
    // probability 0.3 back to -0.5244.
    assertEquals(0.6179114222, ((Double) jep.evaluate(jep.parse("normalCdf(0.3, 0.0, 1)"))).doubleValue(), 1e-6);
    assertEquals(-0.5244005127, ((Double) jep.evaluate(jep.parse("normalInv(0.3, 0.0, 1)"))).doubleValue(), 1e-6);
  }

  /**
   * A field written directly against FieldI for strings: only add, eq and ne do anything, and then
   * only when both operands are Strings; every other case returns null.
   */
  public static class StringField implements FieldI {

    private static final long serialVersionUID = 1L;

    @Override
    public Object add(Object a1, Object a2) {
      // Concatenation needs both operands to be Strings: "a" and "b" give "ab", while "a" and 2.0
      // give null.
      if(a1  instanceof String && a2 instanceof String) {
        return  ((String) a1) + ((String) a2);
      } else return null;
    }


    /**
     * Equality uses String.equals and ne is its negation; a non-String operand gives a null
     * Boolean rather than false.
     */
    @Override public Boolean eq(Object a1, Object a2) {
      if(a1  instanceof String && a2 instanceof String) {
        return  ((String) a1).equals(((String) a2));
      } else return null;
    };

    @Override public Boolean ne(Object a1, Object a2){
      if(a1  instanceof String && a2 instanceof String) {
        return  !((String) a1).equals(((String) a2));
      } else return null;
    };

    /**
     * Subtraction and every operation below return null for any input, including getOne and
     * getZero.
     */
    @Override
    public Object sub(Object a1, Object a2) {
      return null;
    }

    @Override
    public Object neg(Object a1) {
      return null;
    }

    @Override
    public Object mul(Object a1, Object a2) {
      return null;
    }

    @Override
    public Object div(Object a1, Object a2) {
      return null;
    }

    @Override
    public Object mod(Object a1, Object a2) {
      return null;
    }

    @Override
    public Object pow(Object a1, Object a2) {
      return null;
    }

    @Override public Boolean gt(Object a1, Object a2){
      return null;
    };
    @Override public Boolean ge(Object a1, Object a2){
      return null;
    };
    @Override public Boolean lt(Object a1, Object a2){
      return null;
    };
    @Override public Boolean le(Object a1, Object a2){
      return null;
    };

    @Override public Boolean and(Object a1, Object a2){
      return null;
    };
    @Override public Boolean or(Object a1, Object a2){
      return null;
    };

    @Override
    public Boolean not(Object a1) {
      return null;
    }

    @Override
    public Object getOne() {
      return null;
    }

    @Override
    public Object getZero() {
      return null;
    }



  }

  /**
   * The same string field built on AbstractComparativeField: it supplies a single cmp and does not
   * override eq, ne, gt, ge, lt or le itself. add concatenates two Strings; the remaining
   * operations return null.
   */
  public static class StringField2 extends AbstractComparativeField {

    private static final long serialVersionUID = 1L;


    @Override
    public Object add(Object a1, Object a2) {
      if(a1  instanceof String && a2 instanceof String) {
        return  ((String) a1) + ((String) a2);
      } else return null;
    }


    @Override
    public Integer cmp(Object a1, Object a2) {
      if(a1  instanceof String && a2 instanceof String) {
        // Lexicographic order through compareTo, so "abc" against "abd" gives a negative number. A
        // non-String operand gives null.
        return  ((String) a1).compareTo(((String) a2));
      } else return null;
    }

    @Override
    public Object sub(Object a1, Object a2) {
      return null;
    }

    @Override
    public Object neg(Object a1) {
      return null;
    }

    @Override
    public Object mul(Object a1, Object a2) {
      return null;
    }

    @Override
    public Object div(Object a1, Object a2) {
      return null;
    }

    @Override
    public Object mod(Object a1, Object a2) {
      return null;
    }

    @Override
    public Object pow(Object a1, Object a2) {
      return null;
    }

    @Override public Boolean and(Object a1, Object a2){
      return null;
    };
    @Override public Boolean or(Object a1, Object a2){
      return null;
    };

    @Override
    public Boolean not(Object a1) {
      return null;
    }

    @Override
    public Object getOne() {
      return null;
    }

    @Override
    public Object getZero() {
      return null;
    }

  }

  /**
   * The string field again, as a GenericField<String>: cast turns an Object into a String or null,
   * and the typed addG and cmpG work on Strings directly. Every other typed operation and both
   * integer conversions return null.
   */
  public static class StringField3 extends GenericField<String> {

    private static final long serialVersionUID = 330L;


    @Override
    public String cast(Object obj) {
      // Only String instances are accepted; any other object, Double included, gives null.
      if(obj  instanceof String) return (String) obj;
      else return null;
    }

    @Override
    public String addG(String a1, String a2) {
      // Concatenates the two already-cast Strings, e.g. "ab" and "c" give "abc".
      return  a1 + a2;
    }


    @Override
    public Integer cmpG(String a1, String a2) {
      // Same lexicographic order as StringField2's cmp, but on typed arguments with no instanceof
      // check.
      return  a1.compareTo(a2);
    }

    @Override
    public String subG(String a1, String a2) {
      return null;
    }

    @Override
    public String negG(String a1) {
      return null;
    }

    @Override
    public String mulG(String a1, String a2) {
      return null;
    }

    @Override
    public String divG(String a1, String a2) {
      return null;
    }

    @Override
    public String modG(String a1, String a2) {
      return null;
    }

    @Override
    public String powG(String a1, String a2) {
      return null;
    }

    @Override
    public String getOne() {
      return null;
    }

    @Override
    public String getZero() {
      return null;
    }

    @Override
    public Integer convertToIntE(String a1) {
      return null;
    }

    @Override
    public String convertFromInt(Integer i) {
      return null;
    }

  }

  /**
   * A structured parser assembled step by step. Its constructor first registers token matchers,
   * then the filter and grammar matchers. It then fetches the registered symbol tokens, builds the
   * statement rules from them, and finally sets the top-level rule. structureDoc2 uses it for
   * Java-style for, while, if, blocks, break and continue.
   */
  public static class MyStructuredParser extends StructuredParser {

    private static final long serialVersionUID = 350L;

    public MyStructuredParser() {
      // Token matchers come first: comments, double-quoted strings, whitespace, numbers with
      // exponents and operators.
      addSlashComments();
      addDoubleQuoteStrings();
      addWhiteSpace();
      addExponentNumbers();
      addOperatorTokenMatcher();
      //Add parentheses as symbols
      addSymbols("(",")");
      addSymbols("[","]"); //for array access
      addSymbols("{","}"); //for block

      // The comma separates function arguments and list elements in the matchers added below.
      addSymbols(",");

      // the terminator
      addSymbols(";");

      //add keywords

      // loops (Java)
      addSymbols("for");
      // Keywords are registered as symbols so the getSymbolToken calls further down can fetch
      // them; they are added before addIdentifiers is called.
      addSymbols("while");
      addSymbols("break");
      addSymbols("continue");

      // selectors (Java)
      addSymbols("if");
      addSymbols("else");

      // Implicit multiplication
      setImplicitMultiplicationSymbols("(","[");


      // Identifiers are added after every symbol and keyword, and this constructor keeps that
      // order.
      addIdentifiers();

      // After tokenizing, this filter handles the whitespace and comment tokens.
      addWhiteSpaceCommentFilter();

      // Round brackets group subexpressions and also delimit function arguments with commas.
      // Square brackets serve both list literals and array access such as m[1][2].
      addBracketMatcher("(", ")");

      addFunctionMatcher("(", ")", ",");
      addListMatcher("[", "]", ",");
      addArrayAccessMatcher("[","]");

      // Fetching tokens works only because each symbol was registered above; these tokens are the
      // delimiters the statement rules below match.
      SymbolToken LPB = getSymbolToken("(");
      SymbolToken RPB = getSymbolToken(")");

      SymbolToken LBR = getSymbolToken("{");
      SymbolToken RBR = getSymbolToken("}");

      // loops (Java)
      SymbolToken forToken = getSymbolToken("for");
      SymbolToken whileToken = getSymbolToken("while");
      SymbolToken breakToken = getSymbolToken("break");
      SymbolToken continueToken = getSymbolToken("continue");

      // selectors (Java)
      SymbolToken ifToken = getSymbolToken("if");
      SymbolToken elseToken = getSymbolToken("else");

      SymbolToken terminatorToken = getSymbolToken(";");

      // One expression rule is shared by if and while conditions, for clauses and the
      // terminated-expression statement.
      ExpressionRule bodyContext = new ExpressionRule();

      //possibly terminated expression
      PossiblyTerminatedExpressionRule ptBodyContext = new PossiblyTerminatedExpressionRule(bodyContext, terminatorToken);


      // universal rules
      StatementRule statementContext = new StatementRule();

      // we recursively permit statements
      SequenceRule blockBodyContext = new SequenceRule(statementContext);

      statementContext.addRule(new BlockRule(LBR, blockBodyContext, RBR));

      // An if takes a bracketed condition, a statement and an optional else branch, which is the
      // reason the else token is passed in.
      statementContext.addRule(new JavaIfRule(ifToken, LPB, bodyContext, RPB, statementContext,  elseToken));

      statementContext.addRule(new JavaWhileRule(whileToken, LPB, bodyContext, RPB, statementContext));

      // The for rule uses the terminator between its three clauses inside the brackets, as in
      // for(i=1;i<=10;i=i+1).
      statementContext.addRule(new JavaForRule(forToken, LPB, bodyContext, terminatorToken, RPB, statementContext));

      statementContext.addRule(new ControlRule(breakToken, terminatorToken, LoopNode.ControlValues.BREAK));
      // break and continue must be followed by the terminator token. The possibly terminated
      // expression statement is added after every keyword rule, so plain expressions such as
      // tot+=i; are handled once no keyword matches.
      statementContext.addRule(new ControlRule(continueToken, terminatorToken, LoopNode.ControlValues.CONTINUE));


      // catch separate statements
      statementContext.addRule(ptBodyContext);

      //Mandatory: specify the top level context
      setStructuredRules(blockBodyContext);

    }


  }

}
