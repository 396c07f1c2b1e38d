package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.UnaryFunction;

import java.text.MessageFormat;

/**
 * An extension for vector and matrix operations.
 * For finding the determinant of a matrix
 */
public class MatrixDet extends UnaryFunction implements MatrixFunctionI {

	final MatrixFieldI mfield;

	private static final long serialVersionUID = 340L;
	
	/**
	 * Constructor.
	 * @param mfact the matrix field
	 */
	public MatrixDet(MatrixFieldI mfact) {
		mfield = mfact;
	}
	
    /**
     * Find the determinant of a matrix.
     * 
     * @param param	the matrix
     * @return the determinant
     * @throws EvaluationException	if <var>param</var> is not of expected type
     */
	public Object det(Object param) throws EvaluationException {
		Object res = mfield.det(param);
		// A null from the field means no determinant could be found for this operand. The error
		// includes the operand's text.
		if(res!=null)
			return res;
		else throw new EvaluationException("Could not calculate the determinant of "+ param);
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return det(arg);
	}
	
	@Override
	public Dimensions calcDims(Dimensions... inDims) throws ParseException {
		if(inDims.length!=1)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"), getName(), 1, inDims.length));
		Dimensions d = inDims[0];
		// Only square 2D shapes pass. A 3x3 matrix is accepted; a 2x3 matrix, a vector or a scalar
		// is rejected.
		if(!d.is2D() || d.getFirstDim()!=d.getLastDim())
			throw new ParseException(MessageFormat.format(ExtMessages.getString("BadDimensions"), getName(), inDims[0]));
		// A determinant is a single value.
		return Dimensions.SCALAR;
	}
}
