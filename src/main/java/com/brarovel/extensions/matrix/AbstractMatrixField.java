package com.brarovel.extensions.matrix;

import com.brarovel.jep.EvaluationException;

/**
 * A base class for creating MatrixField implementations.
 * 
 * @see MatrixFactoryI MatrixField.
 */
public abstract class AbstractMatrixField implements MatrixFieldI {

	private static final long serialVersionUID = 330L;
	/** The MatrixFactory in use */
	protected final MatrixFactoryI mf;

	/**
	 * If Set to true then all methods return NULL if any arguments other than 
	 * vectors or matrices.
	 * If false all operations with scalar arguments are performed.  
	 */
	final boolean skipElements;

	/**
	 * Constructor setting skipElements to false.
	 * @param mf the MatrixFactory in use.
	 */
	public AbstractMatrixField(MatrixFactoryI mf) {
		this.mf = mf;
		// Scalar operands are processed by default.
		this.skipElements = false;
	}

	/**
	 * Constructor, allowing the skipElements to be set explicitly.
	 * 
	 * @param mf the MatrixFactory in use.
	 * @param skipElements whether operations on scalar arguments are skipped.
	 */
	public AbstractMatrixField(MatrixFactoryI mf, boolean skipElements) {
		this.mf = mf;
		this.skipElements = skipElements;
	}

	// Addition
	/**
	 * Method to add two elements of the underlying type. 
	 * @param l left hand side.
	 * @param r right hand side.
	 * @return Object the resulting type
	 * @throws EvaluationException
	 */
	protected abstract Object addEle(Object l, Object r)
			throws EvaluationException;

	/**
	 * Method to add two vectors. The add method checks that the
	 * Vectors are the same length. 
	 * @param l left hand side
	 * @param r right hand side
	 * @return the element wise sum.
	 * @throws EvaluationException
	 */
	protected abstract VectorI addVV(VectorI l, VectorI r)
			throws EvaluationException;

	   /**
     * Method to add two Matrices.
     * 
     * @param l
     *            left hand side
     * @param r
     *            right hand side
     * @return the element wise sum.
     * @throws EvaluationException
     */
    protected abstract MatrixI addMM(MatrixI l, MatrixI r) throws EvaluationException;

	@Override
	public Object add(Object l, Object r) throws EvaluationException {
		if (l instanceof VectorI && r instanceof VectorI) {
			VectorI lv = (VectorI) l;
			VectorI rv = (VectorI) r;
			if (lv.getNEles() != rv.getNEles())
				throw new EvaluationException("Vector sizes do not match "
						+ lv + " " + rv);
			return addVV(lv, rv);
		}
		if (l instanceof MatrixI && r instanceof MatrixI) {
			MatrixI lm = (MatrixI) l;
			MatrixI rm = (MatrixI) r;
			if (lm.getNRows() != rm.getNRows() || lm.getNCols() != rm.getNCols())
				throw new EvaluationException("Matrix sizes do not match "
						+ lm + " " + rm);
			return addMM(lm, rm);
		}
		// skipElements is tested only after the vector and matrix branches, so those operations
		// still run when it is set.
		if (skipElements)
			return null;

		// elementValue returns null for a vector or matrix. A mix of one array and one scalar
		// therefore returns null here rather than throwing.
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return addEle(le, re);
	}

	/**
	 * Return the wrapped value of an object, if relevant.
	 * If Object is a Matrix or a Vector then the method returns null.
	 * @param o the object to check.
	 * @return the object or any wrapped object, or null.
	 * @throws EvaluationException
	 */
	public Object elementValue(Object o) throws EvaluationException {
		// Returning null for arrays is what makes the scalar branches of every operator give null
		// whenever an argument is a vector or matrix.
		if (o instanceof VectorI)
			return null;
		if (o instanceof MatrixI)
			return null;
		return mf.elementValue(o);
	}

	// subtraction
	/**
	 * Method to subtract elements of the underlying type. 
	 * @param l left hand side.
	 * @param r right hand side.
	 * @return Object the resulting type
	 * @throws EvaluationException
	 */
	protected abstract Object subEle(Object l, Object r)
			throws EvaluationException;

	/**
	 * Method to subtract two vectors. The sub method checks that the
	 * Vectors are the same length. 
	 * @param l left hand side
	 * @param r right hand side
	 * @return the element wise difference.
	 * @throws EvaluationException
	 */
	protected abstract VectorI subVV(VectorI l, VectorI r)
			throws EvaluationException;

	   /**
     * Method to subtract two Matrices.
     * 
     * @param l
     *            left hand side
     * @param r
     *            right hand side
     * @return the element wise difference.
     * @throws EvaluationException
     */
    protected abstract MatrixI subMM(MatrixI l, MatrixI r) throws EvaluationException;

	@Override
	public Object sub(Object l, Object r) throws EvaluationException {
        if (l instanceof MatrixI && r instanceof MatrixI) {
            MatrixI lm = (MatrixI) l;
            MatrixI rm = (MatrixI) r;
            if (lm.getNRows() != rm.getNRows() || lm.getNCols() != rm.getNCols())
                throw new EvaluationException("Matrix sizes do not match " + lm + " " + rm);
            return subMM(lm, rm);
        }
        if (l instanceof VectorI && r instanceof VectorI) {
			VectorI lv = (VectorI) l;
			VectorI rv = (VectorI) r;
			if (lv.getNEles() != rv.getNEles())
				throw new EvaluationException("Vector sizes do not match "
						+ lv + " " + rv);
			return subVV(lv, rv);
		}
		if (skipElements)
			return null;

		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return subEle(le, re);
	}

	// negation
	/**
	 * Method to negate an Element of the field.
	 * 
	 * @param l
	 * @return the negation of the element.
	 * @throws EvaluationException
	 */
	protected abstract Object negEle(Object l) throws EvaluationException;

	/**
	 * Method to negate the elements of a vector.
	 * @param l
	 * @return the element wise negation
	 * @throws EvaluationException
	 */
	protected abstract VectorI negV(VectorI l) throws EvaluationException;

	/**
	 * Method to negate the elements of a Matrix.
	 * @param m Matrix
	 * @return element wise negation
	 * @throws EvaluationException
	 */
	protected abstract MatrixI negM(MatrixI m) throws EvaluationException;

	@Override
	public Object neg(Object l) throws EvaluationException {
		if (l instanceof MatrixI) {
			MatrixI lm = (MatrixI) l;
			return negM(lm);
		}
		if (l instanceof VectorI) {
			VectorI lv = (VectorI) l;
			return negV(lv);
		}
		if (skipElements)
			return null;
		Object le = elementValue(l);
		if (le == null)
			return null;
		return negEle(le);
	}

	// multiplication
	/**
	 * Method to multiply elements of the underlying type. 
	 * @param l left hand side.
	 * @param r right hand side.
	 * @return Object the resulting type
	 * @throws EvaluationException
	 */
	protected abstract Object mulEle(Object l, Object r)
			throws EvaluationException;

	/**
	 * Method to multiply all the elements of a vector on the right
	 * by an element (scalar or elementwise)
	 * @param l
	 * @param r
	 * @return a scaled vector
	 * @throws EvaluationException
	 */
	protected abstract VectorI mulVO(VectorI l, Object r)
			throws EvaluationException;

	/**
	 * Method to multiply a Matrix by Object.
	 * @param l Matrix, left hand side
	 * @param r object to multiply with.
	 * @return the result
	 * @throws EvaluationException
	 */
	protected abstract MatrixI mulMO(MatrixI l, Object r)
			throws EvaluationException;

	/**
	 * Method to muliply Vectors together to give a matrix.
	 * @param l
	 * @param r
	 * @return the resulting matrix.
	 * @throws EvaluationException
	 */
	protected abstract MatrixI mulVV(VectorI l, VectorI r)
			throws EvaluationException;

	/**
	 * Method to multiply a Vector by a Matrix.
	 * Assumes matrix has number of rows equal to the length of the vector.
	 * @param l
	 * @param r
	 * @return result as a vector.
	 * @throws EvaluationException
	 */
	protected abstract VectorI mulVM(VectorI l, MatrixI r)
			throws EvaluationException;

	/**
	 * Method to multiply a Matrix by a Vector.
	 * Assumes matrix has number of columns equal to the length of the vector.
	 * @param l
	 * @param r
	 * @return result as a vector.
	 * @throws EvaluationException
	 */
	protected abstract VectorI mulMV(MatrixI l, VectorI r)
			throws EvaluationException;

	/**
	 * Method for matrix by matrix multiplication.
	 * Assumes number of columns in first matrix is equal to the number of 
	 * rows in the second matrix. 
	 * @param l the left hand side
	 * @param r the right hand side
	 * @return the resulting matrix.
	 * @throws EvaluationException
	 */
	protected abstract MatrixI mulMM(MatrixI l, MatrixI r)
			throws EvaluationException;

	@Override
	public Object mul(Object l, Object r) throws EvaluationException {
		// Order matters. The matrix-vector and vector-matrix pairs must be tested before the
		// single-matrix and single-vector cases, or a vector operand would be passed to mulMO as
		// if it were a scalar.
		if (l instanceof MatrixI && r instanceof VectorI) {
			MatrixI lm = (MatrixI) l;
			VectorI rv = (VectorI) r;
			if (lm.getNCols() != rv.getNEles())
				throw new EvaluationException("Matrix *, sizes do not match "
						+ lm + " " + rv);
			return mulMV(lm, rv);
		}
		if (l instanceof VectorI && r instanceof MatrixI) {
			VectorI lv = (VectorI) l;
			MatrixI rm = (MatrixI) r;
			if (lv.getNEles() != rm.getNRows())
				throw new EvaluationException("Matrix *, sizes do not match "
						+ lv + " " + rm);
			return mulVM(lv, rm);
		}
		if (l instanceof MatrixI && r instanceof MatrixI) {
			MatrixI lm = (MatrixI) l;
			MatrixI rm = (MatrixI) r;
			if (lm.getNCols() != rm.getNRows())
				throw new EvaluationException("Matrix *, sizes do not match "
						+ lm + " " + rm);
			return mulMM(lm, rm);
		}
		// Two vectors go to mulVV with no length check, unlike every other pair in this method.
		if (l instanceof VectorI && r instanceof VectorI) {
			VectorI lv = (VectorI) l;
			VectorI rv = (VectorI) r;
			return mulVV(lv, rv);
		}
		if (l instanceof MatrixI) {
			MatrixI lm = (MatrixI) l;
			return mulMO(lm, r);
		}
		// A scalar on the left is passed as the second argument, so mulMO always receives the
		// matrix first.
		if (r instanceof MatrixI) {
			MatrixI rm = (MatrixI) r;
			return mulMO(rm, l);
		}
		if (l instanceof VectorI) {
			VectorI lv = (VectorI) l;
			return mulVO(lv, r);
		}
		// As with matrices, a vector on the right is passed first and the scalar second.
		if (r instanceof VectorI) {
			VectorI rv = (VectorI) r;
			return mulVO(rv, l);
		}
		if (skipElements)
			return null;
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return mulEle(le, re);
	}

	// Division
	/**
	 * Method to divide one object by another. 
	 * @param l left hand side.
	 * @param r right hand side.
	 * @return Object the resulting type
	 * @throws EvaluationException
	 */

	protected abstract Object divEle(Object l, Object r)
			throws EvaluationException;

	/**
	 * Method to divide vector by an object.
	 * @param l vector
	 * @param r scalar
	 * @return the result
	 * @throws EvaluationException
	 */
	protected abstract VectorI divVO(VectorI l, Object r)
			throws EvaluationException;

	/**
	 * Method to divide a Matrix by an object.
	 * @param l left hand side
	 * @param r right hand side
	 * @return the result.
	 * @throws EvaluationException
	 */
	protected abstract MatrixI divMO(MatrixI l, Object r)
			throws EvaluationException;

	@Override
	public Object div(Object l, Object r) throws EvaluationException {
		// The divisor is tested first. If r is a vector or matrix, elementValue gives null and div
		// returns null even when l is a matrix. divVO and divMO receive r as given, not the
		// unwrapped re.
		Object re = elementValue(r);
		if (re == null)
			return null;

		if (l instanceof VectorI) {
			VectorI lv = (VectorI) l;
			return divVO(lv, r);
		}
		if (l instanceof MatrixI) {
			MatrixI lm = (MatrixI) l;
			return divMO(lm, r);
		}

		if (skipElements)
			return null;
		Object le = elementValue(l);
		if (le == null)
			return null;

		return divEle(le, re);
	}

	// Modulus
	/**
	 * Method to take the modulo both elements of the underlying type. 
	 * @param l left hand side.
	 * @param r right hand side.
	 * @return Object the resulting type
	 * @throws EvaluationException
	 */
	protected abstract Object modEle(Object l, Object r)
			throws EvaluationException;

	@Override
	public Object mod(Object l, Object r) throws EvaluationException {
		// There is no vector or matrix branch. Array arguments make elementValue return null, so
		// the result is null.
		if (skipElements)
			return null;
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return modEle(le, re);
	}

	// Exponentiation
	/**
	 * Method for raising one element of the underlying field to some power.  
	 * @param l left hand side.
	 * @param r right hand side.
	 * @return Object the resulting type
	 * @throws EvaluationException
	 */
	protected abstract Object powEle(Object l, Object r)
			throws EvaluationException;

	@Override
	public Object pow(Object l, Object r) throws EvaluationException {
		if (skipElements)
			return null;
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return powEle(le, re);
	}

	// Equality
	/**
	 * Method for testing the equality of elements from the underlying field.
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean true if equal, false otherwise
	 * @throws EvaluationException
	 */
	protected abstract Boolean eqEle(Object l, Object r)
			throws EvaluationException;

	/**
	 * Method for testing the equality of two vectors.
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean true if equal, false otherwise
	 * @throws EvaluationException
	 */
	protected abstract Boolean eqVV(VectorI l, VectorI r)
			throws EvaluationException;

	/**
	 * Method for testing the elementwise equality of two matrices.
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean true if equal, false otherwise
	 * @throws EvaluationException
	 */
	protected abstract Boolean eqMM(MatrixI l, MatrixI r)
			throws EvaluationException;

	
	@Override
	public Boolean eq(Object l, Object r) throws EvaluationException {
		// If eqMM returns null, control falls through. Because both sides are matrices, the result
		// is then Boolean.FALSE.
		if (l instanceof MatrixI && r instanceof MatrixI) {
			MatrixI lm = (MatrixI) l;
			MatrixI rm = (MatrixI) r;
			Boolean res = eqMM(lm, rm);
			if (res != null)
				return res;
		}
		if (l instanceof VectorI && r instanceof VectorI) {
			VectorI lv = (VectorI) l;
			VectorI rv = (VectorI) r;
			return eqVV(lv, rv);
		}
		// Element comparison is reached only when neither side is a vector or matrix. Any other
		// mix, such as vector against matrix or vector against scalar, is reported as not equal.
		if (!(l instanceof VectorI || r instanceof VectorI
                || l instanceof MatrixI || r instanceof MatrixI))
        {
        if (skipElements)
			return null;
		Object le = elementValue(l);
		Object re = elementValue(r);
		if (le == null || re == null)
			return null;
		return eqEle(le, re);
        }
		return Boolean.FALSE;
	}

	// inequality
	/**
	 * Method for testing the in-equality of items from the underlying field.
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean true if unequal, false otherwise
	 * @throws EvaluationException
	 */
	protected abstract Boolean neEle(Object l, Object r)
			throws EvaluationException;

	/**
	 * Method for testing the elementwise in-equality of two vectors.  
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean true if unequal, false otherwise
	 * @throws EvaluationException
	 */
	protected abstract Boolean neVV(VectorI l, VectorI r)
			throws EvaluationException;

	/**
	 * Method for testing the elementwise in-equality of two matrices.  
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean true if unequal, false otherwise
	 * @throws EvaluationException
	 */
	protected abstract Boolean neMM(MatrixI l, MatrixI r)
			throws EvaluationException;

	@Override
	public Boolean ne(Object l, Object r) throws EvaluationException {
		if (l instanceof MatrixI && r instanceof MatrixI) {
			MatrixI lm = (MatrixI) l;
			MatrixI rm = (MatrixI) r;
			return neMM(lm, rm);
		}
		if (l instanceof VectorI && r instanceof VectorI) {
			VectorI lv = (VectorI) l;
			VectorI rv = (VectorI) r;
			return neVV(lv, rv);
		}
		// Mirrors eq: any mix involving a vector or matrix that is not the same kind on both sides
		// is reported as unequal.
		if (!(l instanceof VectorI || r instanceof VectorI
                || l instanceof MatrixI || r instanceof MatrixI))
        {
        if (skipElements)
			return null;
		Object le = elementValue(l);
		Object re = elementValue(r);
		if (le == null || re == null)
			return null;
		return neEle(le, re);
        }
		return Boolean.TRUE;
	}

	// And
	/**
	 * And two elements of the field together
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean and value
	 * @throws EvaluationException
	 */
	protected abstract Boolean andEle(Object l, Object r)
			throws EvaluationException;

	@Override
	public Boolean and(Object l, Object r) throws EvaluationException {
		if (skipElements)
			return null;
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return andEle(le, re);
	}

	// Or
	/**
	 * or two elements of the field together
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean or value
	 * @throws EvaluationException
	 */
	protected abstract Boolean orEle(Object l, Object r)
			throws EvaluationException;

	@Override
	public Boolean or(Object l, Object r) throws EvaluationException {
		if (skipElements)
			return null;
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return orEle(le, re);
	}

	protected abstract Boolean notEle(Object l) throws EvaluationException;

	@Override
	public Boolean not(Object l) throws EvaluationException {
		if (skipElements)
			return null;
		Object le = elementValue(l);
		if (le == null)
			return null;
		return notEle(le);
	}

	// greater than
	/**
	 * Method to compare the first elements greater than the second
	 * @param l left hand side
	 * @param r right hand side
	 * @return greater value
	 * @throws EvaluationException
	 */
	protected abstract Boolean gtEle(Object l, Object r)
			throws EvaluationException;

	@Override
	public Boolean gt(Object l, Object r) throws EvaluationException {
		if (skipElements)
			return null;
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return gtEle(le, re);
	}

	// greater than or equal to
	/**
	 * Method to compare the first elements greater than or equal to the second
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean greater or equal value
	 * @throws EvaluationException
	 */
	protected abstract Boolean geEle(Object l, Object r)
			throws EvaluationException;

	@Override
	public Boolean ge(Object l, Object r) throws EvaluationException {
		if (skipElements)
			return null;
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return geEle(le, re);
	}

	// less than
	/**
	 * Method to compare the first elements less than the second
	 * @param l left hand side
	 * @param r right hand side
	 * @return Boolean less than value
	 * @throws EvaluationException
	 */
	protected abstract Boolean ltEle(Object l, Object r)
			throws EvaluationException;

	@Override
	public Boolean lt(Object l, Object r) throws EvaluationException {
		if (skipElements)
			return null;
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return ltEle(le, re);
	}

	// less than or equal to
	protected abstract Boolean leEle(Object l, Object r)
			throws EvaluationException;

	@Override
	public Boolean le(Object l, Object r) throws EvaluationException {
		if (skipElements)
			return null;
		Object le = elementValue(l), re = elementValue(r);
		if (le == null || re == null)
			return null;
		return leEle(le, re);
	}

	/**
	 * Method for the calculation the transpose of a Vector or Matrix.  
	 * @param l the Vector or Matrix.
	 * @return the transposed object or null if is not a Vector or Matrix.  
	 * @throws EvaluationException 
	 */
	@Override
	public Object trans(Object l) throws EvaluationException {
		if (l instanceof MatrixI) {
			MatrixI m = (MatrixI) l;
			return transM(m);
		} else if (l instanceof VectorI) {
			VectorI v = (VectorI) l;
			return transV(v);
		} 
		// Anything that is neither a matrix nor a vector gives null, without regard to
		// skipElements.
		return null;
	}

	/**
	 * Method for calculating the transpose of a Matrix.  Can be overridden.
	 * @param mat the Matrix to transform.
	 * @return the transposed Matrix
	 * @throws EvaluationException
	 */
	protected Object transM(MatrixI mat) throws EvaluationException {
		// The result has the dimensions swapped. For example, a 2x3 matrix gives a 3x2 array, and
		// element (0,2) lands in data[2][0].
		Object[][] data = new Object[mat.getNCols()][mat.getNRows()];
		for (int i = 0, ilen = mat.getNRows(); i < ilen; i++) {
			for (int j = 0, jlen = mat.getNCols(); j < jlen; j++)
				data[j][i] = mat.getEle(i, j);
		}
		return mf.newMatrix(data);
	}

	/**
	 * A Vector implementation of the transpose operator.  This is a null
	 * operator in the strict mathematical sense as the transpose of a is vector
	 * is essentially a 1 by n Matrix with the same ordering as the Vector.
	 * This method can be overidden.
	 * @param l a Vector
	 * @return a new vector the same as the old
	 * @throws EvaluationException
	 */
	public Object transV(VectorI l) throws EvaluationException {
		// The vector is returned through mf.duplicate rather than as the same reference.
		return mf.duplicate(l);
	}

	@Override
	public Object dot(Object l, Object r) throws EvaluationException {
		if (l instanceof VectorI && r instanceof VectorI) {
			VectorI lv = (VectorI) l;
			VectorI rv = (VectorI) r;
			if (lv.getNEles() != rv.getNEles())
				throw new EvaluationException("Vector sizes do not match "
						+ lv + " " + rv);
			return dotVV(lv, rv);
		}
		// Non-vector arguments give null. Only vector pairs are checked for matching length.
		return null;
	}

	/**
	 * Method to calculate the dot product of two vectors in the elements of the 
	 * underlying field.
	 * @param l left hand side
	 * @param r right hand side
	 * @return the dot product
	 * @throws EvaluationException
	 */
	protected Object dotVV(VectorI l, VectorI r) throws EvaluationException {
		// The sum starts from the first product, so no zero element is needed, but both vectors
		// must hold at least one element. For example, (1,2,3)·(4,5,6) = 4 + 10 + 18 = 32.
		Object res = mulEle(l.getEle(0), r.getEle(0));
		for (int i = 1; i < l.getNEles(); i++)
			res = addEle(res, mulEle(l.getEle(i), r.getEle(i)));
		return res;
	}

	/**
	 * The cross product operator.
	 * @param l left hand side
	 * @param r right hand side
	 * @return the cross product vector if left and right hand sides are 3 length vectors,
	 * null if either side is not a vector.
	 * @throws EvaluationException if the vectors differ in length or are not of length 3
	 */
	@Override
	public Object cross(Object l, Object r) throws EvaluationException {
		if (l instanceof VectorI && r instanceof VectorI) {
			VectorI lv = (VectorI) l;
			VectorI rv = (VectorI) r;
			if (lv.getNEles() != rv.getNEles())
				throw new EvaluationException("Vector sizes do not match "
						+ lv + " " + rv);
			if (lv.getNEles() != 3)
				throw new EvaluationException(
						"Vectors must be of length 3, they are " + lv + ", "
								+ rv);
			return crossVV(lv, rv);
		}
		// Length is checked here, so the null branch of crossVV is reached only through a direct
		// call.
		return null;
	}

	/**
	 * Method to calculate the cross product of two vectors.
	 * @param l left hand side
	 * @param r right hand side
	 * @return the cross product, or null if the vectors are not of length 3
	 * @throws EvaluationException
	 */
	protected Object crossVV(VectorI l, VectorI r) throws EvaluationException {
		// Components follow l × r. For example, (1,0,0) × (0,1,0) gives (0, 0, 1*1 - 0*0) =
		// (0,0,1).
		if (l.getNEles() == 3) {
			Object data[] = new Object[3];
			data[0] = subEle(mulEle(l.getEle(1), r.getEle(2)), mulEle(r
					.getEle(1), l.getEle(2)));
			data[1] = subEle(mulEle(l.getEle(2), r.getEle(0)), mulEle(r
					.getEle(2), l.getEle(0)));
			data[2] = subEle(mulEle(l.getEle(0), r.getEle(1)), mulEle(r
					.getEle(0), l.getEle(1)));
			return mf.newVector(data);
		}
		return null;
	}

	/**
	 * Method for finding the trace, defined as the sum of the elements on the diagonal of 
	 * the matrix m.
	 * @param m a matrix
	 * @return the trace
	 * @throws EvaluationException
	 */
	protected Object traceM(MatrixI m) throws EvaluationException {
		int nrows = m.getNRows();
		int ncols = m.getNCols();
		// Only the leading diagonal up to the smaller dimension is summed, so non-square matrices
		// are accepted. A 2x3 matrix sums (0,0) and (1,1). The matrix must have at least one
		// element.
		int min = Math.min(nrows, ncols);
		Object total = m.getEle(0, 0);
		for (int i = 1; i < min; i++)
			total = addEle(total, m.getEle(i, i));
		return total;
	}

	@Override
	public Object trace(Object l) throws EvaluationException {
		if (l instanceof MatrixI) {
			MatrixI mat = (MatrixI) l;
			return traceM(mat);
		}
		return null;
	}

	@Override
	public Object det(Object m) throws EvaluationException {
		if (m instanceof MatrixI) {
			MatrixI mat = (MatrixI) m;
			// Only the square check happens here. detM relies on it, since the minors it builds
			// assume equal rows and columns.
			if (mat.getNRows() != mat.getNCols())
				throw new EvaluationException(
						"det: must be a square matrix " + mat);
			return detM(mat);
		}
		return null;
	}

	// determinant by cofactor expansion along the first row
	protected Object detM(MatrixI mat) throws EvaluationException {
		// The recursion bottoms out at 1x1 or 2x2. Larger matrices expand along row 0, so the cost
		// grows factorially with the size. For [[1,2],[3,4]] the result is 1*4 - 2*3 = -2.
		if (mat.getNRows() == 1)
			return mat.getEle(0, 0);
		if (mat.getNRows() == 2)
			return subEle(mulEle(mat.getEle(0, 0), mat.getEle(1, 1)), mulEle(
					mat.getEle(0, 1), mat.getEle(1, 0)));

		Object det = getZero();
		for (int i = 0; i < mat.getNCols(); i++) {
			MatrixI minor = minor(mat, 0, i);
			// Cofactor signs alternate along row 0: even columns add and odd columns subtract.
			if (i % 2 == 0)
				det = addEle(det, mulEle(mat.getEle(0, i), detM(minor)));
			else
				det = subEle(det, mulEle(mat.getEle(0, i), detM(minor)));
		}
		return det;
	}

	// copy of m with the given row and column removed
	protected MatrixI minor(MatrixI m, int row, int col)
			throws EvaluationException {
		// The result is one row and one column smaller. The four loops copy the quadrants around
		// the removed row and column. For example, removing row 0 and column 1 from a 3x3 matrix
		// keeps columns 0 and 2 of rows 1 and 2.
		Object[][] data = new Object[m.getNRows() - 1][m.getNCols() - 1];
		for (int i = 0; i < row; i++) {
			for (int j = 0; j < col; j++)
				data[i][j] = m.getEle(i, j);
			for (int j = col + 1; j < m.getNCols(); j++)
				data[i][j - 1] = m.getEle(i, j);
		}
		for (int i = row + 1; i < m.getNRows(); i++) {
			for (int j = 0; j < col; j++)
				data[i - 1][j] = m.getEle(i, j);
			for (int j = col + 1; j < m.getNCols(); j++)
				data[i - 1][j - 1] = m.getEle(i, j);
		}
		return mf.newMatrix(data);
	}

	/**
	 * The matrix is modified in place. Both values are read before either is written, so the swap
	 * loses nothing.
	 */
	protected void swapRows(MatrixI m, int i, int j) throws EvaluationException {
		int nCol = m.getNCols();
		for (int k = 0; k < nCol; k++) {
			Object t1 = m.getEle(i, k);
			Object t2 = m.getEle(j, k);
			m.setEle(i, k, t2);
			m.setEle(j, k, t1);
		}
	}

	// m.row(row)=m.row(row)*mul
	protected void mulRow(MatrixI m, int row, Object mul)
			throws EvaluationException {
		// The matrix is modified in place, one element at a time across the whole row.
		int nCol = m.getNCols();
		for (int i = 0; i < nCol; i++) {
			m.setEle(row, i, mulEle(m.getEle(row, i), mul));
		}
	}

	// m.row(targetRow).sub(m.row(sourceRow).mul(mul))
	protected void subtractMul(MatrixI m, int targetRow, int sourceRow,
			Object mul) throws EvaluationException {
		// The matrix is modified in place. The source row is read as it stands at each step, so
		// targetRow must differ from sourceRow.
		int nCol = m.getNCols();
		for (int i = 0; i < nCol; i++) {
			m.setEle(targetRow, i, subEle(m.getEle(targetRow, i), mulEle(m
					.getEle(sourceRow, i), mul)));
		}
	}

	protected MatrixI invM(MatrixI mat) throws EvaluationException {
		// The determinant is computed for every size, including the Gauss-Jordan path, so that a
		// singular matrix is rejected before any division. For large matrices this costs a full
		// cofactor expansion.
		Object det = detM(mat);
		if (det == null)
			throw new EvaluationException(
					"Could not calculate the determinant of " + mat);
		if (eqEle(det, getZero()))
			throw new EvaluationException(
					"Cannot invert matrix with zero determinant " + mat);
		int nRows = mat.getNRows();

		// The 2x2 inverse is the adjugate [[d,-b],[-c,a]] divided by det. For [[1,2],[3,4]], det
		// is -2 and the result is [[-2,1],[1.5,-0.5]].
		if (nRows == 2) {
			// The identity is used only as a matrix of the right size. Every entry is overwritten
			// below.
			MatrixI res = mf.identity(2);
			res.setEle(0, 0, mat.getEle(1, 1));
			res.setEle(0, 1, negEle(mat.getEle(0, 1)));
			res.setEle(1, 0, negEle(mat.getEle(1, 0)));
			res.setEle(1, 1, mat.getEle(0, 0));
			return divMO(res, det);
		} else if (nRows == 3) {
			Object a = mat.getEle(0, 0);
			Object b = mat.getEle(0, 1);
			Object c = mat.getEle(0, 2);
			Object d = mat.getEle(1, 0);
			Object e = mat.getEle(1, 1);
			Object f = mat.getEle(1, 2);
			Object g = mat.getEle(2, 0);
			Object h = mat.getEle(2, 1);
			Object i = mat.getEle(2, 2);

			Object A = subEle(mulEle(e, i), mulEle(f, h));
			Object B = subEle(mulEle(f, g), mulEle(d, i));
			Object C = subEle(mulEle(d, h), mulEle(e, g));
			Object D = subEle(mulEle(c, h), mulEle(b, i));
			Object E = subEle(mulEle(a, i), mulEle(c, g));
			Object F = subEle(mulEle(b, g), mulEle(a, h));
			Object G = subEle(mulEle(b, f), mulEle(c, e));
			Object H = subEle(mulEle(c, d), mulEle(a, f));
			Object I = subEle(mulEle(a, e), mulEle(b, d));

			MatrixI res = mf.identity(3);
			// The cofactors are stored transposed, making the adjugate: the cofactors of row 0 (A,
			// B, C) fill column 0.
			res.setEle(0, 0, A);

			res.setEle(0, 1, D);
			res.setEle(0, 2, G);
			res.setEle(1, 0, B);
			res.setEle(1, 1, E);
			res.setEle(1, 2, H);
			res.setEle(2, 0, C);
			res.setEle(2, 1, F);
			res.setEle(2, 2, I);
			return divMO(res, det);
		} else {
			// A copy is taken because gaussJordan modifies its matrices in place and would
			// otherwise overwrite the caller's matrix. A 1x1 matrix also takes this path.
			MatrixI copy = mf.newMatrix(mat.toArray(new Object[nRows][nRows]));
			MatrixI res = mf.identity(nRows);
			return gaussJordan(nRows, copy, res);
		}
	}

	/**
	 * Gauss-Jordan elimination done in place on both matrices: every row operation on copy is
	 * repeated on res, so once copy becomes the identity, res holds the inverse of the original
	 * copy times the original res. Starting res as the identity gives the inverse; starting it as
	 * b gives the solution of copy*x = b. Both arguments are overwritten.
	 */
	MatrixI gaussJordan(int nRows, MatrixI copy, MatrixI res) throws EvaluationException {
		// use gauss jordan elimination to transform copy into the
		// identity matrix by applying the same ops to res
		for (int i = 0; i < nRows; i++) {
			// find the most suitable row
			// i.e. the one with the largest absolute value in the column
			Object ele = copy.getEle(i, i);
			// Pivots are ranked by their squares so that only mulEle and gtEle are needed, with no
			// absolute value. For example, with -3 and 2 in the column, 9 > 4 picks the -3 row.
			Object maxSq = mulEle(ele, ele);
			int maxIndex = i;
			for (int j = i + 1; j < nRows; j++) {
				ele = copy.getEle(j, i);
				Object sq = mulEle(ele, ele);
				// The Boolean from gtEle is unboxed here, so gtEle must never return null in this
				// method.
				if ((boolean) gtEle(sq, maxSq)) {
					maxSq = sq;
					maxIndex = j;
				}
			}
			// Both matrices must be swapped together, or the row operations on res would stop
			// matching those on copy.
			if (maxIndex != i) {
				swapRows(copy, i, maxIndex);
				swapRows(res, i, maxIndex);
			}

			// scale row i until mat[i,i]== 1
			ele = copy.getEle(i, i);
			// There is no zero check here. If the best pivot is still zero, divEle receives a zero
			// divisor and its own behaviour decides the outcome.
			Object mul = divEle(getOne(), ele);
			mulRow(copy, i, mul);
			mulRow(res, i, mul);
			// for each row j, sub row i multiplied by mat[j,i]
			// where mat[i,i]==1 this makes mat[j,i] = 0
			for (int j = 0; j < nRows; j++) {
				if (i != j) {
					// The multiplier is read once, before subtractMul zeroes copy[j,i]. Reading it
					// again for res would give zero and leave res unchanged.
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
		if (l instanceof MatrixI) {
			MatrixI mat = (MatrixI) l;
			if (mat.getNRows() != mat.getNCols())
				throw new EvaluationException(
						"inv: must be a square matrix " + mat);
			return invM(mat);
		}
		// Only matrices are inverted. The square-shape check is made above, as in det.
		return null;
	}

	protected MatrixI solveMM(MatrixI A, MatrixI b) throws EvaluationException {
		// Both A and b are copied because gaussJordan overwrites both matrices it is given. The
		// result has A's row count and b's column count.
		MatrixI copy = mf.newMatrix(A.toArray(new Object[A.getNRows()][A.getNCols()]));
		MatrixI res = mf.newMatrix(b.toArray(new Object[b.getNRows()][b.getNCols()]));
		return gaussJordan(A.getNRows(), copy, res);
	}

	protected VectorI solveMV(MatrixI A, VectorI b) throws EvaluationException {
		MatrixI copy = mf.newMatrix(A.toArray(new Object[A.getNRows()][A.getNCols()]));
		// The vector is wrapped as an n x 1 column matrix so that gaussJordan can treat it like
		// any right-hand side. The solution is then read back from column 0.
		Object bData[][] = new Object[b.getNEles()][1];
		for (int i=0; i<b.getNEles(); i++)
			bData[i][0] = b.getEle(i);
		MatrixI bMat = mf.newMatrix(bData);
		
		MatrixI resMat = gaussJordan(A.getNRows(), copy, bMat);
		
		Object data[] = new Object[b.getNEles()];
		for (int i=0; i<b.getNEles(); i++)
			data[i] = resMat.getEle(i, 0);
		return mf.newVector(data);
	}

	@Override
	public Object solve(Object A, Object B) throws EvaluationException {
		if (!(A instanceof MatrixI))
			throw new EvaluationException(
					"Can only solve equations when lhs is a square matrix" + A);
		MatrixI matA = (MatrixI) A;
		int nRows = matA.getNRows();
		// The checks cover only shape. A singular A is not rejected here and reaches gaussJordan
		// with a zero pivot.
		if (nRows != matA.getNCols())
			throw new EvaluationException(
					"Can only solve equations when lhs is a square matrix" + A);
		if (B instanceof MatrixI) {
			MatrixI matB = (MatrixI) B;
			if (nRows != matB.getNRows())
				throw new EvaluationException(
						"Can only solve equations when number of rows on left and right match"
								+ A + " " + B);
			return solveMM(matA, matB);
		}
		if (B instanceof VectorI) {
			VectorI vecB = (VectorI) B;
			if (nRows != vecB.getNEles())
				throw new EvaluationException(
						"Can only solve equations when number of rows on left and right match"
								+ A + " " + B);
			return solveMV(matA, vecB);
		}
		
		// Scalars and other types on the right are rejected with an exception, not a null result.
		throw new EvaluationException(
				"solve: second argument must be matrix or vector");
	}
}
