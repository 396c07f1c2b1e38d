package com.brarovel.extensions.matrix.genericmat;

import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepComponent;

/**
 * An abstract class for generic matrices of any type that satisfies a
 * field, such as Double, Float etc.
 *
 * @param <E> the element type
 */
public abstract class GenericMatrixField<E> implements MatrixFieldI {
  private static final long serialVersionUID = 330L;
  protected final GenericMatrixFactory<E> mf;
  final boolean skipElements;

  /**
   * Instantiates a new generic matrix field.
   *
   * @param mf the mf
   */
  public GenericMatrixField(GenericMatrixFactory<E> mf) {
    this.mf = mf;
    this.skipElements = false;
  }

  /**
   * Instantiates a new generic matrix field.
   *
   * @param mf the mf
   * @param skipEle skip element operations
   */
  public GenericMatrixField(GenericMatrixFactory<E> mf, boolean skipEle) {
    this.mf = mf;
    this.skipElements = skipEle;
  }

  /**
   * Add element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the sum l+r
   * @throws EvaluationException the evaluation exception
   */
  protected abstract E addEle(E l, E r) throws EvaluationException;

  /**
   * Sub element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the difference l-r
   * @throws EvaluationException the evaluation exception
   */
  protected abstract E subEle(E l, E r) throws EvaluationException;

  /**
   * Neg element.
   *
   * @param l the arg
   * @return the unary negative -l
   * @throws EvaluationException the evaluation exception
   */
  protected abstract E negEle(E l) throws EvaluationException;

  /**
   * Mul element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the product l*r
   * @throws EvaluationException the evaluation exception
   */
  protected abstract E mulEle(E l, E r) throws EvaluationException;

  /**
   * Mod element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the remainder l%r
   * @throws EvaluationException the evaluation exception
   */
  protected abstract E modEle(E l, E r) throws EvaluationException;

  /**
   * Div element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the division l/r
   * @throws EvaluationException the evaluation exception
   */
  protected abstract E divEle(E l, E r) throws EvaluationException;

  /**
   * Pow element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the power l^r
   * @throws EvaluationException the evaluation exception
   */
  protected abstract E powEle(E l, E r) throws EvaluationException;

  /**
   * eq element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the equality comparison as a boolean
   * @throws EvaluationException the evaluation exception
   */
  protected abstract Boolean eqEle(E l, E r) throws EvaluationException;

  /**
   * ne element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the non-equality comparison as a boolean
   * @throws EvaluationException the evaluation exception
   */
  protected abstract Boolean neEle(E l, E r) throws EvaluationException;

  /**
   * lt element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the less-than comparison as a boolean
   * @throws EvaluationException the evaluation exception
   */
  protected abstract Boolean ltEle(E l, E r) throws EvaluationException;

  /**
   * le element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the less-than-or-equal-to comparison as a boolean
   * @throws EvaluationException the evaluation exception
   */
  protected abstract Boolean leEle(E l, E r) throws EvaluationException;

  /**
   * gt element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the greater-than comparison as a boolean
   * @throws EvaluationException the evaluation exception
   */
  protected abstract Boolean gtEle(E l, E r) throws EvaluationException;

  /**
   * ge element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the greater-than-or-equal-to comparison as a boolean
   * @throws EvaluationException the evaluation exception
   */
  protected abstract Boolean geEle(E l, E r) throws EvaluationException;

  /**
   * and element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the logical and result
   * @throws EvaluationException the evaluation exception
   */
  protected abstract Boolean andEle(E l, E r) throws EvaluationException;

  /**
   * or element.
   *
   * @param l the left arg
   * @param r the right arg
   * @return the logical or result
   * @throws EvaluationException the evaluation exception
   */
  protected abstract Boolean orEle(E l, E r) throws EvaluationException;

  /**
   * not element.
   *
   * @param l the arg
   * @return the logical not result
   * @throws EvaluationException the evaluation exception
   */
  protected abstract Boolean notEle(E l) throws EvaluationException;

  @Override
  public Object add(Object l, Object r) throws EvaluationException {
    // Operands of different kinds never raise an error here, for example a matrix with a vector or
    // a matrix with a scalar. They fall through to elementValue, which returns null for vectors
    // and matrices, so the whole result is null.
    if (l instanceof VectorI && r instanceof VectorI) {
      GenericVector<E> lv = mf.cast((VectorI) l);
      GenericVector<E> rv = mf.cast((VectorI) r);
      if (lv.getNEles() != rv.getNEles()) {
        throw new EvaluationException("Add: Vector sizes do not match " + lv + " " + rv);
      }
      return add(lv, rv);
    } else if (l instanceof MatrixI && r instanceof MatrixI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      GenericMatrix<E> rm = mf.cast((MatrixI) r);
      if (lm.getNRows() != rm.getNRows() || lm.getNCols() != rm.getNCols()) {
        throw new EvaluationException("Add: Matrix sizes do not match " + lm + " " + rm);
      }
      return add(lm, rm);
    } else if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);
      if (le == null || re == null) {
        return null;
      } else {
        return addEle(le, re);
      }
    }
  }
  
  /**
   * Converts an object to an element value.
   *
   * @param o the object
   * @return the element value, or null for vectors and matrices
   * @throws EvaluationException the evaluation exception
   */
  public E elementValue(Object o) throws EvaluationException {
    // Null marks a vector or matrix. Callers test for it to return null instead of calling an
    // element operation.
    if (o instanceof VectorI) {
      return null;
    } else if (o instanceof MatrixI) {
      return null;
    } else {
      return mf.elementValue(o);
    }
  }

  /**
   * Add vector.
   *
   * @param lv left arg
   * @param rv right arg
   * @return the sum lv+rv
   * @throws EvaluationException the evaluation exception
   */
  protected GenericVector<E> add(GenericVector<E> lv, GenericVector<E> rv) throws EvaluationException {
    Object[] data = mf.buildDataArray(lv.getNEles());
    for (int i = 0; i < lv.getNEles(); i++) {
      data[i] = addEle(lv.getEle(i), rv.getEle(i));
    }
    return mf.newVectorUnchecked(data);
  }

  /**
   * Add Matrix.
   *
   * @param lm left arg
   * @param rm right arg
   * @return the sum lm+rm
   * @throws EvaluationException the evaluation exception
   */
  protected GenericMatrix<E> add(GenericMatrix<E> lm, GenericMatrix<E> rm) throws EvaluationException {
    Object[][] data = mf.buildDataArray(lm.getNRows(), lm.getNCols());
    for (int i = 0; i < lm.getNRows(); i++) {
      for (int j = 0; j < lm.getNCols(); j++) {
        data[i][j] = addEle(lm.getEle(i, j), rm.getEle(i, j));
      }
    }
    return mf.newMatrixUnchecked(data);
  }

  @Override
  public Object sub(Object l, Object r) throws EvaluationException {
    if (l instanceof MatrixI && r instanceof MatrixI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      GenericMatrix<E> rm = mf.cast((MatrixI) r);
      if (lm.getNRows() != rm.getNRows() || lm.getNCols() != rm.getNCols()) {
        throw new EvaluationException("Sub: Matrix sizes do not match " + lm + " " + rm);
      }
      return sub(lm, rm);
    } else if (l instanceof VectorI && r instanceof VectorI) {
      GenericVector<E> lv = mf.cast((VectorI) l);
      GenericVector<E> rv = mf.cast((VectorI) r);
      if (lv.getNEles() != rv.getNEles()) {
        throw new EvaluationException("Sub: Vector sizes do not match " + lv + " " + rv);
      }
      return sub(lv, rv);
    } else if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);
      if (le == null || re == null) {
        return null;
      } else {
        return subEle(le, re);
      }
    }
  }

  /**
   * Sub.
   *
   * @param lm left arg
   * @param rm right arg
   * @return the difference lm-rm
   * @throws EvaluationException the evaluation exception
   */
  protected GenericMatrix<E> sub(GenericMatrix<E> lm, GenericMatrix<E> rm) throws EvaluationException {
    Object[][] data = mf.buildDataArray(lm.getNRows(), lm.getNCols());
    for (int i = 0; i < lm.getNRows(); i++) {
      for (int j = 0; j < lm.getNCols(); j++) {
        data[i][j] = subEle(lm.getEle(i, j), rm.getEle(i, j));
      }
    }
    return mf.newMatrixUnchecked(data);
  }

  /**
   * Sub.
   *
   * @param lv left arg
   * @param rv right arg
   * @return the difference lv-rv
   * @throws EvaluationException the evaluation exception
   */
  protected GenericVector<E> sub(GenericVector<E> lv, GenericVector<E> rv) throws EvaluationException {
    Object[] data = mf.buildDataArray(lv.getNEles());
    for (int i = 0; i < lv.getNEles(); i++) {
      data[i] = subEle(lv.getEle(i), rv.getEle(i));
    }
    return mf.newVectorUnchecked(data);
  }

  @Override
  public Object neg(Object l) throws EvaluationException {
    if (l instanceof MatrixI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      return neg(lm);
    } else if (l instanceof VectorI) {
      GenericVector<E> lv = mf.cast((VectorI) l);
      return neg(lv);
    } else if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      if (le == null) {
        return null;
      }
      return negEle(le);
    }
  }

  /**
   * Neg.
   *
   * @param lm arg
   * @return the unary negative -lm
   * @throws EvaluationException the evaluation exception
   */
  protected GenericMatrix<E> neg(GenericMatrix<E> lm) throws EvaluationException {
    Object[][] data = mf.buildDataArray(lm.getNRows(), lm.getNCols());
    for (int i = 0; i < lm.getNRows(); i++) {
      for (int j = 0; j < lm.getNCols(); j++) {
        data[i][j] = negEle(lm.getEle(i, j));
      }
    }
    return mf.newMatrixUnchecked(data);
  }

  /**
   * Neg.
   *
   * @param lv arg
   * @return the unary negative -lv
   * @throws EvaluationException the evaluation exception
   */
  protected GenericVector<E> neg(GenericVector<E> lv) throws EvaluationException {
    Object[] data = mf.buildDataArray(lv.getNEles());
    for (int i = 0; i < lv.getNEles(); i++) {
      data[i] = negEle(lv.getEle(i));
    }
    return mf.newVectorUnchecked(data);
  }

  @Override
  public Object mul(Object l, Object r) throws EvaluationException {

    // The order of branches matters. Pairs of a matrix and a vector are dispatched before pairs of
    // the same kind, and those come before the single matrix or vector times scalar cases.
    if (l instanceof MatrixI && r instanceof VectorI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      GenericVector<E> rv = mf.cast((VectorI) r);

      if (lm.getNCols() != rv.getNEles()) {
        throw new EvaluationException("Mul: Matrix sizes do not match " + lm + " " + rv);
      }
      return mul(lm, rv);
    } else if (l instanceof VectorI && r instanceof MatrixI) {
      GenericMatrix<E> rm = mf.cast((MatrixI) r);
      GenericVector<E> lv = mf.cast((VectorI) l);
      if (lv.getNEles() != rm.getNRows()) {
        throw new EvaluationException("Mul: Matrix sizes do not match " + lv + " " + rm);
      }
      return mul(lv, rm);
    } else if (l instanceof MatrixI && r instanceof MatrixI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      GenericMatrix<E> rm = mf.cast((MatrixI) r);

      if (lm.getNCols() != rm.getNRows()) {
        throw new EvaluationException("Matrix *, sizes do not match " + lm + " " + rm);
      }
      return mul(lm, rm);
    } else if (l instanceof VectorI && r instanceof VectorI) {
      GenericVector<E> lv = mf.cast((VectorI) l);
      GenericVector<E> rv = mf.cast((VectorI) r);

      if (lv.getNEles() != rv.getNEles()) {
        throw new EvaluationException("Matrix *, sizes do not match " + lv + " " + rv);
      }
      return mul(lv, rv);
    } else if (l instanceof MatrixI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      return mul(lm, r);
    } else if (r instanceof MatrixI) {
      // With the scalar on the left, the product is still computed as element times scalar,
      // mulEle(m(i,j), l). An element type whose multiplication is not commutative therefore gets
      // M*l here.
      GenericMatrix<E> rm = mf.cast((MatrixI) r);
      return mul(rm, l);
    } else if (l instanceof VectorI) {
      GenericVector<E> lv = mf.cast((VectorI) l);
      return mul(lv, r);
    } else if (r instanceof VectorI) {
      GenericVector<E> rv = mf.cast((VectorI) r);
      return mul(rv, l);
    } else if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);
      if (le == null || re == null) {
        return null;
      } else {
        return mulEle(le, re);
      }
    }
  }

  /**
   * Mul matrix by matrix.
   *
   * @param lm left arg
   * @param rm right arg
   * @return the product lm * rm
   * @throws EvaluationException the evaluation exception
   */
  protected GenericMatrix<E> mul(GenericMatrix<E> lm, GenericMatrix<E> rm) throws EvaluationException {
    // The result is lm rows by rm columns. A 2x3 times a 3x4 matrix gives a 2x4 result, with each
    // entry summing 3 products starting from the zero element.
    Object[][] data = mf.buildDataArray(lm.getNRows(), rm.getNCols());
    for (int i = 0; i < lm.getNRows(); i++) {
      for (int j = 0; j < rm.getNCols(); j++) {
        E val = mf.zeroElement();
        for (int k = 0; k < lm.getNCols(); k++) {
          val = addEle(val, mulEle(lm.getEle(i, k), rm.getEle(k, j)));
        }
        data[i][j] = val;
      }
    }
    return mf.newMatrixUnchecked(data);
  }

  /**
   * Mul matrix by vec.
   *
   * @param lm left arg
   * @param rv right arg
   * @return the product lm * rv
   * @throws EvaluationException the evaluation exception
   */
  protected GenericVector<E> mul(GenericMatrix<E> lm, GenericVector<E> rv) throws EvaluationException {
    // Each result entry is the dot product of a matrix row with rv, so the result has
    // lm.getNRows() elements.
    Object[] data = mf.buildDataArray(lm.getNRows());
    for (int i = 0; i < lm.getNRows(); i++) {
      E val = mf.zeroElement();
      for (int j = 0; j < lm.getNCols(); j++) {
        val = addEle(val, mulEle(lm.getEle(i, j), rv.getEle(j)));
      }
      data[i] = val;
    }
    return mf.newVectorUnchecked(data);
  }

  /**
   * Mul vec by matrix
   *
   * @param lv left arg
   * @param rm right arg
   * @return the product lv * rm
   * @throws EvaluationException the evaluation exception
   */
  protected GenericVector<E> mul(GenericVector<E> lv, GenericMatrix<E> rm) throws EvaluationException {
    // lv is treated as a row vector. Each result entry combines lv with one column of rm, so the
    // result has rm.getNCols() elements.
    Object[] data = mf.buildDataArray(rm.getNCols());
    for (int i = 0; i < rm.getNCols(); i++) {
      E val = mf.zeroElement();
      for (int j = 0; j < rm.getNRows(); j++) {
        val = addEle(val, mulEle(lv.getEle(j), rm.getEle(j, i)));
      }
      data[i] = val;
    }
    return mf.newVectorUnchecked(data);
  }

  /**
   * Mul vec by vec. Returns a matrix
   *
   * @param lv left arg
   * @param rv right arg
   * @return the matrix product lv * rv^T
   * @throws EvaluationException the evaluation exception
   */
  protected GenericMatrix<E> mul(GenericVector<E> lv, GenericVector<E> rv) throws EvaluationException {
    Object[][] data = mf.buildDataArray(lv.getNEles(), rv.getNEles());
    for (int i = 0; i < lv.getNEles(); i++) {
      for (int j = 0; j < rv.getNEles(); j++) {
        data[i][j] = mulEle(lv.getEle(i), rv.getEle(j));
      }
    }
    return mf.newMatrixUnchecked(data);
  }

  /**
   * Mul matrix by scalar
   *
   * @param lm left arg
   * @param r the right arg
   * @return the product lm * r
   * @throws EvaluationException the evaluation exception
   */
  protected GenericMatrix<E> mul(GenericMatrix<E> lm, Object r) throws EvaluationException {
    Object[][] data = mf.buildDataArray(lm.getNRows(), lm.getNCols());
    E re = elementValue(r);
    for (int i = 0; i < lm.getNRows(); i++) {
      for (int j = 0; j < lm.getNCols(); j++) {
        data[i][j] = mulEle(lm.getEle(i, j), re);
      }
    }
    return mf.newMatrixUnchecked(data);
  }

  /**
   * Mul vec by scalar
   *
   * @param lv left arg
   * @param r the right arg
   * @return the vector product lv * r
   * @throws EvaluationException the evaluation exception
   */
  protected GenericVector<E> mul(GenericVector<E> lv, Object r) throws EvaluationException {
    Object[] data = mf.buildDataArray(lv.getNEles());
    E re = elementValue(r);
    for (int i = 0; i < lv.getNEles(); i++) {
      data[i] = mulEle(lv.getEle(i), re);
    }
    return mf.newVectorUnchecked(data);
  }

  @Override
  public Object div(Object l, Object r) throws EvaluationException {
    if (r instanceof VectorI || r instanceof MatrixI) {
      return null;
    }
    // vec / scalar, matrix / scalar
    if (l instanceof VectorI) {
      GenericVector<E> lv = mf.cast((VectorI) l);
      return div(lv, r);
    } else if (l instanceof MatrixI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      return div(lm, r);
    } else if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);

      if (le == null || re == null) {
        return null;
      }
      return divEle(le, re);
    }
  }

  /**
   * Div vec by scalar
   *
   * @param lv the left vector
   * @param r the right arg
   * @return the quotient lv / r
   * @throws EvaluationException the evaluation exception
   */
  protected GenericVector<E> div(GenericVector<E> lv, Object r) throws EvaluationException {
    Object[] data = mf.buildDataArray(lv.getNEles());
    E re = elementValue(r);
    for (int i = 0; i < lv.getNEles(); i++) {
      data[i] = divEle(lv.getEle(i), re);
    }
    return mf.newVectorUnchecked(data);
  }

  /**
   * Div matrix by scalar value
   *
   * @param lm the left matrix
   * @param r the right arg
   * @return the quotient lm / r
   * @throws EvaluationException the evaluation exception
   */
  protected GenericMatrix<E> div(GenericMatrix<E> lm, Object r) throws EvaluationException {
    Object[][] data = mf.buildDataArray(lm.getNRows(), lm.getNCols());
    E re = elementValue(r);
    for (int i = 0; i < lm.getNRows(); i++) {
      for (int j = 0; j < lm.getNCols(); j++) {
        data[i][j] = divEle(lm.getEle(i, j), re);
      }
    }
    return mf.newMatrixUnchecked(data);
  }

  @Override
  public Object mod(Object l, Object r) throws EvaluationException {
    // mod and pow have no vector or matrix branch. Any vector or matrix operand makes elementValue
    // return null, and so the result is null.
    if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);

      if (le == null || re == null) {
        return null;
      }
      return modEle(le, re);
    }
  }

  @Override
  public Object pow(Object l, Object r) throws EvaluationException {
    if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);

      if (le == null || re == null) {
        return null;
      }
      return powEle(le, re);
    }
  }

  @Override
  public Boolean eq(Object l, Object r) throws EvaluationException {
    // A matrix or vector compared with a value of another kind is unequal, false, rather than
    // unknown. Only two scalars can give null.
    if (l instanceof MatrixI) {
      if (r instanceof MatrixI) {
        GenericMatrix<E> lm = mf.cast((MatrixI) l);
        GenericMatrix<E> rm = mf.cast((MatrixI) r);
        if (!lm.getDimensions().equalsDim(rm.getDimensions())) {
          return false;
        } else {
          return eq(lm, rm);
        }
      } else {
        return false;
      }
    } else if (l instanceof VectorI) {
      if (r instanceof VectorI) {
        GenericVector<E> lv = mf.cast((VectorI) l);
        GenericVector<E> rv = mf.cast((VectorI) r);
        if (!lv.getDimensions().equalsDim(rv.getDimensions())) {
          return false;
        } else {
          return eq(lv, rv);
        }
      } else {
        return false;
      }
    } else if (r instanceof MatrixI || r instanceof VectorI) {
      return false;
    } else if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);
      if (le == null || re == null) {
        return null;
      }
      return eqEle(le, re);
    }
  }

  @Override
  public Boolean ne(Object l, Object r) throws EvaluationException {
    if (l instanceof MatrixI) {
      if (r instanceof MatrixI) {
        GenericMatrix<E> lm = mf.cast((MatrixI) l);
        GenericMatrix<E> rm = mf.cast((MatrixI) r);

        // Differing dimensions are handled inside eq, which returns false, so ne returns true for
        // them.
        return !eq(lm, rm);
      } else {
        return true;
      }
    } else if (l instanceof VectorI) {
      if (r instanceof VectorI) {
        GenericVector<E> lv = mf.cast((VectorI) l);
        GenericVector<E> rv = mf.cast((VectorI) r);
        return !eq(lv, rv);
      } else {
        return true;
      }
    } else if (r instanceof MatrixI || r instanceof VectorI) {
      return true;
    } else if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);
      if (le == null || re == null) {
        return null;
      } else {
        // A null result from the element comparison is passed on as null rather than negated.
        Boolean res = eqEle(le, re);
        if(res == null) {
          return null;
        } else {
         return !res; 
        }
      }
    }
  }

  /**
   * Checks if the left matrix is equal to the right matrix. The comparisons are
   * performed elementwise and if all such comparisons return true then the
   * matrices are considered to be equal.
   *
   * @param lm the left Matrix
   * @param rm the right Matrix
   * @return returns true if the matrices are the same size and all element are
   *     equal
   * @throws EvaluationException the evaluation exception
   */
  protected boolean eq(GenericMatrix<E> lm, GenericMatrix<E> rm) throws EvaluationException {
    // Inside a matrix or vector, an element comparison that cannot decide causes an exception
    // rather than a null, because the result type is primitive boolean.
    if (!lm.getDimensions().equalsDim(rm.getDimensions())) {
      return false;
    }
    for (int i = 0; i < lm.getNRows(); i++) {
      for (int j = 0; j < lm.getNCols(); j++) {
        E le = lm.getEle(i, j);
        E re = rm.getEle(i, j);
        Boolean eq = eqEle(le, re);
        if (eq == null) {
          throw new EvaluationException("Matrix cannot compare elements " + le + " " + re);
        }
        if (!eq) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * Checks if the left vector is equal to the right vector. The comparisons are
   * performed elementwise and if all such comparisons return true then the
   * matrices are considered to be equal.
   *
   * @param lv the left Vector
   * @param rv the right Vector
   * @return returns true if the vectors are the same size and all element are
   *     equal
   * @throws EvaluationException the evaluation exception
   */
  protected boolean eq(GenericVector<E> lv, GenericVector<E> rv) throws EvaluationException {
    if (!lv.getDimensions().equalsDim(rv.getDimensions())) {
      return false;
    }
    for (int i = 0; i < lv.getNEles(); i++) {
      E le = lv.getEle(i);
      E re = rv.getEle(i);
      Boolean eq = eqEle(le, re);
      if (eq == null) {
        throw new EvaluationException("Matrix cannot compare elements " + le + " " + re);
      }
      if (!eq) {
        return false;
      }
    }
    return true;
  }

  @Override
  public Boolean gt(Object l, Object r) throws EvaluationException {
    // The ordering and logical operators have no vector or matrix branch, so any such operand
    // gives null.
    if(skipElements) {
      return null;
    } else {
    E le = elementValue(l);
    E re = elementValue(r);
    if (le == null || re == null) {
      return null;
    }
    return gtEle(le, re);
    }
  }

  @Override
  public Boolean ge(Object l, Object r) throws EvaluationException {
    if(skipElements) {
      return null;
    } else {
    E le = elementValue(l);
    E re = elementValue(r);
    if (le == null || re == null) {
      return null;
    }
    return geEle(le, re);
    }
  }

  @Override
  public Boolean lt(Object l, Object r) throws EvaluationException {
    if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);
      if (le == null || re == null) {
        return null;
      }
      return ltEle(le, re);
    }
  }

  @Override
  public Boolean le(Object l, Object r) throws EvaluationException {
    if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);
      if (le == null || re == null) {
        return null;
      }
      return leEle(le, re);
    }
  }

  @Override
  public Boolean and(Object l, Object r) throws EvaluationException {
    if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);
      if (le == null || re == null) {
        return null;
      }
      return andEle(le, re);
    }
  }

  @Override
  public Boolean or(Object l, Object r) throws EvaluationException {
    if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      E re = elementValue(r);
      if (le == null || re == null) {
        return null;
      }
      return orEle(le, re);
    }
  }

  @Override
  public Boolean not(Object l) throws EvaluationException {
    if(skipElements) {
      return null;
    } else {
      E le = elementValue(l);
      if (le == null) {
        return null;
      }
      return notEle(le);
    }
  }

  @Override
  public Object det(Object l) throws EvaluationException {
    // Non-matrix arguments, vectors included, give null rather than an error.
    if (l instanceof MatrixI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      if (lm.getNRows() != lm.getNCols()) {
        throw new EvaluationException("det: must be a square matrix " + lm);
      }
      return det(lm);
    }
    return null;
  }

  /**
   * Determinant.
   *
   * @param l left arg
   * @return the determinant of l
   * @throws EvaluationException the evaluation exception
   */
  protected E det(GenericMatrix<E> l) throws EvaluationException {
    // A 1x1 matrix returns its single element. A 2x2 matrix uses ad - bc directly, and that case
    // also ends the recursion.
    if (l.getNRows() == 1) {
      return l.getEle(0, 0);
    } else if (l.getNRows() == 2) {
      E det = subEle(mulEle(l.getEle(0, 0), l.getEle(1, 1)), mulEle(l.getEle(0, 1), l.getEle(1, 0)));
      return det;
    } else {
      E det = mf.zeroElement();
      // Laplace expansion along the first row
      for (int i = 0; i < l.getNCols(); i++) {
        GenericMatrix<E> minor = minor(l, 0, i);
        if (i % 2 == 0) {
          det = addEle(det, mulEle(l.getEle(0, i), det(minor)));

        } else {
          det = subEle(det, mulEle(l.getEle(0, i), det(minor)));
        }
      }
      return det;
    }
  }

  @Override
  public Object trace(Object l) throws EvaluationException {
    if (l instanceof MatrixI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      return trace(lm);
    }
    return null;
  }

  /**
   * Trace.
   *
   * @param l left arg
   * @return the sum of the leading diagonal
   * @throws EvaluationException the evaluation exception
   */
  public Object trace(GenericMatrix<E> l) throws EvaluationException {
    int nrows = l.getNRows();
    int ncols = l.getNCols();
    // The diagonal stops at the shorter side, so non-square matrices are accepted. For a 2x3
    // matrix the result is (0,0)+(1,1). The sum starts from (0,0) rather than the zero element.
    int min = Math.min(nrows, ncols);
    E total = l.getEle(0, 0);
    for (int i = 1; i < min; i++) {
      total = addEle(total, l.getEle(i, i));
    }

    return total;
  }

  /**
   * Returns the minor of a matrix -- the matrix left after removing the specified
   * row and column.
   *
   * @param l the Matrix
   * @param row the row to skip
   * @param col the column to skip
   * @return minor of l
   */
  protected GenericMatrix<E> minor(GenericMatrix<E> l, int row, int col) throws EvaluationException {
    // The result is one smaller in each dimension. Entries past the skipped row or column move up
    // or left by one. For example, removing row 0 and column 1 of a 3x3 matrix moves (2,2) to
    // (1,1).
    int nCols = l.getNCols();
    int nRows = l.getNRows();
    final Object[][] data = mf.buildDataArray(nRows - 1, nCols - 1);
    // The four loops copy the quadrants above-left, above-right, below-left and below-right of the
    // removed row and column.
    for (int i = 0; i < row; i++) {
      for (int j = 0; j < col; j++) {
        data[i][j] = l.getEle(i, j);
      }
      for (int j = col + 1; j < nCols; j++) {
        data[i][j - 1] = l.getEle(i, j);
      }
    }
    for (int i = row + 1; i < nRows; i++) {
      for (int j = 0; j < col; j++) {
        data[i - 1][j] = l.getEle(i, j);
      }
      for (int j = col + 1; j < nCols; j++) {
        data[i - 1][j - 1] = l.getEle(i, j);
      }
    }
    return mf.newMatrixUnchecked(data);
  }

  @Override
  public Object trans(Object l) throws EvaluationException {
    if (l instanceof MatrixI) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      return trans(lm);
    } else if (l instanceof VectorI) {
      GenericVector<E> lv = mf.cast((VectorI) l);
      return trans(lv);
    }
    return null;
  }

  /**
   * Transpose matrix and wrap as Matrix object
   *
   * @param l the arg
   * @return the transpose of l
   */
  protected GenericMatrix<E> trans(GenericMatrix<E> l) throws EvaluationException {
    final Object[][] data = mf.buildDataArray(l.getNCols(), l.getNRows());
    for (int i = 0; i < l.getNCols(); i++) {
      for (int j = 0; j < l.getNRows(); j++) {
        data[i][j] = l.getEle(j, i);
      }
    }
    return mf.newMatrixUnchecked(data);
  }

  /**
   * Transpose vector. Returns a Vector
   *
   * @param l the arg
   * @return the Vector transpose of l
   * @throws EvaluationException the evaluation exception
   */
  protected GenericVector<E> trans(GenericVector<E> l) throws EvaluationException {
    // Vectors have no row or column orientation here, so transposing returns a duplicate with the
    // same elements.
    return mf.duplicate(l);
  }

  @Override
  public Object dot(Object l, Object r) throws EvaluationException {
    if (l instanceof VectorI && r instanceof VectorI) {
      GenericVector<E> lv = mf.cast((VectorI) l);
      GenericVector<E> rv = mf.cast((VectorI) r);
      if (lv.getNEles() != rv.getNEles()) {
        throw new EvaluationException("Vector sizes do not match " + lv + " " + rv);
      }
      return dot(lv, rv);
    }
    return null;
  }

  /**
   * Dot product.
   *
   * @param lv left arg
   * @param rv right arg
   * @return the scalar product of lv . rv
   * @throws EvaluationException the evaluation exception
   */
  protected E dot(GenericVector<E> lv, GenericVector<E> rv) throws EvaluationException {
    E res;
    // The sum is seeded with the first product rather than the zero element, so element 0 is
    // always read.
    res = mulEle(lv.getEle(0), rv.getEle(0));
    for (int i = 1; i < lv.getNEles(); i++) {
      res = addEle(res, mulEle(lv.getEle(i), rv.getEle(i)));
    }
    return res;
  }

  @Override
  public Object cross(Object l, Object r) throws EvaluationException {
    if (l instanceof VectorI && r instanceof VectorI) {
      GenericVector<E> lv = mf.cast((VectorI) l);
      GenericVector<E> rv = mf.cast((VectorI) r);
      if (lv.getNEles() != rv.getNEles()) {
        throw new EvaluationException("Vector sizes do not match " + lv + " " + rv);
      }
      if (lv.getNEles() != 3) {
        throw new EvaluationException(
            "Cross product can only be performed for vectors of length 3, have " + lv + " " + rv);
      }
      return cross(lv, rv);
    }
    return null;
  }

  /**
   * Cross product or 'vector' product. Works only for vectors of length 3.
   *
   * @param lv the left Vector
   * @param rv the right Vector
   * @return the cross product lv x rv
   * @throws EvaluationException the evaluation exception
   */
  public Object cross(GenericVector<E> lv, GenericVector<E> rv) throws EvaluationException {
    // Component formula for the cross product. For example, [1,0,0] x [0,1,0] = [0,0,1]. Lengths
    // other than 3 give null.
    if (lv.getNEles() == 3) {
      Object[] data = mf.buildDataArray(3);
      data[0] = subEle(mulEle(lv.getEle(1), rv.getEle(2)), mulEle(rv.getEle(1), lv.getEle(2)));
      data[1] = subEle(mulEle(lv.getEle(2), rv.getEle(0)), mulEle(rv.getEle(2), lv.getEle(0)));
      data[2] = subEle(mulEle(lv.getEle(0), rv.getEle(1)), mulEle(rv.getEle(0), lv.getEle(1)));
      return mf.newVectorUnchecked(data);
    } else {
      return null;
    }
  }
  
  /**
   * Swap rows of a matrix.
   * 
   * @param m the matrix
   * @param i index of row 1
   * @param j index of row 2
   * @throws EvaluationException the evaluation exception
   */
  protected void swapRows(MatrixI m, int i, int j) throws EvaluationException {
    // The matrix m is changed in place, one column at a time.
    int nCol = m.getNCols();
    for (int k = 0; k < nCol; k++) {
      Object t1 = m.getEle(i, k);
      Object t2 = m.getEle(j, k);
      m.setEle(i, k, t2);
      m.setEle(j, k, t1);
    }
  }
  
  /**
   * Multiply row.
   * 
   * @param m the matrix
   * @param row index of row to multiply
   * @param mul the element to multiply by
   * @throws EvaluationException the evaluation exception
   */
  void mulRow(GenericMatrix<E> m, int row, E mul) throws EvaluationException {
    // Changes row in place. No other row is touched.
    int nCol = m.getNCols();
    for (int i = 0; i < nCol; i++) {
      m.setEle(row, i, mulEle(m.getEle(row, i), mul));
    }
  }

  /** Sets each element (targetRow, i) to (targetRow, i) - (sourceRow, i)*mul. */
  protected void subtractMul(GenericMatrix<E> m, int targetRow, int sourceRow, E mul)
      throws EvaluationException {
    int nCol = m.getNCols();
    for (int i = 0; i < nCol; i++) {
      m.setEle(targetRow, i, subEle(m.getEle(targetRow, i), mulEle(m.getEle(sourceRow, i), mul)));
    }
  }
  
  /** 
   * Returns the zero element
   * 
   * @return zero
   */
  @Override
  public abstract E getZero();
  
  /** 
   * Gets the one.
   * 
   * @return one
   */
  @Override
  public abstract E getOne();
  
  /** 
   * Returns the inverse of a matrix.
   * 
   * @param mat the matrix to be inverted
   * @return the inverse, A<sup>-1</sup> of A
   * @throws EvaluationException
   */
  protected GenericMatrix<E> invMat(GenericMatrix<E> mat)
      throws EvaluationException {
    // The determinant is found for every size, but only the 2x2 and 3x3 branches divide by it.
    // Larger matrices use it only for the zero test.
    E det = det(mat);
    if(det == null) {
      throw new EvaluationException("Could not calculate the determinant of " + mat);
    }
    // Both inverse formulas below divide by det, so a zero determinant is rejected here.
    if(eqEle(det, getZero())) {
      throw new EvaluationException("Cannot invert matrix with zero determinant " + mat);
    }
    
    int nRows = mat.getNRows();
    if (nRows == 2) {
      // This is the 2x2 adjugate divided by det. For [[1,2],[3,4]], det = 4-6 = -2 and res =
      // [[4,-2],[-3,1]], giving [[-2,1],[1.5,-0.5]].
      GenericMatrix<E> res = mf.identity(2);
      res.setEle(0, 0, mat.getEle(1, 1));
      res.setEle(0, 1, negEle(mat.getEle(0, 1)));
      res.setEle(1, 0, negEle(mat.getEle(1, 0)));
      res.setEle(1, 1, mat.getEle(0, 0));
      GenericMatrix<E> norm = div(res, det);
      return norm;
    }  else if (nRows == 3) {
        E a = mat.getEle(0,0);
        E b = mat.getEle(0,1);
        E c = mat.getEle(0,2);
        E d = mat.getEle(1,0);
        E e = mat.getEle(1,1);
        E f = mat.getEle(1,2);
        E g = mat.getEle(2,0);
        E h = mat.getEle(2,1);
        E i = mat.getEle(2,2);
        
        E A = subEle( mulEle(e,i), mulEle(f,h));
        E B = subEle( mulEle(f,g), mulEle(d,i));
        E C = subEle( mulEle(d,h), mulEle(e,g));
        E D = subEle( mulEle(c,h), mulEle(b,i));
        E E = subEle( mulEle(a,i), mulEle(c,g));
        E F = subEle( mulEle(b,g), mulEle(a,h));
        E G = subEle( mulEle(b,f), mulEle(c,e));
        E H = subEle( mulEle(c,d), mulEle(a,f));
        E I = subEle( mulEle(a,e), mulEle(b,d));

        GenericMatrix<E> res = mf.identity(3);
        res.setEle(0, 0, A);
        res.setEle(0, 1, D);
        res.setEle(0, 2, G);
        res.setEle(1, 0, B);
        res.setEle(1, 1, E);
        res.setEle(1, 2, H);
        res.setEle(2, 0, C);
        res.setEle(2, 1, F);
        res.setEle(2, 2, I);
        
        GenericMatrix<E> norm = div(res, det);
        return norm;
    } else {
      // gauss-jordan
      GenericMatrix<E> copy = mf.newMatrix(mat.toArray(new Object[nRows][nRows]));
      GenericMatrix<E> res = mf.identity(nRows);
      return gaussJordan(nRows, copy, res);
    }
  }

  /**
   * Calculate size.
   *
   * @param ele the ele
   * @return the e
   * @throws EvaluationException the evaluation exception
   */
  protected E calcSize(E ele)
      throws EvaluationException {
    // The square is used as the size for pivot selection in gaussJordan. Subclasses can override
    // calcSize and cmpSize for element types where a square does not give an order.
    E sq = mulEle(ele, ele);
    return sq;
  }


  /**
   * Compares two sizes.
   *
   * @param size the size
   * @param max the max
   * @return true, if size gt max
   * @throws EvaluationException the evaluation exception
   */
  protected boolean cmpSize(E size, E max)
      throws EvaluationException {
    return gtEle(size, max);

  }
  
  /**
   * Gauss jordan.
   *
   * @param nRows the n rows
   * @param copy the copy
   * @param res the res
   * @return the generic matrix
   * @throws EvaluationException the evaluation exception
   */
  GenericMatrix<E> gaussJordan(int nRows, GenericMatrix<E> copy,
      GenericMatrix<E> res) throws EvaluationException {
    // Gauss-Jordan elimination with partial pivoting. Every row operation on copy is repeated on
    // res, so when copy has been reduced to the identity, res holds copy⁻¹ times its starting
    // value. Both matrices are changed in place, and the returned matrix is the same object as
    // res.
    for (int i = 0; i < nRows; i++) {
      // find max row for i column
      E ele = copy.getEle(i, i);
      // The pivot is the row whose entry in column i has the largest size, as defined by calcSize
      // and cmpSize. Because cmpSize is a strict greater-than, a tie keeps the earliest row.
      E maxSq = calcSize(ele);
      int maxIndex = i;
      for (int j = i + 1; j < nRows; j++) {
        ele = copy.getEle(j, i);
        E sq = calcSize(ele);
        if (cmpSize(sq, maxSq)) {
          maxSq = sq;
          maxIndex = j;
        }
      }
      // swap maxrow i
      if (maxIndex != i) {
        // The two swaps must stay paired. Swapping only copy would leave res out of step with the
        // reduced system.
        swapRows(copy, i, maxIndex);
        // swap also in res
        swapRows(res, i, maxIndex);
      }
      ele = copy.getEle(i, i);
      // Scaling row i by 1/pivot sets copy(i,i) to one. The subtraction below relies on that one
      // to clear column i.
      E mul = divEle(getOne(), ele);
      mulRow(copy, i, mul);
      mulRow(res, i, mul);
      for (int j = 0; j < nRows; j++) {
        if (i != j) {
          // Since copy(i,i) is now one, subtracting row i times copy(j,i) sets copy(j,i) to zero.
          // For example, with copy(j,i) = 3, the new entry is 3 - 1*3 = 0.
          mul = copy.getEle(j, i);
          subtractMul(copy, j, i, mul);
          subtractMul(res, j, i, mul);
        }
      }
    }

    return res;
  }
  
  @Override
  public Object inv(Object l) throws EvaluationException {
    // Only GenericMatrix instances are inverted. Any other value, even another MatrixI, gives
    // null.
    if (l instanceof GenericMatrix) {
      GenericMatrix<E> lm = mf.cast((MatrixI) l);
      if (lm.getNRows() != lm.getNCols()) {
        throw new EvaluationException("inv: must be a square matrix " + lm);
      }
      return invMat(lm);
    }
    return null;
  }
  
  /** 
   * Pre multiplies the specified B matrix by the inverse of the current
   * matrix, A<sup>-1</sup>B'', by solving for B' in the equation
   * A.B' = B where A is the current matrix.
   * <p>A should not be mutated unless it is a duplicate matrix 
   * that can be used as scratch space.</p>
   * 
   * @param A the matrix to pre-multiply by
   * @param b the right hand side
   * @return x = A<sup>-1</sup>b
   * @throws EvaluationException
   */
  protected MatrixI solveMM(GenericMatrix<E> A, GenericMatrix<E> b) throws EvaluationException 
  {
   
    // gauss-jordan
    GenericMatrix<E> copy = mf.newMatrix(A.toArray(new Object[A.getNRows()][A.getNCols()]));
    // Both A and b are copied, so the caller's matrices are not changed by the elimination. The
    // result has the shape of b.
    GenericMatrix<E> res = mf.newMatrix(b.toArray(new Object[b.getNRows()][b.getNCols()]));
    return gaussJordan(A.getNRows(), copy, res);
  }

  protected VectorI solveMV(GenericMatrix<E> A, GenericVector<E> b) throws EvaluationException  {
    
    // gauss-jordan
    GenericMatrix<E> copy = mf.newMatrix(A.toArray(new Object[A.getNRows()][A.getNCols()]));
    
    // copy array data to a matrix
    Object [][] bData = new Object[b.getNEles()][1];
    // b is wrapped as an n x 1 column so that gaussJordan can apply its row operations to it.
    // Column 0 of the result is then unpacked back into a vector.
    for(int i=0; i<b.getNEles(); i++) {
      bData[i][0] = b.getEle(i);
    }
    GenericMatrix<E> bMat = mf.newMatrix(bData);
       
    // solve A.y = b
    MatrixI resMat = gaussJordan(A.getNRows(), copy, bMat);
    
    // copy to a vector
    Object [] data = new Object[b.getNEles()];
    for(int i=0; i<b.getNEles(); i++) {
      data[i] = resMat.getEle(i, 0);
    }
    return mf.newVector(data);
  }

  @Override
  public Object solve(Object A, Object B) throws EvaluationException {
    // A must be a GenericMatrix and must be square. B must have the same number of rows as A,
    // counting elements for a vector.
    if(!(A instanceof GenericMatrix)) {
      throw new EvaluationException("Can only solve equations when lhs is a square matrix" + A);
    }
    GenericMatrix<E> matA = mf.cast((MatrixI) A);
    int nRows = matA.getNRows();
    if(nRows != matA.getNCols()) { 
      throw new EvaluationException("Can only solve equations when lhs is a square matrix" + A);
    }
    
    if(B instanceof MatrixI) {
      GenericMatrix<E> matB = mf.cast((MatrixI) B);
      if(nRows != matB.getNRows()) { 
        throw new EvaluationException("Can only solve equations when number of rows on left and right match" +  A +" " + B);
      }
      return solveMM(matA, matB);
    } 
    
    else if(B instanceof VectorI) {
      GenericVector<E> vecB = mf.cast((VectorI) B);
      if(nRows != vecB.getNEles()) { 
        throw new EvaluationException("Can only solve equations when number of rows on left and right match" +  A +" " + B);
      }
      return solveMV(matA, vecB);
    }
    
    else {
      throw new EvaluationException("solve: second argument must be matrix or vector");
    }
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return null;
  }


}
