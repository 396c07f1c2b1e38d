package com.brarovel.extensions.matrix.functions;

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
 * Matrix power operator.
 * Uses the {@link FieldI#pow} method; both arguments must be scalars.
 * 
 */
public class MatrixPow extends BinaryFunction implements MatrixFunctionI {
	
	private static final long serialVersionUID = 340L;
	
	final FieldI mfield;
	
	/** Construction of power operator from field
	 * 
	 * @param mfield field to provide element functions
	 */
	public MatrixPow(FieldI mfield) {
		super();
		this.mfield = mfield;
	}
	
	/** Calculate power operator, either using the field
	 * {@link FieldI#pow(Object, Object)} or throw {@link IllegalParameterException} if needed.
	 * @param p1 first object
	 * @param p2 second (power)
	 * @return power object
	 * @throws EvaluationException if not scalar arguments or arithmetic exception 
	 */
	public Object power(Object p1, Object p2) throws EvaluationException {
		// A null from the field means it cannot raise these operand types. This becomes an
		// IllegalParameterException naming both.
		Object o = mfield.pow(p1, p2);
		if(o!=null) return o;
		throw new IllegalParameterException(this,p1,p2);
	}
	
	/**
	 * Calculate power of two inputs by calling {@link #power}.
	 */
	@Override
	public Object eval(Object p1, Object p2) throws EvaluationException {
		return power(p1, p2);
	}
	
	/** Check are there two arguments - both scalars */
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		int n=dims.length;
		if(n!=2)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionIllegalNumberOfArguments"),this.getName(), n));
		Dimensions dim0 = dims[0];
		Dimensions dim1 = dims[1];
		// Both base and exponent must be scalars, so a 2x2 matrix raised to any power is rejected
		// before evaluation.
		if(dim0.is0D() && dim1.is0D())
			return Dimensions.SCALAR;
		throw new ParseException("Dimensions of operands for ^ operator must both be one");
	}
}
