package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryBinaryFunction;

import java.text.MessageFormat;

/**
 * Implements a + b when both are matrices
 */
public class MatrixAdd extends NaryBinaryFunction implements MatrixFunctionI {

	final FieldI mfield;
	
	private static final long serialVersionUID = 340L;

	/**
	 * Constructor.
	 * @param mfact the matrix field
	 */
	public MatrixAdd(FieldI mfact) {
		mfield = mfact;
	}
	
	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return add(l,r);
	}
	
	/**
	 * Adds matrices.
	 * @param l		the left value
	 * @param r		the right value
	 * @return the sum
	 * @throws EvaluationException if one of the parameters does not have the expected type.
	 */
	public Object add(Object l, Object r) throws EvaluationException {
		// The field returns null when it cannot add these operand types. That null is turned into
		// an IllegalParameterException naming both operands, so it never reaches the caller as a
		// result.
		Object res = mfield.add(l, r);
		if(res==null)
			throw new IllegalParameterException(this,l,r);
		else return res;		
	}

	@Override
	public Dimensions calcDims(Dimensions... inDims) throws ParseException {
		int length = inDims.length;
		// With no arguments there is no first dimension to return, so this is rejected at parse
		// time.
		if(length<=0)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"), getName(), length));
		// Every operand must match the first exactly. For example, 2x3 + 2x3 + 2x3 gives 2x3,
		// while a 3x2 operand anywhere fails.
		for(int i=1; i<length;i++) {
			if(!inDims[0].equalsDim(inDims[i]))
				throw new ParseException(MessageFormat.format(ExtMessages.getString("DimensionMismatch"), getName(), inDims[0], inDims[i]));
			}
		return inDims[0];
	}

}
