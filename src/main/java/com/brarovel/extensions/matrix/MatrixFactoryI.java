package com.brarovel.extensions.matrix;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepComponent;

import java.util.Collection;

/**
 * An interface for building vectors and matrices. The implementation
 * for building vectors/matrices will depend envirionment in which jep is being used.
 * Both dense and sparse matrices can be represented as well as combinations of the 2.
 * 
 */
public interface MatrixFactoryI extends JepComponent  {
	
	/**
	 * Returns an acceptable element value.
	 * Should peform any normalisation of
	 * the element value eg upcast doubles to complex if the matrix implementation requires.
	 * @param o the element to insert
	 * @return the passed in value or a substitute
	 * @throws EvaluationException if conversion is not possible
	 */
	public Object elementValue(Object o) throws EvaluationException;
	
	/**
	 * Creates a new vector/column matrix from the given set of elements.
	 * @param elms the vararg list of elements
	 * @return the new matrix/vector object
	 * @throws EvaluationException if the arguments are not accepted
	 */
	public VectorI newVector(Object ... elms) throws EvaluationException;
	
	/**
	 * Creates a new vector/column matrix from the given collection of elements.
	 * @param elms the vararg list of elemetns
	 * @return the new matrix/vector object
	 * @throws EvaluationException if the arguments are not accepted
	 */
	public default VectorI newVector(Collection<?> elms) throws EvaluationException {
		// Elements are passed in the collection's iteration order. An empty collection calls
		// newVector with no elements, and a null collection throws NullPointerException.
		return newVector(elms.toArray());
	}

	
	/**
	 * Creates a new Matrix with the specified elements.
	 * @param elements a 2D array of elements
	 * @return a matrix object of the specified elements
	 * @throws EvaluationException if the elements are not a consistent representation
	 */
	public MatrixI newMatrix(Object[][] elements) throws EvaluationException;
	
	/**
	 * Creates an nxn identity matrix object.
	 * @param n the size of the matrix
	 * @return the identity matrix
	 * @throws EvaluationException if the arguments are not accepted
	 */
	public MatrixI identity(int n) throws EvaluationException;
	
	/**
	 * Creates an nr x nc identity matrix object (diagonal elements value one all else zero).
	 * @param nr the number of rows
	 * @param nc the number of columns
	 * @return an identity matrix object
	 * @throws EvaluationException if the arguments are not accepted
	 */
	public MatrixI identity(int nr, int nc) throws EvaluationException;
	  
	/**
	 * Creates a matrix of given size filled with zero elements.
	 * @param nr the number of rows
	 * @param nc the number of columns
	 * @return the new matrix of zeros
	 * @throws EvaluationException if the arguments are not accepted
	 */
	public MatrixI zeroMat(int nr, int nc) throws EvaluationException;

	
	/**
	 * Creates a vector of length n filled with zero elements.
	 * @param n the length of the vector
	 * @return a vector of zeros
	 * @throws EvaluationException if the arguments are not accepted
	 */
	public VectorI zeroVec(int n) throws EvaluationException;
	
	/**
	 * Creates a matrix filled with zeros with the given dimensions.
	 * @param dims the dimensions of the matrix
	 * @return a matrix filled with zeros
	 * @throws EvaluationException if the arguments are not accepted
	 */
	public MatrixI zeroMat(Dimensions dims) throws EvaluationException;
	  
	/**
	 * Creates a vector filled with zeros with the given dimensions.
	 * @param dims the dimensions of the matrix
	 * @return a vector filled with zeros
	 * @throws EvaluationException if the arguments are not accepted
	 */
	public default VectorI zeroVec(Dimensions dims) throws EvaluationException {
		// Only a 1D Dimensions is accepted, and only its first dimension sets the length. Any
		// other shape gives an EvaluationException rather than a guess.
		if(!dims.is1D()) throw new EvaluationException("Dimensions must represent a vector it is " + dims);
		return zeroVec(dims.getFirstDim());
	}
	
	/**
	 * Creates a clone of the given matrix.
	 * @param m the matrix to be duplicated
	 * @return the duplicated matrix
	 * @throws EvaluationException if the matrix cannot be accessed
	 */
	public default MatrixI duplicate(MatrixI m) throws EvaluationException {
		// The array is sized once, but the loop bounds call getNRows and getNCols on every pass. A
		// 2x3 matrix gives six getEle calls. Element objects are passed to newMatrix as returned;
		// this method itself clones none of them. The result goes through newMatrix, so it meets
		// the same checks as any new matrix.
		Object[][] elements = new Object[m.getNRows()][m.getNCols()];
		for(int nr=0; nr<m.getNRows(); nr++)
			for(int nc=0; nc<m.getNCols(); nc++)
				elements[nr][nc] = m.getEle(nr, nc);
		return newMatrix(elements);
	}
	
	/**
	 * Creates a duplicate of the given vector.
	 * @param v the vector to be duplicated
	 * @return a duplicate vector
	 * @throws EvaluationException if the vector cannot be accessed
	 */
	public default VectorI duplicate(VectorI v) throws EvaluationException {
		// The result comes from this factory's zeroVec and then has every element overwritten,
		// whatever class v is. For n=0 no setEle call is made and the empty zero vector is
		// returned.
		int n = v.getNEles();
		VectorI rslt = zeroVec(n);
		for(int i=0; i<n; i++) {
			rslt.setEle(i, v.getEle(i));
		}
		return rslt;
	}

}
