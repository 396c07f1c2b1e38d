package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.Dot;

import java.text.MessageFormat;

/**
 * An extension for vector and matrix operations.
 * For finding the dot product of two vectors
 */
public class MatrixDot extends Dot implements MatrixFunctionI {

	private static final long serialVersionUID = 340L;
	final MatrixFieldI mfield;
	
	/**
	 * Constructor.
	 * @param mfact	the matrix field
	 */
	public MatrixDot(MatrixFieldI mfact) {
		mfield = mfact;
	}
	
    /**
     * Find the dot product of two vectors.
     * 
     * @param l	the left value
     * @param r	the right value
     * @return the dot product
     * @throws EvaluationException if one of the parameters does not have the expected type.
     */
	@Override
	public Object dot(Object l, Object r) throws EvaluationException {
		// The matrix field is tried first. When it returns null, the base Dot implementation
		// handles the operands instead.
		Object res = mfield.dot(l, r);
		if(res!=null)
			return res;
		return super.dot(l, r);
	}
	
	@Override
	public Dimensions calcDims(Dimensions... inDims) throws ParseException {
		int length = inDims.length;
		if(length != 2)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"), getName(), length));
		Dimensions ldims = inDims[0];
		Dimensions rdims = inDims[1];
		// Both operands must be vectors of equal length, e.g. 3 and 3 give a scalar. Matrices are
		// rejected even when their shapes match.
		if(ldims.is1D() && rdims.equalsDim(ldims))
				return Dimensions.SCALAR;
		throw new ParseException(MessageFormat.format(ExtMessages.getString("DimensionMismatch"), getName(), ldims, rdims));
	}
}
