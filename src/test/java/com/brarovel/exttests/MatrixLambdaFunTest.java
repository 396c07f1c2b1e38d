/*
 * Reruns the inherited lambda-function tests with lists held as double vectors and matrices, and
 * checks two list processors directly. setUp adds range, ternary, lambda and send-to operators to
 * the DoubleMatrixComponents operator table and builds a ConfigurableParser step by step. It then
 * passes the parser, a MatrixListProcessor, the components and a LambdaFunctionSet to a new Jep.
 * The two processor tests turn four row vectors into a matrix and back again. Parent tests that
 * need Java lists, integer results or tensors are overridden as disabled methods, and testFactors
 * swaps in a padding processor before delegating.
 */
package com.brarovel.exttests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.brarovel.extensions.lambda.ExternalMap;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.lambda.LambdaFunctionSet;
import com.brarovel.extensions.lambda.LambdaRange;
import com.brarovel.extensions.lambda.MatrixListProcessor;
import com.brarovel.extensions.lambda.PaddingListProcessor;
import com.brarovel.extensions.lambda.SendTo;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.configurableparser.matchers.ListOrRangeGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.NumberTokenMatcher;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.javaops.TernaryConditional;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

public class MatrixLambdaFunTest extends LambdaFunTest {

  private DoubleMatrixComponents dmc;

  @Override
  @BeforeEach
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public void setUp() {
    // ListType and MatrixType are inherited fields, set here to the vector and matrix interfaces
    // used as list types in this configuration.
    ListType = VectorI.class;
    MatrixType = MatrixI.class;
    dmc = new DoubleMatrixComponents();

    OperatorTable2 root = dmc.getMatrixOperatorTable();

    // lambdaOp is an inherited field, so the same => instance is both kept for the tests and
    // inserted into the table below.
    lambdaOp = new Operator("=>", new LambdaFunGenerator(), Operator.BINARY);

    @SuppressWarnings("serial")
    RangeOperator tmpRange = new RangeOperator("..", "[", "]", new LambdaRange(),
        16386);
    // The range operator, written [a..b], is registered under the table's RANGE key and placed
    // relative to the list operator.
    root.addOperator(OperatorTable2.SpecialOperators.RANGE, tmpRange, root.getList());
    TernaryOperator ternaryOp = new TernaryOperator("cond", "?", ":", new TernaryConditional(),
        32775);
    @SuppressWarnings("serial")
    var ternaryKey = new EmptyOperatorTable.OperatorKey() {};
    root.insertOperator(ternaryKey, ternaryOp, root.getAssign());
    @SuppressWarnings("serial")
    var lambdaOpKey = new EmptyOperatorTable.OperatorKey() {};
    root.insertOperator(lambdaOpKey, lambdaOp, root.getAssign());
    // The -> send-to operator is inserted without a key. All three insertions here are placed
    // relative to the assignment operator.
    root.insertOperator(new Operator("->", new SendTo(), 6), root.getAssign());

    ConfigurableParser cp = new ConfigurableParser();
    cp.addHashComments();
    cp.addSlashComments();
    cp.addSingleQuoteStrings();
    cp.addDoubleQuoteStrings();
    cp.addWhiteSpace();
    // The lookahead (?!\.) stops a number with a trailing dot from taking the first dot of a
    // range. So 1..3 reads as 1, .., 3, while 2. on its own still matches and the exponent suffix
    // stays optional.
    cp.addTokenMatcher(new NumberTokenMatcher(
        "((\\d+\\.\\d+)|(\\d+\\.(?!\\.))|(\\.\\d+)|(\\d+))(?:[eE][+-]?\\d+)?"));
    cp.addSymbols("(", ")", "[", "]", ",", "..");
    cp.setImplicitMultiplicationSymbols("(", "[");
    cp.addOperatorTokenMatcher();
    cp.addIdentifiers();
    cp.addSemiColonTerminator();
    cp.addWhiteSpaceCommentFilter();
    cp.addBracketMatcher("(", ")");
    cp.addFunctionMatcher("(", ")", ",");
    // Square brackets are claimed by both the list-or-range grammar matcher and the array-access
    // matcher. They are added in this order.
    cp.addGrammarMatcher(new ListOrRangeGrammarMatcher(cp.getSymbolToken("["), cp.getSymbolToken("]"),
        cp.getSymbolToken(","), cp.getSymbolToken("..")));
    cp.addArrayAccessMatcher("[", "]");
    MatrixFactoryI fac = dmc.getMatrixFactory();
    // lp is an inherited field. The same processor is passed to Jep, and testFactors later
    // replaces it.
    lp = new MatrixListProcessor(fac, dmc.getMatrixField());

    jep = new Jep(cp, lp, dmc, new LambdaFunctionSet());
  }

  @Test
  public void testMatrixListProcessor() throws Exception {
    DoubleMatrixComponents dmc = new DoubleMatrixComponents();
    MatrixFactoryI fac = dmc.getMatrixFactory();
    MatrixListProcessor mlp = new MatrixListProcessor(fac, dmc.getMatrixField());
    
    // Four rows of length 3, so the expected matrix is 4 rows by 3 columns.
    VectorI v1 = fac.newVector(1d, 2d, 3d);
    VectorI v2 = fac.newVector(4d, 5d, 6d);
    VectorI v3 = fac.newVector(7d, 8d, 9d);
    VectorI v4 = fac.newVector(10d, 11d, 12d);
    
    // c1 to c3 are the columns of that matrix, each collecting one position from every row.
    VectorI c1 = fac.newVector(1d, 4d, 7d, 10d);
    VectorI c2 = fac.newVector(2d, 5d, 8d, 11d);
    VectorI c3 = fac.newVector(3d, 6d, 9d, 12d);

    List<Object> list = new ArrayList<>();
    list.add(v1);
    list.add(v2);
    list.add(v3);
    list.add(v4);
    
    var result = mlp.fromList(list);
    
    assertInstanceOf(MatrixI.class, result);
    @SuppressWarnings("unchecked")
    MatrixI mat = (MatrixI) result;
    
    assertEquals(3, mat.getNCols());
    assertEquals(4, mat.getNRows());
    
    assertEquals(1d, mat.getEle(0, 0));
    assertEquals(5d, mat.getEle(1, 1));
    // getEle takes (row, column), so element (3, 2) is the last entry of v4, which is 12.
    assertEquals(12d, mat.getEle(3, 2));
    
    // fromArgs goes the other way and yields exactly four vectors equal to the input rows, in
    // order.
    var args = mlp.fromArgs(mat);
    
    var it = args.iterator();
    
    var r1 = it.next();
    var r2 = it.next();
    var r3 = it.next();
    var r4 = it.next();
    
    assertFalse(it.hasNext());
    
    assertEquals(v1, r1);
    assertEquals(v2, r2);
    assertEquals(v3, r3);
    assertEquals(v4, r4);
    
    var rows = new MatrixListProcessor.MatrixRowsIterable(mat, fac).iterator();
    var rr1 = rows.next();
    var rr2 = rows.next();
    var rr3 = rows.next();
    var rr4 = rows.next();
    
    assertFalse(rows.hasNext());
    
    assertEquals(v1, rr1);
    assertEquals(v2, rr2);
    assertEquals(v3, rr3);
    assertEquals(v4, rr4);
    
    
    // Columns are read top to bottom, so the first one is 1, 4, 7, 10. There are exactly three
    // columns.
    var cols = new MatrixListProcessor.MatrixColsIterable(mat, fac).iterator();
    var c1c = cols.next();
    var c2c = cols.next();
    var c3c = cols.next();

    assertFalse(cols.hasNext());
    
    assertEquals(c1, c1c);
    assertEquals(c2, c2c);
    assertEquals(c3, c3c);
  }
  
  @Test
  public void testPaddingListProcessor() throws Exception {
    DoubleMatrixComponents dmc = new DoubleMatrixComponents();
    MatrixFactoryI fac = dmc.getMatrixFactory();
    PaddingListProcessor plp = new PaddingListProcessor(fac, dmc.getMatrixField());
    
    VectorI v1 = fac.newVector(1d, 2d, 3d);
    // The rows have lengths 3, 1, 2 and 3, and the shorter ones are padded with zeros to the
    // longest length, three.
    VectorI v2 = fac.newVector(4d);
    VectorI v3 = fac.newVector(7d, 8d);
    VectorI v4 = fac.newVector(10d, 11d, 12d);

    List<Object> list = new ArrayList<>();
    list.add(v1);
    list.add(v2);
    list.add(v3);
    list.add(v4);
    
    var result = plp.fromList(list);
    
    assertInstanceOf(MatrixI.class, result);
    @SuppressWarnings("unchecked")
    MatrixI mat = (MatrixI) result;
    
    assertEquals(3, mat.getNCols());
    assertEquals(4, mat.getNRows());
    
    assertEquals(1d, mat.getEle(0, 0));
    // Row 2 is v3 = (7, 8), so column 1 holds 8 and the padded cell (2, 2) is zero.
    assertEquals(8d, mat.getEle(2, 1));
    assertEquals(12d, mat.getEle(3, 2));
    
    var args = plp.fromArgs(mat);
    
    var it = args.iterator();
    
    var r1 = it.next();
    var r2 = it.next();
    var r3 = it.next();
    var r4 = it.next();
    
    assertFalse(it.hasNext());
    
    assertEquals(v1, r1);
    // Rows come back at the padded width, so v2 returns as (4, 0, 0) rather than as the original
    // one-element vector.
    assertEquals(fac.newVector(4d, 0d, 0d), r2);
    assertEquals(fac.newVector(7d, 8d, 0d), r3);
    assertEquals(v4, r4);
  }

  // Overridden versions of some tests

  @Override
  public void testFactors() throws Exception {
    // Switch to a padding list processor before running the parent test
    jep.setComponent(new PaddingListProcessor(dmc.getMatrixFactory(), dmc.getMatrixField()));

    // Reinitialising after setComponent lets the other components work with the new padding
    // processor before the parent test parses anything.
    jep.reinitializeComponents();
    super.testFactors();
  }

  /**
   * An empty, disabled override keeps the parent's version from running here.
   */
  @Override
  @Disabled("Parent test dependent on using List")
  public void testSendTo() throws JepException {
  }

  @Override
  @Test
  public void testExternalMap_ToInt() throws JepException {
    // fields are real so return is double
    jep.addFunction("toInt", new ExternalMap(UnaryFunction.instanceOf(rec ->
    ((Number) rec).intValue())));
    // Reinitialising after addFunction makes toInt available to the parse below.
    this.jep.reinitializeComponents();

    Node n = jep.parse("toInt([1.2, 2.7, 3.0])");
    Object ans = jep.evaluate(n);
    if (PRINT_RESULTS)
      System.out.println(ans);
    // intValue truncates, so 1.2, 2.7 and 3.0 map to 1, 2 and 3, and the resulting vector prints
    // them back as doubles.
    assertEquals("[1.0, 2.0, 3.0]",ans.toString());
    
  }
  
  @Override
  @Disabled("Parent test dependent integer results")
  public void testFieldRange() throws Exception {
    // Unlike the other disabled overrides, this one would delegate to the parent body if it were
    // enabled.
    super.testFieldRange();
  }

  /**
   * Disabled with an empty body, like the other tensor-based cases below.
   */
  @SuppressWarnings("unchecked")
  @Override
  @Disabled("Can't work with tensors")
  public void test_nested_cartesian() throws Exception {
  }


  @SuppressWarnings("unchecked")
  @Override
  @Disabled("Can't work with tensors")
  public void test_cartesian() throws Exception {
  }

  @SuppressWarnings("unchecked")
  @Override
  @Disabled("Can't work with tensors")
  public void test_apply_with_tensor_signatures() throws JepException {
  }

  /**
   * The last disabled override, so no prime-building check runs in the matrix configuration.
   */
  @SuppressWarnings("unchecked")
  @Override
  @Disabled("Does not work with matrices")
  public void test_primesBuilder() throws Exception {
  }  
}
