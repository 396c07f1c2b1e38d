package com.brarovel.extensions.matrix;

import com.brarovel.jep.EvaluationException;

/**
 * The base interface for all matrices.
 * The matrix can be either dense or sparse.
 * 
 */
public interface MatrixI {
	/**
	 * @param i the row
	 * @param j the column
	 * @return the matrix element at row i, column j
	 * @throws EvaluationException if the given element cannot be accessed
	 */
	Object getEle(int i, int j) throws EvaluationException;
	
	/**
	 * Set an element in the matrix.
	 * This operation should be used judiciously particularly on sparse matrices.
	 * @param i the row
	 * @param j the column
	 * @param val the value to insert
	 * @throws EvaluationException if the  given element cannot be accessed, or if it is illegal to change it 
	 */
	void setEle(int i, int j, Object val) throws EvaluationException;
	

	/**
	 * @return the number of rows
	 */
	int getNRows();
	
	/**
	 * @return the number of columns
	 */
	int getNCols();

	/**
	 * @return the dimensions
	 */
	Dimensions getDimensions();
	
	/**
	 * Transfer the values of the matrix to a 2D pre-allocated array.
	 * @param val 2D pre-allocated array
	 * @return val
	 * @throws EvaluationException if the matrix cannot be accessed
	 */
	Object[][] toArray(Object[][] val) throws EvaluationException;
}
