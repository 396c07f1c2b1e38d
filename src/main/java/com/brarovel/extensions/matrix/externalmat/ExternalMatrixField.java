/*
 * Implements matrix-field arithmetic by sorting each operand by runtime type (VectorI, MatrixI or
 * anything else), checking sizes, and handing the work to abstract typed hooks that a subclass
 * writes for its external matrix and vector classes. Scalar operands are first screened by
 * elementValue, which answers null for vectors and matrices and otherwise defers to the factory.
 * They then go through the overridable *Ele methods to the base field. A null result marks an
 * operand combination this class does not handle, such as a vector added to a scalar. The factory
 * mf is also used to build new vectors when transposing.
 */
package com.brarovel.extensions.matrix.externalmat;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;

/**
 * A matrix field which uses external matrix and vector classes,
 * created by an {@link ExternalMatrixFactory}.
 * Scalar operations are passed on to a base field.
 */
public abstract class ExternalMatrixField<M extends MatrixI, V extends VectorI> 
       implements MatrixFieldI {
  private static final long serialVersionUID = 1L;
  /** Creates new ExternalMatrixFields. */
  public ExternalMatrixField(ExternalMatrixFactory<M,V> mf, FieldI base) {
    // Both collaborators are fixed here: mf screens scalars and builds vectors, and base does all
    // scalar arithmetic.
    this.mf=mf;
    this.base = base;
  }

  /** The underlying MatrixFactory. */
  final ExternalMatrixFactory<M,V> mf;
  /** The actual field for scalar operations. */
  final FieldI base;
  
  /**
   * Unchecked cast. Callers test instanceof MatrixI first, but whether the object really is of the
   * concrete type M is not checked at this point.
   */
  protected M castM(Object o) { return (M)o; }

  /**
   * Unchecked cast like castM. Callers test instanceof VectorI first.
   */
  protected V castV(Object o) { return (V)o; }

  // Addition
  
  protected Object addEle(Object a, Object b) throws EvaluationException {
    return base.add(a,b);
  }
  protected abstract V addVV(V a, V b) throws EvaluationException;
  protected abstract M addMM(M a, M b) throws EvaluationException;
  @Override
  public Object add(Object a, Object b) throws EvaluationException {
    // Two vectors must have equal element counts before addVV runs; for example, 3 and 4 elements
    // throws instead of adding.
    if((a instanceof VectorI) && (b instanceof VectorI)) {
      VectorI a1 = castV(a);
      VectorI b1 = castV(b);
      if(a1.getNEles()!=b1.getNEles())
        throw new EvaluationException("Vector sizes do not match "+a1+" "+b1);
      return addVV((V)a1,(V)b1);
    }
    // Matrices must agree in both row and column count; a 2x3 plus a 3x2 throws.
    if((a instanceof MatrixI) && (b instanceof MatrixI)) {
      MatrixI a1 = castM(a);
      MatrixI b1 = castM(b);
      if(a1.getNRows() != b1.getNRows() || a1.getNCols() != b1.getNCols())
        throw new EvaluationException("Matrix sizes do not match "+a1+" "+b1);
      return addMM((M)a1,(M)b1);
    }
    // Reached for any mix other than vector+vector or matrix+matrix. A vector or matrix operand
    // screens to null, so vector+scalar or vector+matrix returns null rather than throwing.
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1 == null||b1==null) return null;
    return addEle(a1,b1);
  }

  /**
   * Vectors and matrices are intercepted here so that the factory's elementValue, which throws for
   * them, only ever sees other values.
   */
  public Object elementValue(Object a) throws EvaluationException {
    if(a instanceof VectorI) return null;
    if(a instanceof MatrixI) return null;
    return mf.elementValue(a);
  }

  // Subtraction
  protected Object subEle(Object a, Object b) throws EvaluationException {
    return base.sub(a,b);
  }
  protected abstract V subVV(V a, V b) throws EvaluationException;
  protected abstract M subMM(M a, M b) throws EvaluationException;
  @Override
  public Object sub(Object a, Object b) throws EvaluationException {
    // Same rules as add: equal shapes for matrices, equal lengths for vectors, and null for mixed
    // kinds.
    if((a instanceof MatrixI) && (b instanceof MatrixI)) {
      MatrixI a1 = castM(a);
      MatrixI b1 = castM(b);
      if(a1.getNRows() != b1.getNRows() || a1.getNCols() != b1.getNCols())
        throw new EvaluationException("Matrix sizes do not match "+a1+" "+b1);
      return subMM((M)a1,(M)b1);
    }
    if((a instanceof VectorI) && (b instanceof VectorI)) {
      VectorI a1 = castV(a);
      VectorI b1 = castV(b);
      if(a1.getNEles()!=b1.getNEles())
        throw new EvaluationException("Vector sizes do not match "+a1+" "+b1);
      return subVV((V)a1,(V)b1);
    }
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1 == null || b1==null) return null;
    return subEle(a1,b1);
  }

  protected Object negEle(Object a) throws EvaluationException {
    return base.neg(a);
  }
  protected abstract V negV(V a) throws EvaluationException;
  protected abstract M negM(M a) throws EvaluationException;
  @Override
  public Object neg(Object a) throws EvaluationException {
    // Structured values go straight to their hooks; only other values are screened and negated by
    // the base field.
    if(a instanceof MatrixI) return negM(castM(a));
    if(a instanceof VectorI) return negV(castV(a));
    Object a1 = elementValue(a);
    if(a1 == null) return null;
    return negEle(a1);
  }

  // Multiplication (of which there are many since we are including vector and
  // matrix products)
  protected Object mulEle(Object a, Object b) throws EvaluationException {
    return base.mul(a,b);
  }
  protected abstract V mulVO(V a, Object b) throws EvaluationException;
  protected abstract M mulMO(M a, Object b) throws EvaluationException;
  protected abstract M mulVV(V a, V b) throws EvaluationException;
  protected abstract V mulVM(V a, M b) throws EvaluationException;
  protected abstract V mulMV(M a, V b) throws EvaluationException;
  protected abstract M mulMM(M a, M b) throws EvaluationException;
  @Override
  public Object mul(Object a, Object b) throws EvaluationException {
    // The order of these tests picks the product. Matrix times vector needs the matrix column
    // count to equal the vector length; for example, a 2x3 matrix times a 3-element vector reaches
    // mulMV.
    if((a instanceof MatrixI) && (b instanceof VectorI)) {
      MatrixI a1 = castM(a);
      VectorI b1 = castV(b);
      if(a1.getNCols()!=b1.getNEles())
        throw new EvaluationException("Matrix *, sizes do not match "+a1+" "+b1);
      return mulMV((M)a1, (V)b1);
    }
    // Vector times matrix needs the vector length to equal the matrix row count; a 3-element
    // vector times a 3x4 matrix passes.
    if((a instanceof VectorI) && (b instanceof MatrixI)) {
      VectorI a1 = castV(a);
      MatrixI b1 = castM(b);
      if(a1.getNEles()!=b1.getNRows())
        throw new EvaluationException("Matrix *, sizes do not match "+a1+" "+b1);
      return mulVM((V)a1,(M)b1);
    }
    // The inner dimensions must agree: a 2x3 matrix times a 3x4 matrix passes, while 2x3 times 2x3
    // throws.
    if((a instanceof MatrixI) && (b instanceof MatrixI)) {
      MatrixI a1 = castM(a);
      MatrixI b1 = castM(b);
      if(a1.getNCols()!=b1.getNRows())
        throw new EvaluationException("Matrix *, sizes do not match "+a1+" "+b1);
      return mulMM((M)a1,(M)b1);
    } 
    // No size check is made for two vectors; any length rule is left to mulVV, whose result has
    // the matrix type M.
    if((a instanceof VectorI) && (b instanceof VectorI)) {
      VectorI a1 = castV(a);
      VectorI b1 = castV(b);
      return mulVV((V)a1,(V)b1);
    } 
    // Once both-structured cases are handled, a single matrix or vector is scaled by the other
    // operand, whichever side it is on. 5*m and m*5 both call mulMO(m, 5). The other operand is
    // passed raw, not screened.
    if(a instanceof MatrixI) return mulMO(castM(a), b);
    if(b instanceof MatrixI) return mulMO(castM(b), a);
    if(a instanceof VectorI) return mulVO(castV(a), b);
    if(b instanceof VectorI) return mulVO(castV(b), a);

    // Only reached when neither operand is a vector or matrix.
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1 == null || b1 == null) return null;
    return mulEle(a1,b1);
  }

  protected Object divEle(Object a, Object b) throws EvaluationException {
    return base.div(a,b);
  }
  protected abstract V divVO(V a, Object b) throws EvaluationException;
  protected abstract M divMO(M a, Object b) throws EvaluationException;
  @Override
  public Object div(Object a, Object b) throws EvaluationException {
    // The divisor is screened first, so any vector or matrix divisor yields null before the
    // dividend is examined. Only a structured dividend with a plain divisor reaches divVO or
    // divMO.
    Object b1 = elementValue(b);
    if(b1 == null) return null;
    if(a instanceof VectorI) return divVO(castV(a), b);
    if(a instanceof MatrixI) return divMO(castM(a), b);
    Object a1 = elementValue(a);
    if(a1 == null)
      return null;
    return divEle(a1,b1);
  }

  protected Object modEle(Object a, Object b) throws EvaluationException {
    return base.mod(a,b);
  }
  @Override
  public Object mod(Object a, Object b) throws EvaluationException {
    // Only plain values are supported: any vector or matrix operand screens to null and the result
    // is null.
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1 == null || b1 == null) return null;
    return modEle(a1,b1);
  }

  protected Object powEle(Object a, Object b) throws EvaluationException {
    return base.pow(a,b);
  }
  @Override
  public Object pow(Object a, Object b) throws EvaluationException {
    // Like mod, only plain values reach the base field; a matrix or vector operand gives null.
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1 == null || b1 == null) return null;
    return powEle(a1,b1);
  }
  protected Boolean eqEle(Object a, Object b) throws EvaluationException {
    return base.eq(a,b);
  }
  protected abstract Boolean eqVV(V a, V b) throws EvaluationException;
  protected abstract Boolean eqMM(M a, M b) throws EvaluationException;
  @Override
  public Boolean eq(Object a, Object b) throws EvaluationException {
    // If eqMM returns null, control falls through. Since a is a matrix, the mixed-kind test below
    // then returns FALSE, so two matrices the hook cannot decide compare as unequal.
    if((a instanceof MatrixI) && (b instanceof MatrixI)) {
      Boolean eq = eqMM(castM(a),castM(b));
      if(eq!=null) return eq;
      // may change to false here if you want matrices to be treated as do any
      // other wrapped values
    }
    // Unlike the matrix case, a null from eqVV is returned as is.
    if((a instanceof VectorI) && (b instanceof VectorI)) {
      return eqVV(castV(a),castV(b));
    }
    // Matrices or vectors are never directly equal to elements
    if((a instanceof VectorI) || 
       (b instanceof VectorI) || 
       (a instanceof MatrixI) || 
       (b instanceof MatrixI)) return Boolean.FALSE;
    // Only plain values get here, since any structured operand was settled above.
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1 == null || b1==null) return null;
    return eqEle(a1,b1);
  }
    
  protected Boolean neEle(Object a, Object b) throws EvaluationException {
    return base.ne(a,b);
  }
  protected abstract Boolean neVV(V a, V b) throws EvaluationException;
  protected abstract Boolean neMM(M a, M b) throws EvaluationException;
  @Override
  public Boolean ne(Object a, Object b) throws EvaluationException {
    // A null from neMM is returned directly; there is no fall-through as in eq.
    if((a instanceof MatrixI) && (b instanceof MatrixI)) {
      return neMM(castM(a),castM(b));
      // may change to true here if you want matrices to be treated as do any
      // other wrapped values
    }
    if((a instanceof VectorI) && (b instanceof VectorI)) {
      return neVV(castV(a),castV(b));
    }
    // Matrices or vectors are never directly equal to elements
    if((a instanceof VectorI) || 
       (b instanceof VectorI) || 
       (a instanceof MatrixI) || 
       (b instanceof MatrixI)) return Boolean.TRUE;
    // Mixed structured and plain operands were already answered TRUE, so only plain values reach
    // the base field.
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1 == null || b1==null) return null;
    return neEle(a1,b1);
  }
  protected Boolean andEle(Object a, Object b) throws EvaluationException {
    return base.and(a,b);
  }
  @Override
  public Boolean and(Object a, Object b) throws EvaluationException {
    // The logical operations and the comparisons below share one pattern: screen both operands,
    // return null if either is a vector or matrix, otherwise ask the base field.
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1==null||b1==null) return null;
    return andEle(a1,b1);
  }
  protected Boolean orEle(Object a, Object b) throws EvaluationException {
    return base.or(a,b);
  }
  @Override
  public Boolean or(Object a, Object b) throws EvaluationException {
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1==null||b1==null) return null;
    return orEle(a1,b1);
  }
  protected Boolean notEle(Object a) throws EvaluationException {
    return base.not(a);
  }
  @Override
  public Boolean not(Object a) throws EvaluationException {
    Object a1 = elementValue(a);
    if(a1==null) return null;
    return notEle(a1);
  }

  // comparisons?? are these really appropriate??? perhaps should throw an error
  protected Boolean gtEle(Object a, Object b) throws EvaluationException {
    return base.gt(a,b);
  }
  @Override
  public Boolean gt(Object a, Object b) throws EvaluationException {
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1==null||b1==null) return null;
    return gtEle(a1,b1);
  }
  protected Boolean geEle(Object a, Object b) throws EvaluationException {
    return base.ge(a,b);
  }
  @Override
  public Boolean ge(Object a, Object b) throws EvaluationException {
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1==null||b1==null) return null;
    return geEle(a1,b1);
  }
  protected Boolean ltEle(Object a, Object b) throws EvaluationException {
    return base.lt(a,b);
  }
  @Override
  public Boolean lt(Object a, Object b) throws EvaluationException {
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1==null||b1==null) return null;
    return ltEle(a1,b1);
  }
  protected Boolean leEle(Object a, Object b) throws EvaluationException {
    return base.le(a,b);
  }
  @Override
  public Boolean le(Object a, Object b) throws EvaluationException {
    Object a1 = elementValue(a);
    Object b1 = elementValue(b);
    if(a1==null||b1==null) return null;
    return leEle(a1,b1);
  }

  // transpose
  @Override
  public Object trans(Object a) throws EvaluationException {
    // Plain values have no transpose here and give null.
    if(a instanceof MatrixI) return transM(castM(a));
    if(a instanceof VectorI) return transV(castV(a));
    return null;
  }
  /**
   * Builds a new vector of the same length from the factory and copies each element across in
   * order. A 3-element vector gives a fresh 3-element vector with equal entries, so the result is
   * a copy rather than a reshaped value.
   */
  public Object transV(V a) throws EvaluationException {
    // I'm not sure how best to handle transpose of a 'vector'
    // the vector could be an nx1 matrix or a nx1 vector. Or we could
    // just make it a transpose which is not very useful.
    // Here we make it a nx1 vector
    int n = a.getNEles();
    // A zero vector of length n is created first so that every index 0..n-1 exists before setEle
    // writes to it.
    VectorI b = mf.zeroVec(n);
    for(int i=0; i<n; i++) { b.setEle(i,a.getEle(i)); }
    return b;
  }
  protected abstract Object transM(M a) throws EvaluationException;
  
  // Dot product, of a sort
  @Override
  public Object dot(Object a, Object b) throws EvaluationException {
    // Both operands must be vectors of equal length; any other pair returns null.
    if((a instanceof VectorI)&&(b instanceof VectorI)) {
      VectorI a1 = castV(a);
      VectorI b1 = castV(b);
      if(a1.getNEles()!=b1.getNEles())
        throw new EvaluationException("Vector sizes do not match "+a1+" "+b1);
      return dotVV((V)a1, (V)b1);
    }
    return null;
  }
  protected abstract Object dotVV(V a, V b) throws EvaluationException;
  
  @Override
  public Object cross(Object a, Object b) throws EvaluationException {
    if((a instanceof VectorI)&&(b instanceof VectorI)) {
      VectorI a1 = castV(a);
      VectorI b1 = castV(b);
      if(a1.getNEles()!=b1.getNEles())
        throw new EvaluationException("Vector sizes do not match "+a1+" "+b1);
      // The length-3 test comes after the equality test, so lengths 2 and 3 report a size
      // mismatch, while 4 and 4 report the length-3 rule.
      if(a1.getNEles() !=3 || b1.getNEles() != 3)
        throw new EvaluationException("Vectors must be of length 3, they are "+a1+", "+b1);
      return crossVV((V)a1, (V)b1);
    }
    return null;
  }
  protected abstract V crossVV(V a, V b) throws EvaluationException;
  
  
  /** 
   * Calculate the trace. 
   */
  public abstract Object traceM(M a) throws EvaluationException;
  @Override
  public Object trace(Object a) throws EvaluationException {
    // No squareness check is made here, unlike det; any shape rule is left to traceM.
    if(a instanceof MatrixI) return traceM(castM(a));
    return null;
  }

  @Override
  public Object det(Object a) throws EvaluationException {
    // Only square matrices reach detM; a 2x3 matrix throws. Non-matrices give null.
    if(a instanceof MatrixI) { 
      MatrixI a1 = castM(a);
      if(a1.getNRows() != a1.getNCols())
        throw new EvaluationException("det: must be a square matrix "+a1);
      return detM((M)a1);
    }
    return null;
  }
  protected abstract Object detM(M a) throws EvaluationException;
  
  protected abstract M invM(M a) throws EvaluationException;
  @Override
  public Object inv(Object a) throws EvaluationException {
    // Shape is not checked here; invM receives any matrix.
    if(a instanceof MatrixI) return invM(castM(a));
    return null;
  }
  
  /**
   * Solve equations M x = V, 
   * where M is a matrix and V can be 
   * a matrix or a vector, 
   * and x will either be a matrix or vector. 
   */
  protected abstract M solveMM(M a, M b) throws EvaluationException;
  protected abstract V solveMV(M a, V b) throws EvaluationException;
  @Override
  public Object solve(Object a, Object b) throws EvaluationException {
    // Unlike most operations, bad operands throw rather than return null. The left side must be a
    // square matrix, and nrows keeps its size for the right-side check.
    int nrows;
    if(a instanceof MatrixI) {
      MatrixI a1 = castM(a);
      nrows = a1.getNRows();
      if(nrows != a1.getNCols()) {
        throw new EvaluationException("Can only solve equations when lhs is a square matrix"+a);
      }
    } else {
      throw new EvaluationException("Can only solve equations when lhs is a square matrix"+a);
    }
    // For a 3x3 left side, a 3x2 matrix goes to solveMM and a 3-element vector to solveMV. A right
    // side with a different row count throws.
    if(b instanceof MatrixI) {
      MatrixI b1 = castM(b);
      if(nrows != b1.getNRows()) {
        throw new EvaluationException("Can only solve equations when number of rows on left and right match"+a+" "+b);
      }
      return solveMM((M)a, (M)b);
    }
    if(b instanceof VectorI) {
      VectorI b1 = castV(b);
      if(nrows != b1.getNEles()) {
        throw new EvaluationException("Can only solve equations when number of rows on left and right match"+a+" "+b);
      }
      return solveMV((M)a, (V)b);
    }
    // Reached when the right side is neither a matrix nor a vector, for example a plain number.
    throw new EvaluationException("solve: second argument must be matrix or vector");
  }
}
