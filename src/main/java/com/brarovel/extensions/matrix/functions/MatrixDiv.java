package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.IllegalParameterException;

import java.text.MessageFormat;

/**
 * An extension for vector and matrix operations.
 * Divides a matrix or vector by a scalar.
 */
public class MatrixDiv extends BinaryFunction implements MatrixFunctionI {

	/**
	 * Typed as FieldI rather than MatrixFieldI because only div is needed.
	 */
	final FieldI mfield;
	
	private static final long serialVersionUID = 340L;

	/**
	 * Constructor.
	 * @param mfield the matrix field
	 */
	public MatrixDiv(FieldI mfield) {
		this.mfield = mfield;
	}
	
    /**
     * Divide a matrix by a constant.
     * 
     * @param l	the left value
     * @param r	the right value
     * @return the matrix divided by the constant
     * @throws EvaluationException if one of the parameters does not have the expected type.
     */
	public Object div(Object l, Object r) throws EvaluationException {
		// A null from the field means these operand types cannot be divided. It becomes an
		// IllegalParameterException naming both operands.
		Object res = mfield.div(l, r);
		if(res==null)
			throw new IllegalParameterException(this,l,r);
		else return res;		
	}

	@Override
	public Dimensions calcDims(Dimensions... inDims) throws ParseException {
		int length = inDims.length;
		if(length != 2)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"), getName(), length));
		Dimensions ldims = inDims[0];
		Dimensions rdims = inDims[1];
		// The divisor must be a scalar, and the result keeps the left operand's shape. For
		// example, 2x3 / scalar gives 2x3. The left side itself is not checked.
		if(rdims.is0D())
			return ldims;
		throw new ParseException(MessageFormat.format(ExtMessages.getString("DimensionMismatch"), getName(), 1, rdims));
	}

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return div(l,r);
	}

}
