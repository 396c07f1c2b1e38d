package com.brarovel.extensions.matrix;

import com.brarovel.jep.ParseException;

/**
 * A function or operator on matrices which can calculate the dimensions of its result
 * from the dimensions of its arguments.
 * Used by the {@link DimensionVisitor}.
 */
public interface MatrixFunctionI {
	/**
	 * Calculates the dimensions of the result.
	 * @param inDims the dimensions of the arguments
	 * @return the dimensions of the result, or null if they depend on the values of the arguments
	 * @throws ParseException if the dimensions of the arguments are not compatible
	 */
	public Dimensions calcDims(Dimensions... inDims) throws ParseException;
}
