/*
 * Stores a dense matrix of doubles in one flat array in row-major order, so the entry at (r, c)
 * sits at index r*ncols+c. For a 2x3 matrix, (1, 2) is index 5. The factory methods copy nested
 * arrays or vectors into a fresh flat array, while the package-private constructor keeps the array
 * it is given. Element access checks the column explicitly and lets the array catch bad rows,
 * turning both errors into EvaluationException.
 */
package com.brarovel.extensions.matrix.sequencemat;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.doublemat.DoubleVector;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Class to represent a matrix as a sequence of doubles.
 * The matrix is saved by rows.
 * Note other jep components are used to perform actual Math.
 *
 * @see DoubleVector
 */
public final class SequenceMatrix implements MatrixI, Serializable {

	private static final long serialVersionUID = 400L;
	
	/**
	 * Matrix elements are saved by rows, e.g. an MxN matrix is represented by an array of size MN
	 */
	final double data[];
	final int nrows, ncols;
	
	/**
	 * The array is stored, not copied, so later writes through it show up in the matrix. Its
	 * length should be rows*cols, the rule readObject checks.
	 */
	SequenceMatrix(double[] d, int rows, int cols) {
		this.data = d;
		this.nrows = rows;
		this.ncols = cols;
	}
	
	/** Returns matrix of doubles
	 * @param a (MxN)
	 * @return matrix object (MxN)
	 */
	public static SequenceMatrix newInstance(Double[][] a) {
		int rows = a.length;
		// The column count comes from the first row only. A shorter later row throws
		// ArrayIndexOutOfBoundsException, and extra entries in a longer row are ignored. An empty
		// outer array fails on a[0], and a null element fails when unboxed.
		int cols = a[0].length;
		double[] data=new double[rows*cols];
		int i=0;
		for(Double[] row:a) {
			for(int c=0; c<cols; c++) {
				data[i] = row[c];
				i++;
			}
		}
		return new SequenceMatrix(data,rows,cols);
	}
	
	/** Returns matrix of doubles
	 * @param a (MxN)
	 * @return matrix object (MxN)
	 */
	public static SequenceMatrix newInstance(double[][] a) {
		int rows = a.length;
		int cols = a[0].length;
		double[] data=new double[rows*cols];
		int i=0;
		for(double[] row:a) {
			for(int c=0; c<cols; c++) {
				data[i] = row[c];
				i++;
			}
		}
		return new SequenceMatrix(data,rows,cols);
	}

	public static SequenceMatrix newInstance(DoubleVector[] ds) {
		int rows = ds.length;
		int cols = ds[0].getNEles();
		double[] data=new double[rows*cols];
		for(int r=0; r<rows; r++) {
			// Each vector's backing array is copied into its row slot; a vector shorter than the
			// first makes arraycopy throw.
			System.arraycopy(ds[r].data, 0, data, r*cols, cols);
		}
		return new SequenceMatrix(data,rows,cols);
	}

	@Override
	public Double getEle(int row, int col) throws EvaluationException {
		try {
			// The column must be checked by hand because an out-of-range column can still give a
			// valid flat index: with 3 columns, (0, 3) maps to index 3, which is (1, 0). A bad row
			// always falls outside the array and is caught below.
			if(col<0 || col>=ncols) throw new IndexOutOfBoundsException();
			return data[row*ncols+col];
		} catch(IndexOutOfBoundsException e) {
			throw new EvaluationException(JepMessages.format("functions.IndexPairOutOfRange", "getEle", row, col));
		}
	}

	public double getDEle(int row, int col) throws EvaluationException {
		try {
			if(col<0 || col>=ncols) throw new IndexOutOfBoundsException();
			return data[row*ncols+col];
		} catch(IndexOutOfBoundsException e) {
			throw new EvaluationException(JepMessages.format("functions.IndexPairOutOfRange", "getEle", row, col));
		}
	}

	@Override
	public int getNRows() {
		return nrows;
	}

	@Override
	public int getNCols() {
		return ncols;
	}

	@Override
	public Dimensions getDimensions() {
		return Dimensions.valueOf(nrows,ncols);
	}
	
	/**Converts to a double array matrix
	 * @return multidimensional double array
	 */
	public double[][] toArrayMat() {
		// A new array is filled row by row, so changes to the result do not affect this matrix.
		double[][] m = new double[nrows][ncols];
		for(int r=0;r<nrows;r++) {
			System.arraycopy(data, r*ncols, m[r], 0, ncols);
		}
		return m;
	}

	/** Converts this matrix to a string.
	 */
	@Override
	public String toString() {
		// Output nests one bracketed list per row, e.g. [[1.0, 2.0], [3.0, 4.0]] for a 2x2 matrix.
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		int k=0;
		for(int r=0;r<nrows;r++) {
			if(r>0) sb.append(", ");
			sb.append('[');
			for(int c=0; c<ncols; c++) {
				if(c>0) sb.append(", ");
				sb.append(data[k]);
				k++;
			}
			sb.append(']');
		}
		sb.append(']');		
		return sb.toString();
	}

	@Override
	public void setEle(int row, int col, Object val) throws EvaluationException {
		// Only Number values are accepted, and each is stored as its double value. Anything else,
		// including null, gets an EvaluationException.
		if(val instanceof Number) {
			try {
				if(col<0 || col>=ncols) throw new IndexOutOfBoundsException();
				data[row*ncols+col] = ((Number)val).doubleValue();
			} catch(IndexOutOfBoundsException e) {
				throw new EvaluationException(JepMessages.format("functions.IndexPairOutOfRange", "setEle", row, col));
			}
		} else {
			throw new EvaluationException("Double Matrix set ele: Value must be a number its " + val);
		}
	}

	@Override
	public Object[][] toArray(Object[][] a) throws EvaluationException {
		// The row count and the first row's length must match; elements are boxed to Double as
		// they are written.
		if(a!=null && a.length==nrows  && a[0].length==ncols) {
			int k=0;
			for(int r=0;r<nrows;r++) {
				for(int c=0; c<ncols; c++) {
					a[r][c] = data[k++];
				}
			}
		} else {
			throw new EvaluationException("Null matrix or matrix of wrong size.");
		}
		return a;
	}
		
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Arrays.hashCode(data);
		result = prime * result + ncols;
		result = prime * result + nrows;
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SequenceMatrix other = (SequenceMatrix) obj;
		if (ncols != other.ncols)
			return false;
		if (nrows != other.nrows)
			return false;
		// Arrays.equals compares doubles by bit pattern, so NaN equals NaN but 0.0 does not equal
		// -0.0, consistent with Arrays.hashCode above.
		if (!Arrays.equals(data, other.data))
			return false;
		return true;
	}
	
	public boolean eq(SequenceMatrix other) {
		if (this == other)
			return true;
		if (other == null)
			return false;
		if (ncols != other.ncols)
			return false;
		if (nrows != other.nrows)
			return false;
		// Unlike equals, this compares with ==, so NaN entries never match while 0.0 and -0.0 do.
		for(int i=0;i<data.length;i++) {
			if(data[i]!=other.data[i]) {
				return false;
			}
		}
		return true;
	}
	
	private void readObject(ObjectInputStream input)
            throws ClassNotFoundException, IOException {		
        input.defaultReadObject();
		// Default deserialization does not check that the array fits the dimensions, so a
		// mismatched stream is rejected here.
		if(data.length != nrows*ncols) 
			throw new InvalidObjectException("Sizes of deserialize matrix don't match");
    }
}
