package com.brarovel.extensions.matrix.genericmat;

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
 * A generic matrix implementation for objects.
 * This class should be subclassed to add type specific methods.
 * 
 * @param <E> element type
 */
public class GenericMatrix<E> implements MatrixI, Serializable {
	private static final long serialVersionUID = 400L;
	
	/** The data array */
	protected final Object data[][];
	final int nrows, ncols;

	/**
	 * Constructor for the GenericMatrix.
	 * @param data an array of object arrays containing the elements to be added
	 */
	protected GenericMatrix(Object[][] data) {
		super();
		this.data = data;
		nrows = data.length;
		// The data must have at least one row, because an empty outer array throws here. The
		// column count is taken from row 0 only, and the other rows are assumed to have the same
		// length.
		ncols = data[0].length;
	}
	

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public final E getEle(int i, int j) throws EvaluationException {
		try {
			// The cast is unchecked, so a wrong element type shows up as a ClassCastException only
			// where the caller uses the element.
			return (E) data[i][j];
		} catch (IndexOutOfBoundsException e) {
			throw new EvaluationException(JepMessages.format("functions.IndexPairOutOfRange","getEle",i,j));
		}
	}

	/** 
	 * Set an element avoiding the boxing
	 * @param i row
	 * @param j col
	 * @param el the element value
	 * @throws EvaluationException if the index is outside the bounds of the matrix or the element is null
	 * @jep.internal
	 */
	public final void setEleG(int i, int j, E el) throws EvaluationException {
		// Null is refused, so this setter never puts a null element into the matrix.
		if(el!=null) {
			try {
				data[i][j] = el;
			} catch (IndexOutOfBoundsException e) {
				throw new EvaluationException(JepMessages.format("functions.IndexPairOutOfRange","setEle",i,j));
			}
		} else
			throw new EvaluationException("Could not set element "+i+", "+j+" wrong type. Found null");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setEle(int i, int j, Object el) throws EvaluationException {
		setEleG(i,j,(E)el);		
	}

	/** {@inheritDoc} */
	@Override
	public final int getNCols() {
		return ncols;
	}

	/** {@inheritDoc} */
	@Override
	public final int getNRows() {
		return nrows;
	}
	
	/** {@inheritDoc} */
	@Override
	public Dimensions getDimensions() {
		return Dimensions.valueOf(nrows, ncols);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		if (obj instanceof GenericMatrix) {
			GenericMatrix<?> other = (GenericMatrix<?>) obj;
			// Element contents are compared deeply. hashCode uses deepHashCode on the same array,
			// so equal matrices hash equally.
			return Arrays.deepEquals(data, other.data);			
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Arrays.deepHashCode(data);
	}


	@Override
	public String toString() {
		return Arrays.deepToString(data);
	}

	/** {@inheritDoc} */
	@Override
	public Object[][] toArray(Object[][] oarray) throws EvaluationException {
		// Only row 0 of the target is checked for column length.
		if (oarray==null ||
				oarray.length!=nrows || oarray[0].length!=ncols)
			throw new EvaluationException("Null matrix or matrix of wrong size.");
		for (int i=0;i<nrows;++i)
			System.arraycopy(data[i], 0, oarray[i], 0, ncols);
		return oarray;
	}
	
	// >>>>>>>>>>>>>>>>>>>>>>>  ReadObject >>>>>>>>>>>>>>>>>>>>>>>>>
	
	private void readObject(ObjectInputStream stream)
			throws ClassNotFoundException, IOException {
		stream.defaultReadObject();
		
		// The final size fields are read separately from the array, so they are checked against it
		// after reading. Only the first row's length is checked.
		if (data.length!=nrows || data[0].length!=ncols)
			throw new InvalidObjectException("Sizes of deserialize matrix don't match");
	}
}
