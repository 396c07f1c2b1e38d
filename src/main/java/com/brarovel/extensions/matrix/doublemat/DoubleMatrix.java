package com.brarovel.extensions.matrix.doublemat;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Class to represent a matrix.
 * Although allowed by Java,
 * internal arrays should not be accessed by subclasses 
 * to allow a different storage mechanism
 * (e.g. one dimensional array for performance or hashed sparse maps)
 */
public final class DoubleMatrix implements MatrixI,Serializable {

	private static final long serialVersionUID = 400L;

	/** 
	 * The data;
	 * MUST NOT BE CHANGED. 
	 */
	final double[][] data;
	
	/**
	 * Dimensions as passed in by the constructor 
	 * MUST NOT BE CHANGED
	 */
	final int nrows;
	
	/**
	 * Dimensions as passed in by the constructor 
	 * MUST NOT BE CHANGED
	 */
	final int ncols;

	/**
	 * Constructs a DoubleMatrix.
	 * @param elems the elements of the matrix may be modified so
	 * should be treated as immutable after passing to this constructor.
	 */
	public DoubleMatrix(double[][] elems) {
		// The caller's array is kept, not copied, so later writes by the caller or through setEle
		// show in this matrix.
		data = elems;
		nrows = elems.length;
		// An empty outer array throws here. The column count comes from row 0 only, and other rows
		// are assumed to have that length.
		ncols = elems[0].length;
	}

	/** construct a new matrix given an array of vectors
	 * 
	 * @param vecs an array of vectors
	 * @return the DoubleMatrix with rows equal to the elements of vecs
	 */
	public static DoubleMatrix newInstance(DoubleVector[] vecs) {
		int nrows = vecs.length;
		// The column count is taken from the first vector. A shorter later vector makes arraycopy
		// throw, and a longer one is cut to ncols.
		int ncols = vecs[0].getNEles();
		double[][] ma = new double[nrows][ncols];
		for(int i=0;i<nrows;i++) 
			System.arraycopy(vecs[i].data, 0, ma[i], 0, ncols);
		return new DoubleMatrix(ma);
	}
	
	/** construct a new matrix given a two dimensional array of Double elements
	 * 
	 * @param elems the elements, indexed by row then column
	 * @return the DoubleMatrix with the values of elems
	 */
	public static DoubleMatrix newInstance(Double[][] elems) {
		int nrows = elems.length;
		int ncols = elems[0].length;
		double[][] ma = new double[nrows][ncols];
		for(int i=0;i<nrows;i++) 
			for(int j=0;j<ncols;j++)
				ma[i][j] = elems[i][j];
		return new DoubleMatrix(ma);
	}
	
	// ==================== Matrix specific methods ====================

	/** return the element at a given row and column.
	 * First index starts at 0.
	 * @param i the index for the row
	 * @param j the index for the column
	 * @return the element at position i,j
	 * @throws EvaluationException  if the index is out of range
	 */
	@Override
	public Double getEle(int i, int j) throws EvaluationException {
		double elem = 0;
		try{
			// A negative or too-large index throws IndexOutOfBoundsException, which is turned into
			// an EvaluationException.
			elem = data[i][j];
		} catch(IndexOutOfBoundsException e) {
			throw new EvaluationException(JepMessages.format("functions.IndexPairOutOfRange", "getEle", i, j)); //$NON-NLS-1$; //$NON-NLS-2$
		}
		return elem;
	}

	/** return the element at a given row and column.
	 * First index starts at 0.
	 * @param i the index for the row
	 * @param j the index for the column
	 * @return the element at position i,j
	 * @throws EvaluationException  if the index is out of range
	 */
	public double getDEle(int i, int j) throws EvaluationException {
		double elem = 0;
		try{
			elem = data[i][j];
		} catch(IndexOutOfBoundsException e) {
			throw new EvaluationException(JepMessages.format("functions.IndexPairOutOfRange", "getEle", i, j)); //$NON-NLS-1$; //$NON-NLS-2$
		}
		return elem;
	}

	/**
	 * @return the number of rows in the matrix.
	 */
	@Override
	public int getNRows() {
		return nrows;
	}

	/**
	 * @return the number of columns in the matrix.
	 */
	@Override
	public int getNCols() {
		return ncols;
	}

	@Override
	public Dimensions getDimensions() {
		return Dimensions.valueOf(nrows,ncols);
	}
	
	public double[][] toArrayMat(){
		// This is a shallow clone: the outer array is new but the rows are shared, so writing to a
		// returned row changes this matrix.
		return data.clone();
	}
	
	
	/**
	 * Prints a representation of the matrix.
	 */
	@Override
	public String toString() {
		return Arrays.deepToString(data);
	}

	// ==================== Mutable methods ====================

	/**
	 * Sets the element at the specified position.
	 * @param i the row 
	 * @param j the column 
	 * @param value the new value as a double primitive
	 * @throws EvaluationException  if the index is out of range
	 */
	public void setEle(int i, int j, double value ) throws EvaluationException {
		try {
			data[i][j] = value;
		} catch(IndexOutOfBoundsException e) {
			throw new EvaluationException(JepMessages.format("functions.IndexPairOutOfRange", "setEle", i, j)); //$NON-NLS-1$; //$NON-NLS-2$
		}
	}

	/**
	 * Sets the element at the specified position.
	 * @param i the row 
	 * @param j the column 
	 * @param value the new value, must be a Number
	 * @throws EvaluationException  if the index is out of range or the value is not a Number
	 */
	@Override
	public void setEle(int i, int j, Object value ) throws EvaluationException {
		if (value instanceof Number) {
			try {
				// Any Number is accepted through doubleValue. A Long above 2^53 can lose
				// precision.
				data[i][j] = ((Number)value).doubleValue();
			} catch(IndexOutOfBoundsException e) {
				throw new EvaluationException(JepMessages.format("functions.IndexPairOutOfRange", "setEle", i, j)); //$NON-NLS-1$; //$NON-NLS-2$
			}
		} else
			throw new EvaluationException("Double Matrix set ele: Value must be a number its "+value); ////$NON-NLS-1$
	}
	
	/** Returns the elements as a simple Object array */
	@Override
	public Object[][] toArray(Object[][] ret) throws EvaluationException {
		// Only the first row of ret is checked for length.
		if(ret==null || ret.length!=nrows || ret[0].length != ncols)
			throw new EvaluationException("Null matrix or matrix of wrong size."); ////$NON-NLS-1$
		for(int i=0; i<nrows;++i)
			for(int j=0;j<ncols;++j)
				ret[i][j] = data[i][j];
		return ret;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// This uses deepHashCode to match the deepEquals in equals, so equal matrices hash alike.
		result = prime * result + Arrays.deepHashCode(data);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is final, so this acts like an instanceof test.
		if (getClass() != obj.getClass())
			return false;
		DoubleMatrix other = (DoubleMatrix) obj;
		if (ncols != other.ncols)
			return false;
		if (nrows != other.nrows)
			return false;
		// deepEquals compares the way Double.equals does, so NaN equals NaN and 0.0 differs from
		// -0.0.
		if (!Arrays.deepEquals(data, other.data))
			return false;
		return true;
	}

	/**
	 * Returns true if the argument is of the same dimensions and contains the same data.
	 * A faster version of equals which only checks that the type is DoubleMatrix and not the
	 * the class itself.
	 * @param o the matrix to compare with
	 * @return true if both matrices have the same dimensions and elements
	 */
	public boolean eq(DoubleMatrix o) {
		if(nrows!=o.nrows || ncols!=o.ncols)
			return false;
		for(int i=0;i<nrows;++i) {
			for(int j=0;j<ncols;++j) {
				// The == comparison differs from equals: NaN is never eq to itself, and 0.0 is eq
				// to -0.0.
				if(data[i][j]!=o.data[i][j])
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Checks the matrix was serialized with the correct size.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		// This runs after the fields are restored and rejects streams whose stored sizes disagree
		// with the array. Only row 0 is measured.
		if(data.length!=nrows || data[0].length!=ncols)
			throw new InvalidObjectException("Sizes of deserialize matrix don't match"); //$NON-NLS-1$
	}
}
