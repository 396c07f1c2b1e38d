package com.brarovel.extensions.matrix;

import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.matrix.functions.MatrixAdd;
import com.brarovel.extensions.matrix.functions.MatrixCross;
import com.brarovel.extensions.matrix.functions.MatrixDiv;
import com.brarovel.extensions.matrix.functions.MatrixDot;
import com.brarovel.extensions.matrix.functions.MatrixEle;
import com.brarovel.extensions.matrix.functions.MatrixList;
import com.brarovel.extensions.matrix.functions.MatrixMod;
import com.brarovel.extensions.matrix.functions.MatrixMul;
import com.brarovel.extensions.matrix.functions.MatrixNeg;
import com.brarovel.extensions.matrix.functions.MatrixPow;
import com.brarovel.extensions.matrix.functions.MatrixSub;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.functions.Assign;

import java.util.Map;

/**
 * Instances of <code>MatrixOperatorTable</code> extend {@link FieldOperatorTable}
 * to include the additional operations which apply to Matrices.
 * In addition to the operations in {@link FieldOperatorTable} this includes
 * 
 * <table border="1" cellspacing="0" cellpadding="2">
 * <tr>
 * <th>Symbol</th>
 * <th>Description</th>
 * </tr>
 * <tr>
 * <td>:</td>
 * <td><code>ElementHandler(object,list of integer indexes)</code></td>
 * </tr>
 * <tr>
 * <td>.</td>
 * <td>Dot product</td>
 * </tr>
 * <tr>
 * <td>^</td>
 * <td><code>power(scalar x, scalar y)</code>, <code>powerEle</code> or scalar power</td>
 * </tr>
 * <tr>
 * <td>{}</td>
 * <td>Creation of lists, to make vectors and matrices.</td>
 * </tr>
 * </table>
 * 
 */
public class MatrixOperatorTable extends FieldOperatorTable {

  private static final long serialVersionUID=340L;

  final MatrixFieldI mfield;
  final MatrixFactoryI mfact;

  /**
   * Constructs a matrix table using the standard operations and
   * specified arithmetic.
   * @param fact the matrix factory to use 
   * @param mfield the basic arithmetic to use (respects precision of matrices)
   */
  public MatrixOperatorTable(MatrixFactoryI fact, MatrixFieldI mfield) {
    super(mfield);
    this.mfact = fact;
    this.mfield=mfield;
    // Must run after both fields are assigned, because every matrix function built there reads
    // mfield or mfact.
    setMatrixPfmcs();
  }
  
  /**
   * Constructs a table using the specified table as a template and
   * the given arithmetic functions.
   * Used by other sub classes.
   * 
   * @param table the function table to use as the template
   * @param fact the factory
   * @param mfield the arithmetic to use (respects precision of matrices)
   */
  public MatrixOperatorTable(OperatorTable2 table, MatrixFactoryI fact, MatrixFieldI mfield) {
    // Whatever functions the template carries are replaced below by setMatrixPfmcs.
    super(table,mfield);
    this.mfact = fact;
    this.mfield=mfield;
    setMatrixPfmcs();
  }

  /**
   * Constructs a new operator table sharing the operators of an 
   * existing table.
   * @param af the arithmetic to use
   * @param fact the matrix factory to use
   * @param map a map containing the operators to include
   */
  protected MatrixOperatorTable(MatrixFieldI af,MatrixFactoryI fact,
      Map<EmptyOperatorTable.OperatorKey, Operator> map){
    // setMatrixPfmcs is not called here: the operators in the map keep the functions they already
    // carry, which is how shallowCopy keeps the matrix functions.
    super(af,map);
    this.mfield=af;
    this.mfact=fact;
  }

  /**
   * Left empty so the inherited set-up does not run. If the superclass constructor calls this,
   * mfield and mfact are still null at that point, so the operators are set in setMatrixPfmcs once
   * both fields are assigned.
   */
  @Override
  protected void setBasicPfmcs() {
    
  }
  
  /**
   * Left empty for the same reason as setBasicPfmcs; the special operators are set in
   * setMatrixPfmcs.
   */
  @Override
  protected void setSpecialPfmcs() {
    
  }
  
  /**
   * Set performance the operators which can have matrix parameters.
   */
  protected void setMatrixPfmcs() {
    getOperator(BasicOperators.ADD).setPFMC( new MatrixAdd(mfield) );
    getOperator(BasicOperators.SUB).setPFMC( new MatrixSub(mfield) );
    getOperator(BasicOperators.NEG).setPFMC( new MatrixNeg(mfield) );

    getOperator(BasicOperators.MUL).setPFMC( new MatrixMul(mfield) );
    // clear the commutative flag on multiplication
    getOperator(BasicOperators.MUL).setFlag(Operator.COMMUTATIVE, false);
    getOperator(BasicOperators.DIV).setPFMC( new MatrixDiv(mfield) );
    getOperator(BasicOperators.MOD).setPFMC( new MatrixMod(mfield) );
    getOperator(BasicOperators.POW).setPFMC( new MatrixPow(mfield) );

    // The comparison and logical functions come from the inherited getters, built on the field
    // passed to the super constructor, which is mfield.
    getOperator(BasicOperators.GT).setPFMC( getGtFunction() );
    getOperator(BasicOperators.LT).setPFMC( getLtFunction() );
    getOperator(BasicOperators.EQ).setPFMC( getEqFunction() );

    getOperator(BasicOperators.LE).setPFMC( getLeFunction() );
    getOperator(BasicOperators.GE).setPFMC( getGeFunction() );
    getOperator(BasicOperators.NE).setPFMC( getNeFunction() );

    getOperator(BasicOperators.AND).setPFMC( getAndFunction() );
    getOperator(BasicOperators.OR).setPFMC( getOrFunction() );
    getOperator(BasicOperators.NOT).setPFMC( getNotFunction() );

    getOperator(SpecialOperators.ASSIGN).setPFMC( new Assign());

    // The list and element operators need the factory to build new vectors and matrices; the
    // arithmetic ones only need the field.
    getOperator(SpecialOperators.DOT).setPFMC( new MatrixDot(mfield) );
    getOperator(SpecialOperators.CROSS).setPFMC( new MatrixCross(mfield) );
    getOperator(SpecialOperators.LIST).setPFMC( new MatrixList(mfact) );
    getOperator(SpecialOperators.ELEMENT).setPFMC( new MatrixEle(mfact,mfield) );

  }

  /**
   * returns the matrix arithmetic type used.
   * @return the matrix arithmetic type used.
   */
  public MatrixFieldI getMatrixField() {
    return mfield;
  }

  /**
   * returns the matrix factory used.
   * @return the matrix factory used
   */
  public MatrixFactoryI getMatrixFactory() {
    return mfact;
  }

  /**
   * Return a shallow copy of the matrix operator table.
   * @return a shallow copy of the matrix operator table.
   */
  @Override
  public OperatorTableI shallowCopy() {
    // The copy reuses mfield and mfact and skips setMatrixPfmcs, so it works with exactly the
    // operators in this map.
    Map<EmptyOperatorTable.OperatorKey,Operator> map = threadSafeMapCopy();
    return new MatrixOperatorTable(mfield, mfact,map);
  }

}
