package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.BinaryFunction;

import java.text.MessageFormat;

/**
 * Finds the cross product of two vectors
 */
public class MatrixCross extends BinaryFunction implements MatrixFunctionI {
	final MatrixFieldI mfield;

	private static final long serialVersionUID = 340L;
	
	/**
	 * Constructor.
	 * @param mfact the matrix field
	 */
	public MatrixCross(MatrixFieldI mfact) {
		mfield = mfact;
	}
	
    /**
     * Find the cross product of two 3d vectors.
     * 
     * @param l	the left vector
     * @param r	the right vector
     * @return a vector
     * @throws EvaluationException if one of the parameters does not have the expected type.
     */
	public Object cross(Object l, Object r) throws EvaluationException {
		// The field's result is returned as is.
		Object res = mfield.cross(l,r);
		return res;
	}
	
	@Override
	public Dimensions calcDims(Dimensions... inDims) throws ParseException {
		int length = inDims.length;
		// The cross product takes exactly two operands.
		if(length != 2)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"), getName(), length));
		Dimensions ldims = inDims[0];
		Dimensions rdims = inDims[1];
		// Both operands must be 3-vectors, and the result has the left operand's dimensions. A
		// 2-vector or a 3x3 matrix on either side is rejected.
		if(ldims.equalsDim(Dimensions.THREE) && rdims.equalsDim(Dimensions.THREE))
			return ldims;
		throw new ParseException(MessageFormat.format(ExtMessages.getString("DimensionMismatch"), getName(), ldims, rdims));
	}

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return cross(l,r);
	}
}
