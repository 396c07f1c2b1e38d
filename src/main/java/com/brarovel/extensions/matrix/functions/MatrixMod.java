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
 * Matrix modulo operator.
 * The second argument must be a scalar; the result has the dimensions of the first argument.
 * 
 */
public class MatrixMod extends BinaryFunction implements MatrixFunctionI {
	
	private static final long serialVersionUID = 340L;
	
	final FieldI mfield;
	
	/** Construction of modulo operator from field
	 * 
	 * @param mfield field to provide element functions
	 */
	public MatrixMod(FieldI mfield) {
		this.mfield = mfield;
	}
	
	/** Calculate modulo operator, either using the field
	 * {@link FieldI#mod(Object, Object)} or throw {@link IllegalParameterException} if needed.
	 * 
	 * @param p1 first object
	 * @param p2 second object
	 * @return modulo object
	 * @throws EvaluationException if inappropriate or arithmetic exception (e.g. divide by zero)
	 */
	public Object mod(Object p1, Object p2) throws EvaluationException
	{
		// A null from the field means it cannot handle these operand types. This is reported as an
		// IllegalParameterException naming both operands.
		Object o = mfield.mod(p1,p2);
		if(o!=null) return o;
		throw new IllegalParameterException(this,p1,p2);
	}
	
	/**
	 * Check the second argument is a scalar, returns the dimensions of the first.
	 */
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		int n=dims.length;
		if(n!=2)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"),this.getName(), n));
		Dimensions dim0 = dims[0];
		Dimensions dim1 = dims[1];
		// Only the divisor must be a scalar. The first argument may have any shape and the result
		// keeps it, so a 2x3 matrix mod a scalar is 2x3.
		if(dim1.equalsDim(Dimensions.SCALAR))
			return dim0;
		throw new ParseException(MessageFormat.format(ExtMessages.getString("DimensionMismatch"),getName(),1,dim1));
	}
	
	/**
	 * Calculate mod
	 */
	@Override
	public Object eval(Object p1, Object p2) throws EvaluationException {
		return mod(p1,p2);
	}
}
