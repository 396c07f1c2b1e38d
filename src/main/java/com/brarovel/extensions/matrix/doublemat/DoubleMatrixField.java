/*
 * Implements element, vector and matrix arithmetic for a matrix field whose entries are primitive
 * doubles. Each operation casts its MatrixI or VectorI arguments to DoubleMatrix or DoubleVector,
 * reads their public data arrays directly and returns a newly allocated result without writing to
 * the inputs. Scalars arrive as Object and are read through Number.doubleValue, while the
 * element-level methods unbox Double. Most methods take their result shape from the left operand,
 * so the right operand must be at least as large. The determinant recurses through minor for sizes
 * above three, and the logical element methods depend on a flag fixed at construction.
 */
package com.brarovel.extensions.matrix.doublemat;

import com.brarovel.extensions.field.implementations.PowerImplementations;
import com.brarovel.extensions.matrix.AbstractMatrixField;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;

public class DoubleMatrixField extends AbstractMatrixField  {

  private static final long serialVersionUID = 330L;
  
  /** flag to determine whether we treat double booleans
   */
  final boolean treat_doubles_as_booleans;

  /**
   * Leaves the boolean treatment off, so andEle, orEle and notEle return null for this instance.
   */
  public DoubleMatrixField(MatrixFactoryI factory) {
    super(factory);
    this.treat_doubles_as_booleans = false;
  }

  public DoubleMatrixField(MatrixFactoryI factory, boolean treat_doubles_as_booleans) {
    super(factory);
    this.treat_doubles_as_booleans = treat_doubles_as_booleans;
  }

  /**
   * Sums entry by entry, e.g. [[1,2]] + [[3,4]] gives [[4,6]]; rows and columns come from l, so r
   * must have at least that many.
   */
  @Override
  protected MatrixI addMM(MatrixI l, MatrixI r) {
    DoubleMatrix lm = (DoubleMatrix) l;
    DoubleMatrix rm = (DoubleMatrix) r;
    double[][] res = new double[lm.nrows][lm.ncols];

    for (int i = 0; i < lm.nrows; i++) {
      for (int j = 0; j < lm.ncols; j++) {
        res[i][j] = lm.data[i][j] + rm.data[i][j];
      }
    }
    return new DoubleMatrix(res);
  }

  /**
   * Same traversal as addMM with subtraction; the shape again comes from the left matrix.
   */
  @Override
  protected MatrixI subMM(MatrixI l, MatrixI r) {
    DoubleMatrix lm = (DoubleMatrix) l;
    DoubleMatrix rm = (DoubleMatrix) r;
    double[][] res = new double[lm.nrows][lm.ncols];

    for (int i = 0; i < lm.nrows; i++) {
      for (int j = 0; j < lm.ncols; j++) {
        res[i][j] = lm.data[i][j] - rm.data[i][j];
      }
    }
    return new DoubleMatrix(res);
  }

  @Override
  protected MatrixI negM(MatrixI mi) {
    DoubleMatrix m = (DoubleMatrix) mi;
    double[][] res = new double[m.nrows][m.ncols];

    for (int i = 0; i < m.nrows; i++) {
      for (int j = 0; j < m.ncols; j++) {
        res[i][j] = -m.data[i][j];
      }
    }
    return new DoubleMatrix(res);
  }

  /**
   * The scalar is read through Number.doubleValue, so an Integer or any other Number is accepted,
   * while a non-Number x throws ClassCastException.
   */
  @Override
  protected DoubleMatrix mulMO(MatrixI mi, Object x) {
    DoubleMatrix m = (DoubleMatrix) mi;
    double s = ((Number) x).doubleValue();

    double[][] res = new double[m.nrows][m.ncols];
    for (int i = 0; i < m.nrows; i++) {
      for (int j = 0; j < m.ncols; j++) {
        res[i][j] = m.data[i][j] * s;
      }
    }
    return new DoubleMatrix(res);
  }

  /**
   * Row-by-column product where entry (i,j) sums lm[i][k]*rm[k][j] over the left matrix's columns,
   * so a 2x3 times a 3x4 gives a 2x4 and rm needs at least lm.ncols rows.
   */
  @Override
  protected DoubleMatrix mulMM(MatrixI ml, MatrixI mr) {
    DoubleMatrix lm = (DoubleMatrix) ml;
    DoubleMatrix rm = (DoubleMatrix) mr;

    double[][] res = new double[lm.nrows][rm.ncols];
    for (int i = 0; i < lm.nrows; i++) {
      for (int j = 0; j < rm.ncols; j++) {
        double sum = 0;
        for (int k = 0; k < lm.ncols; k++) {
          sum += lm.data[i][k] * rm.data[k][j];
        }
        res[i][j] = sum;
      }
    }
    return new DoubleMatrix(res);
  }

  // Matrix Vector products
  @Override
  protected DoubleVector mulVM(VectorI absl, MatrixI mr) {
    DoubleVector l = (DoubleVector) absl;
    DoubleMatrix rm = (DoubleMatrix) mr;
    // The vector acts as a row: result entry i is l dotted with column i of rm, giving rm.ncols
    // entries, e.g. [1,2] times [[1,0],[0,1]] gives [1,2].
    double[] res = new double[rm.ncols];
    for (int i = 0; i < rm.ncols; i++) {
      double sum = 0;
      for (int k = 0; k < rm.nrows; k++) {
        sum += l.data[k] * rm.data[k][i];
      }
      res[i] = sum;
    }
    return new DoubleVector(res);
  }

  /**
   * The vector acts as a column: entry i is row i of lm dotted with r, so the result has lm.nrows
   * entries.
   */
  @Override
  protected DoubleVector mulMV(MatrixI ml, VectorI absr) {
    DoubleMatrix lm = (DoubleMatrix) ml;
    DoubleVector r = (DoubleVector) absr;
    double[] res = new double[lm.nrows];
    for (int i = 0; i < lm.nrows; i++) {
      double sum = 0;
      for (int k = 0; k < lm.ncols; k++) {
        sum += lm.data[i][k] * r.data[k];
      }
      res[i] = sum;
    }
    return new DoubleVector(res);
  }

  
  /**
   * Uses floating-point division, so an x of zero produces infinities or NaN rather than an
   * exception.
   */
  @Override
  protected DoubleMatrix divMO(MatrixI mi, Object x) {
    DoubleMatrix m = (DoubleMatrix) mi;
    double s = ((Number) x).doubleValue();

    double[][] res = new double[m.nrows][m.ncols];
    for (int i = 0; i < m.nrows; i++) {
      for (int j = 0; j < m.ncols; j++) {
        res[i][j] = m.data[i][j] / s;
      }
    }
    return new DoubleMatrix(res);
  }

  /**
   * Builds the submatrix that omits row r and column c by copying the four blocks around them,
   * shifting indices down by one past the removed row and column. For example, removing row 0 and
   * column 1 from [[1,2,3],[4,5,6],[7,8,9]] gives [[4,6],[7,9]]. The checked exception from getEle
   * is rethrown as an unchecked JepRuntimeException.
   */
  protected DoubleMatrix minor(DoubleMatrix m, int r, int c) {
    try {
      double[][] res = new double[m.getNRows() - 1][m.getNCols() - 1];
      for (int i = 0; i < r; i++) {
        for (int j = 0; j < c; j++)
          res[i][j] = m.getEle(i, j);
        for (int j = c + 1; j < m.getNCols(); j++)
          res[i][j - 1] = m.getEle(i, j);
      }
      for (int i = r + 1; i < m.getNRows(); i++) {
        for (int j = 0; j < c; j++)
          res[i - 1][j] = m.getEle(i, j);
        for (int j = c + 1; j < m.getNCols(); j++)
          res[i - 1][j - 1] = m.getEle(i, j);
      }

      return new DoubleMatrix(res);
    } catch (EvaluationException e) {
      throw new JepRuntimeException(e);
    }
  }

  
  /**
   * Closed forms handle sizes one to three, and larger matrices use cofactor expansion, with each
   * level recursing on minors until the 3x3 formula applies. Only the row count is tested, so the
   * matrix is taken to be square.
   */
  @Override
  protected Object detM(MatrixI mi) {
    DoubleMatrix m = (DoubleMatrix) mi;

    // a 1x1 matrix is its single entry
    if (m.nrows == 1) {
      return m.data[0][0];
    }
    // for 2x2 matrices use the simple method
    if (m.nrows == 2) {
      return (m.data[0][0] * m.data[1][1]) - (m.data[0][1] * m.data[1][0]);
    }
    // for 3x3 matrices use the simple method
    if (m.nrows == 3) {
      // First-row expansion of the form a(ei - fh) - b(di - fg) + c(dh - eg), written with the
      // data indices.
      return (m.data[0][0] * ((m.data[1][1] * m.data[2][2]) - (m.data[2][1] * m.data[1][2])))
          - (m.data[0][1] * ((m.data[1][0] * m.data[2][2]) - (m.data[2][0] * m.data[1][2])))
          + (m.data[0][2] * ((m.data[1][0] * m.data[2][1]) - (m.data[2][0] * m.data[1][1])));
    }

    /*
     * Laplace expansion along the first row
     */
    Double det =Double.valueOf(0);
    // Cofactor signs alternate, with plus at even columns; detM returns Object, so each recursive
    // result is cast to Double. A 4x4 matrix therefore makes four 3x3 determinant calls.
    for (int i = 0; i < m.ncols; i++) {
      DoubleMatrix minor = minor(m, 0, i);
      if ((i % 2) == 0) {
        det += m.data[0][i]*(Double)detM(minor);
      } else {
        det -= m.data[0][i]*(Double)detM(minor);
      }
    }
    return det;
  }

  /**
   * Swaps the dimensions, so a 2x3 matrix becomes a 3x2 with res[j][i] taken from m[i][j].
   */
  @Override
  protected Object transM(MatrixI mi) {
    DoubleMatrix m = (DoubleMatrix) mi;

    double[][] res = new double[mi.getNCols()][mi.getNRows()];
    for (int i = 0; i < mi.getNRows(); i++) {
      for (int j = 0; j < mi.getNCols(); j++) {
        res[j][i] = m.data[i][j];
      }
    }
    return new DoubleMatrix(res);
  }

  // vector operations
  @Override
  public Object transV(VectorI absv) {
    // A DoubleVector has no row or column orientation, so its transpose holds the same values,
    // copied into a new array independent of the input.
    DoubleVector v = (DoubleVector) absv;
    double[] res = new double[v.nrows];
    System.arraycopy(v.data, 0, res, 0, v.nrows);
    return new DoubleVector(res);
  }

  /**
   * The length comes from l, so r must be at least as long.
   */
  @Override
  protected VectorI addVV(VectorI absl, VectorI absr) {
    DoubleVector l = (DoubleVector) absl;
    DoubleVector r = (DoubleVector) absr;
    double[] res = new double[l.nrows];

    for (int i = 0; i < l.nrows; i++) {
      res[i] = l.data[i] + r.data[i];
    }
    return new DoubleVector(res);
  }

  @Override
  protected VectorI subVV(VectorI absl, VectorI absr) {
    DoubleVector l = (DoubleVector) absl;
    DoubleVector r = (DoubleVector) absr;
    double[] res = new double[l.nrows];

    for (int i = 0; i < l.nrows; i++) {
      res[i] = l.data[i] - r.data[i];
    }
    return new DoubleVector(res);
  }

  @Override
  protected VectorI negV(VectorI absm) {
    DoubleVector m = (DoubleVector) absm;
    double[] res = new double[m.nrows];

    for (int i = 0; i < m.nrows; i++) {
      res[i] = -m.data[i];
    }
    return new DoubleVector(res);
  }

  /**
   * Scales each entry by the Number scalar, which behaves as in mulMO.
   */
  @Override
  protected VectorI mulVO(VectorI absm, Object x) {
    DoubleVector m = (DoubleVector) absm;
    double s = ((Number) x).doubleValue();

    double[] res = new double[m.nrows];
    for (int i = 0; i < m.nrows; i++) {
      res[i] = m.data[i] * s;
    }
    return new DoubleVector(res);
  }

  /**
   * Dividing by a zero scalar gives infinities or NaN, as in divMO.
   */
  @Override
  protected VectorI divVO(VectorI absm, Object x) {
    DoubleVector m = (DoubleVector) absm;
    double s = ((Number) x).doubleValue();

    double[] res = new double[m.nrows];
    for (int i = 0; i < m.nrows; i++) {
      res[i] = m.data[i] / s;
    }
    return new DoubleVector(res);
  }

  // element operations, the elements are always Doubles
  @Override
  protected Object addEle(Object l, Object r) {
    // Unboxes both operands, so any element that is not a Double throws ClassCastException.
    return ((Double) l + (Double) r);
  }

  @Override
  protected Object mulEle(Object l, Object r) {
    return ((Double) l * (Double) r);
  }

  @Override
  protected Object subEle(Object l, Object r) {
    return ((Double) l - (Double) r);
  }

  // Vector Vector products
  @Override
  protected Object dotVV(VectorI absl, VectorI absr) {
    DoubleVector l = (DoubleVector) absl;
    DoubleVector r = (DoubleVector) absr;
    // Adds the pairwise products over l's length and returns them as a boxed Double, e.g.
    // [1,2,3]·[4,5,6] = 32.
    double res = 0;
    for (int i = 0; i < l.nrows; i++) {
      res += l.data[i] * r.data[i];
    }
    return res;
  }

  /**
   * Outer product: an n-vector and an m-vector give an n x m matrix whose entry (i,j) is
   * l[i]*r[j].
   */
  @Override
  protected MatrixI mulVV(VectorI absl, VectorI absr) {
    DoubleVector l = (DoubleVector) absl;
    DoubleVector r = (DoubleVector) absr;
    double[][] res = new double[l.nrows][r.nrows];
    for (int i = 0; i < l.nrows; i++) {
      for (int j = 0; j < r.nrows; j++) {
        res[i][j] = l.data[i] * r.data[j];
      }
    }
    return new DoubleMatrix(res);
  }
  
  @Override
  protected Object crossVV(VectorI absl, VectorI absr) throws EvaluationException {
    DoubleVector l = (DoubleVector) absl;
    DoubleVector r = (DoubleVector) absr;
    // Only the left operand's length is checked. For three components the usual formula gives,
    // e.g., [1,0,0] × [0,1,0] = [0,0,1], and any other length throws EvaluationException naming
    // that length.
    if (l.nrows == 3) {
      double[] res = new double[3];
      res[0] = l.data[1] * r.data[2] - l.data[2] * r.data[1];
      res[1] = l.data[2] * r.data[0] - l.data[0] * r.data[2];
      res[2] = l.data[0] * r.data[1] - l.data[1] * r.data[0];
      return new DoubleVector(res);
    } else {
      throw new EvaluationException("Wrong dimensions for cross product "
          + l.getNEles());
    }
  }

  
  // boolean valued operations
  @Override
  protected Boolean eqVV(VectorI l, VectorI r) {
    // Vectors of different lengths are unequal without reading their values. Otherwise values are
    // compared with primitive ==, so a NaN entry never matches and 0.0 equals -0.0.
    if (l.getNEles() != r.getNEles()) {
      return false;
    } else {
      DoubleVector ld = (DoubleVector) l;
      DoubleVector rd = (DoubleVector) r;
      for (int i = ld.getNEles() - 1; i >= 0; i--) {
        if (ld.data[i] != rd.data[i]) {
          return false;
        }
      }
      return true;
    }
  }

  @Override
  protected Boolean neVV(VectorI l, VectorI r) {
    // Mirrors eqVV exactly, scanning from the last element and returning true at the first
    // difference.
    if (l.getNEles() != r.getNEles()) {
      return true;
    } else {
      DoubleVector ld = (DoubleVector) l;
      DoubleVector rd = (DoubleVector) r;
      for (int i = ld.getNEles() - 1; i >= 0; i--) {
        if (ld.data[i] != rd.data[i]) {
          return true;
        }
      }
      return false;
    }
  }

  @Override
  protected Boolean eqMM(MatrixI l, MatrixI r) {
    // Shapes are compared before casting, so matrices of different shapes return false without
    // their data being read.
    if (l.getNRows() != r.getNRows()) {
      return false;
    }
    if (l.getNCols() != r.getNCols()) {
      return false;
    }
    DoubleMatrix lm = (DoubleMatrix) l;
    DoubleMatrix rm = (DoubleMatrix) r;
    for (int i = lm.getNRows() - 1; i >= 0; i--) {
      for (int j = lm.getNCols() - 1; j >= 0; j--) {
        if (lm.data[i][j] != rm.data[i][j]) {
          return false;
        }
      }
    }
    return true;
  }

  @Override
  protected Boolean neMM(MatrixI l, MatrixI r) {
    if (l.getNRows() != r.getNRows()) {
      return true;
    }
    if (l.getNCols() != r.getNCols()) {
      return true;
    }
    DoubleMatrix lm = (DoubleMatrix) l;
    DoubleMatrix rm = (DoubleMatrix) r;
    for (int i = lm.getNRows() - 1; i >= 0; i--) {
      for (int j = lm.getNCols() - 1; j >= 0; j--) {
        if (lm.data[i][j] != rm.data[i][j]) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Sums the main diagonal up to the shorter dimension, so a 2x3 matrix adds [0][0] and [1][1].
   * The first entry is read before the loop, so at least one row and one column are required.
   */
  @Override
  public Object traceM(MatrixI absm) {
    DoubleMatrix m=(DoubleMatrix) absm;
    int iterateMax=Math.min(m.nrows, m.ncols);
    double sum=m.data[0][0];
    for (int i = 1; i < iterateMax; i++) {
      sum+=m.data[i][i];
    }
    return sum;
  }

  @Override
  protected Object negEle(Object l) {
    return (-(Double) l);
  }

  @Override
  protected Object divEle(Object l, Object r) {
    return ((Double) l )/ ((Double) r);
  }

  /**
   * Java's floating remainder keeps the sign of the dividend, e.g. -7.0 % 3.0 = -1.0.
   */
  @Override
  protected Object modEle(Object l, Object r) {
    return ((Double) l ) % ((Double) r);
  }

  @Override
  protected Object powEle(Object l, Object r) {
    return PowerImplementations.power(((Double) l).doubleValue(),((Double) r).doubleValue());
  }

  /**
   * Compares primitive values rather than using Double.equals, so 0.0 equals -0.0 and NaN never
   * equals itself.
   */
  @Override
  protected Boolean eqEle(Object l, Object r) {
    return ((Double) l).doubleValue() == ((Double) r).doubleValue();
  }

  @Override
  protected Boolean neEle(Object l, Object r) {
    return ((Double) l).doubleValue() != ((Double) r).doubleValue();
  }

  @Override
  protected Boolean leEle(Object l, Object r) {
    return ((Double) l) <= ((Double) r);
  }

  @Override
  protected Boolean ltEle(Object l, Object r) {
    return ((Double) l) < ((Double) r);
  }

  @Override
  protected Boolean geEle(Object l, Object r) {
    return ((Double) l) >= ((Double) r);
  }

  @Override
  protected Boolean gtEle(Object l, Object r) {
    return ((Double) l) > ((Double) r);
  }

  @Override
  protected Boolean andEle(Object l, Object r) {
    // With the flag on, any nonzero value counts as true, so 2.0 and -0.5 give true.
    if(treat_doubles_as_booleans)
      return ((Double) l).doubleValue() != 0 && ((Double) r).doubleValue() != 0;
    else
      return null;
  }

  @Override
  protected Boolean orEle(Object l, Object r) {
    if(treat_doubles_as_booleans)
      return ((Double) l).doubleValue() != 0 || ((Double) r).doubleValue() != 0;
    else
      return null;
  }

  @Override
  protected Boolean notEle(Object l) {
    // Only zero or -0.0 maps to true; every other value, NaN included, maps to false.
    if(treat_doubles_as_booleans)
      return ((Double) l ).doubleValue() == 0;
    else
      return null;
  }

  @Override
  public Object getOne() {
    return 1.0;
  }

  @Override
  public Object getZero() {
    return 0.0;
  }

  /**
   * Returns an Integer only when o is a Double that survives truncation to int unchanged. So 3.0
   * gives 3 and 3.5 gives null. NaN and values outside the int range also give null, because
   * intValue yields 0 or saturates and the comparison fails. Any input that is not a Double gives
   * null.
   */
  @Override
  public Integer convertToInt(Object o) {
    if (o instanceof Double) {
      Double d = (Double) o;
      int i = d.intValue();
      if (i == d) {
        return Integer.valueOf(i);
      }
    }
    return null;
  }
  
  @Override
  public Object convertFromInt(Integer i) {
    // The Integer is unboxed and widened to double, so 7 becomes 7.0.
    return Double.valueOf(i);
  }

  /** no preprocessing
   */
  @Override
  public void init(Jep j) {};
  
  /** the field holds no per-instance state, so this instance is returned
   */
  @Override
  public JepComponent getLightWeightInstance() {
    return this;
  }  

}
