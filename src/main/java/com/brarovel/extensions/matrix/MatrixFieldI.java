package com.brarovel.extensions.matrix;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepComponent;

/**
 * Matrices of objects support a number of specific operations in addition to those provided by fields.
 * <ul>
 * <li>Determinant det(A).
 * <li>Inverse inv(A)
 * <li>Dot product dot(A,B)
 * <li>Cross product cross(A,B)
 * <li>Transpose trans(A)
 * <li>Trace trace(A)
 * <li>Solving linear equations x=solve(A,b) where A.x=b
 * </ul>
 * Implementations that do not support a given operation may return null or throw an exception.
 */
public interface MatrixFieldI extends FieldI, IntegerConvertor, JepComponent {
	/**
	 * @param a
	 *            a object representing a matrix
	 * @return determinant of the matrix
	 * @throws EvaluationException
	 *             if arguments are not properly represented
	 */
	Object det(Object a) throws EvaluationException;

	/**
	 * @param a
	 *            a object representing a matrix
	 * @return transpose
	 * @throws EvaluationException
	 *             if arguments are not properly represented
	 */
	Object trans(Object a) throws EvaluationException;

	/**
	 * Multiply two matrices.
	 * 
	 * @param a
	 *            left multiplicand
	 * @param b
	 *            right multiplicand
	 * @return product of a and b
	 * @throws EvaluationException
	 *             if arguments are not properly represented
	 */
	Object dot(Object a, Object b) throws EvaluationException;

	/**
	 * Cross product of two column vectors.
	 * 
	 * @param a
	 *            left multiplicand
	 * @param b
	 *            right multiplicand
	 * @return product of a and b
	 * @throws EvaluationException
	 *             if arguments are not properly represented
	 */
	Object cross(Object a, Object b) throws EvaluationException;

	/**
	 * @param a
	 *            an object representing a matrix
	 * @return the trace (sum of diagonal elements) of the matrix
	 * @throws EvaluationException
	 *             if arguments are not properly represented
	 */
	Object trace(Object a) throws EvaluationException;

	/**
	 * @param a
	 *            an object representing a matrix
	 * @return the inverse matrix
	 * @throws EvaluationException
	 *             if the argument is not properly represented
	 */
	Object inv(Object a) throws EvaluationException;

	/**
	 * @param a
	 *            the matrix on the left side of the equation a.x=b
	 * @param b
	 *            the matrix on the right side of the equation a.x=b
	 * @return x via least squares if overdetermined
	 * @throws EvaluationException
	 *             if the equation does not have a solution
	 */
	Object solve(Object a, Object b) throws EvaluationException;

}
