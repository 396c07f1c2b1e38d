package com.brarovel.extensions.matrix.externalmat;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;

/**
 * Abstract class for a factory that creates external vector and matrix objects.
 * The actual objects are specified in the two type parameters.
 * 
 * @param <M> The type of the external matrix class.
 * @param <V> The type of the external vector class. 
 */
public abstract 
class ExternalMatrixFactory<M extends MatrixI, V extends VectorI> 
      implements MatrixFactoryI {
  private static final long serialVersionUID = 401L;

  /** 
   * Create a new vector of the correct type.  
   * @param elements
   * @return a new vector
   * @throws EvaluationException 
   */
  public abstract V newVector(Object ... elements) throws EvaluationException;
  /** 
   * Create a new zero vector of the correct type.  
   * @param size 
   * @return a new zero vector of the correct type
   * @throws EvaluationException 
   */
  public abstract V zeroVec(int size) throws EvaluationException;
  /** 
   * Create a new matrix of the correct type.  
   * @param elements
   * @return a new matrix
   * @throws EvaluationException 
   */
  public abstract M newMatrix(Object[][] elements) throws EvaluationException;
  /** Create a 0 matrix of the correct type. */
  public abstract M zeroMat(int nRows, int nCols) throws EvaluationException;
  /** Create an identity matrix of the correct type. */ 
  public abstract M identity(int size) throws EvaluationException;
  /** Create an identity matrix of the correct type. */ 
  public abstract M identity(int nRows, int nCols) throws EvaluationException;
  /**
   * Only 2D dimensions are accepted. Rows come from the first dimension and columns from the last,
   * so 3x4 dimensions give a zero matrix with 3 rows and 4 columns.
   */
  public M zeroMat(Dimensions d) throws EvaluationException { 
    if(!d.is2D()) throw new EvaluationException("Dimensions must be 2D found "+d);
    return zeroMat(d.getFirstDim(), d.getLastDim());
  }
  
  /**
   * Only 1D dimensions are accepted, and the single dimension is the length.
   */
  public V zeroVec(Dimensions d) throws EvaluationException { 
    if(!d.is1D()) throw new EvaluationException("Dimensions must be 1D found "+d);
    return zeroVec(d.getFirstDim());
  }

  /**
   * Get the value of an element passing any errors on.
   * @param a
   * @return the value of an element passing any errors on.
   * @throws EvaluationException
   */
  public Object elementValue(Object a) throws EvaluationException {
    // Scalars, including null, are returned unchanged. A vector or matrix where a scalar is
    // expected throws rather than giving a null result.
    if(a instanceof VectorI)
      throw new EvaluationException("Found a VectorI expecting base type");
    if(a instanceof MatrixI)
      throw new EvaluationException("Found a MatrixI expecting base type");
    return a;
  }
}
