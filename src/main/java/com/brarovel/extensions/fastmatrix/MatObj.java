package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;

/**
 * Matrix of doubles stored in row-major order
 */
final class MatObj extends MrpRes {

  private static final long serialVersionUID = 400L;

  /** The elements in row-major order */
  double[] data;
  /** Number of rows */
  int rows;
  /** Number of columns */
  int cols;
  /** total length of the array (product of rows and cols) */
  int len;
  
  /**
   * len caches rows*cols; for a 2x3 matrix len is 6 and element (1,2) is at 1*3+2=5.
   */
  MatObj(int row, int col) {
    data=new double[row*col];
    rows=row;
    cols=col;
    len=row*col;
  }
  
  

  /**
   * Returns the dimensions of the matrix
   * @return the dimensions of the object
   */
  @Override
  public Dimensions getDimensions() {
    return Dimensions.valueOf(rows, cols);
  }

  @Override
  public String toString() {
    // Prints each row as a bracketed list inside an outer list, so a 2x2 matrix prints as [[1.0,
    // 2.0], [3.0, 4.0]].
    StringBuilder sb = new StringBuilder();
    sb.append('[');
    for(int i=0;i<rows;++i) {
      if(i>0) sb.append(", ");
      sb.append('[');
      for(int j=0;j<cols;++j) {
        if(j>0) sb.append(", ");
        sb.append(data[i*cols+j]);
      }
      sb.append(']');
    }
    sb.append(']');
    return sb.toString();
  }

  @Override
  public MatrixI copyToMat(MatrixI val) throws EvaluationException {
    // The target's shape must match exactly; val is then filled in place and returned.
    if(!val.getDimensions().equalsDim( getDimensions() ))
        throw new EvaluationException("Wrong dimensions for result, expected "+getDimensions()+" found "+val.getDimensions());
    for(int i=0;i<rows;++i) {
      for(int j=0;j<cols;++j) {
        val.setEle( i,j, data[i*cols+j] );
      }
    }
    return val;
  }



  @Override
  public double[][] toArrayMat() {
    double res[][] = new double[rows][cols];
    for(int i=0;i<rows;++i)
      if(cols>=0)
        System.arraycopy( data, i*cols, res[i], 0, cols );
    return res;
  }
  
  void fromMat(MatrixI val) {
    int nr = val.getNRows();
    int nc = val.getNCols();
    // A new array is made only when the shape differs, so repeated copies from same-sized matrices
    // reuse the existing storage.
    if(data==null || rows!=nr || cols!=nc) { 
        rows=nr;
        cols=nc;
        len = rows*cols;
        data = new double[len];
    }
    
    for(int i=0;i<nr;++i) {
      for(int j=0;j<nc;++j) {
        try {
          // The cast needs each element to be a Double; the checked EvaluationException is
          // rethrown unchecked because this method declares none.
          data[i*cols+j] = (Double) val.getEle(i, j);
        } catch (EvaluationException e) {
          throw new JepRuntimeException(e);
        }
      }
    }
  }
  
  /**
   * Copies into the current array and does not change rows or cols, so vals needs at least rows
   * rows of cols entries each.
   */
  void fromMat(double[][] vals) {
    for(int i=0;i<rows;++i) {
      if(cols>=0) {
        System.arraycopy( vals[i], 0, data, i*cols, cols);
      }
    }
  }
  
  void setEle(int i, int j, double val) {
      data[i*cols+j] = val;
  }

  @Override
  public VectorI copyToVec(VectorI res) throws EvaluationException {
    throw new EvaluationException("Cannot convert matrix to a vector");
  }

  @Override
  public double[] toArrayVec() {
    return null;
  }

  @Override
  public Double[][] toDoubleMat() throws EvaluationException {
    return toArray(new Double[rows][cols]);
  }

  @Override
  public Double[] toDoubleVec() throws EvaluationException {
    throw new EvaluationException("Cannot convert matrix to a vector");
  }
  
  Double[][] toArray(Double[][] mat) throws EvaluationException {
    // The target must already be exactly rows by cols; values are boxed into it one element at a
    // time.
    if(mat.length!=rows || mat[0].length!=cols)
      throw new EvaluationException("Wrong size for results expected "+rows+", "+cols+" found "+
          mat.length + ", "+mat[0].length);
    for(int i=0;i<rows;++i) {
      for(int j=0;j<cols;++j) {
        mat[i][j]=data[i*cols+j];
      }
    }
    return mat;
  }



  @Override
  public double[] toFlattenedArray() {
    // Returns a copy, so changing the result leaves this matrix's data unchanged.
    return data.clone();
  }

   /**
    * @return clone of the object
    */
  public MatObj duplicate() {
    MatObj res = new MatObj(rows,cols);
    if(len>=0)
      System.arraycopy(data,0,res.data, 0, len);
    return res;
  }
}
