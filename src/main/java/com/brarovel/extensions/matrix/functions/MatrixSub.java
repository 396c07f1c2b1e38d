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
 * Matrix subtraction operator.
 * Uses the field method {@link FieldI#sub}.
 * 
 */
public class MatrixSub extends BinaryFunction implements MatrixFunctionI {
	
	private static final long serialVersionUID = 340L;
	
	final FieldI mfield;

	/** Construction of subtraction operator from field
	 * 
	 * @param mfield field to provide element functions
	 */
	public MatrixSub(FieldI mfield) {
		this.mfield = mfield;
	}
	
	/** Calculate subtraction operator, either using the field method or throw {@link IllegalParameterException} if needed.
	 * @param p1 can be matrix, vector or scalar
	 * @param p2 same type as p1
	 * @return difference object
	 * @throws EvaluationException if arithmetic exception or inappropriate arguments
	 */
	public Object sub(Object p1, Object p2) throws EvaluationException {
		// A null from the field means it cannot subtract these operand types. This becomes an
		// IllegalParameterException naming both.
		Object o = mfield.sub(p1, p2);
		if(o!=null) return o;
		throw new IllegalParameterException(this,p1,p2);
	}
	
	/**
	 * Calculate dimensions, returns same as first argument but check that
	 * the dimensions of all arguments are the same.
	 */
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		int n=dims.length;
		// Exactly two arguments with matching dimensions are required. The result has the first
		// argument's dimensions, so 2x3 minus 2x3 gives 2x3.
		if(n!=2)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"),this.getName(), n));
		for(int i=1;i<n;++i) {
			if(!dims[0].equalsDim(dims[1]))
				throw new ParseException(MessageFormat.format(ExtMessages.getString("DimensionMismatch"), getName(), dims[0],dims[1]));
		}
		return dims[0];
	}

    /**
     * 
     * Calculates result of two inputs by calling {@link #sub}.
     */
    public Object eval(Object p1, Object p2) throws EvaluationException {
    	return sub(p1, p2);
    }
}
