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
 *	Function giving the trace of the matrix.
 *	It is a sum of the diagonal elements; the dimensions must be square.
 */
public class MatrixTrace extends UnaryFunction implements MatrixFunctionI {

	private static final long serialVersionUID = 340L;
	
	/** The matrix field used in this function */
	final MatrixFieldI mfield;
	
	/**
	 * Construct a MatrixTrace with the supplied MatrixField.
	 * @param mfield the matrix field
	 */
	public MatrixTrace(MatrixFieldI mfield) {
		super();
		this.mfield = mfield;
	}
	
	/**
	 * Calculates the trace of the argument.
	 * @param m the matrix
	 * @return the trace
	 * @throws EvaluationException if the trace cannot be calculated
	 */
	public Object trace (Object m) throws EvaluationException {
		Object trace = mfield.trace(m);
		// A null from the matrix field means the trace could not be computed; it is turned into an
		// error here so a null never reaches the expression result.
		if (trace==null)
			throw new EvaluationException("Could not calculate the trace of "+m);
		return trace;
	}
	
	/** {@inheritDoc} */
	@Override
	public Object eval(Object m) throws EvaluationException {
		return trace(m);
	}

	@Override
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		if (dims.length!=1)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"),getName(),1,dims.length));
		Dimensions dim = dims[0];
		// Only square two-dimensional arguments pass: a 3x3 argument gives a scalar, while 2x3 or
		// a vector is rejected at parse time.
		if (!dim.is2D() || dim.getFirstDim()!=dim.getLastDim())
			throw new ParseException(MessageFormat.format(ExtMessages.getString("BadDimensions"),getName(),dims[0]));
		return Dimensions.SCALAR;
	}
}
