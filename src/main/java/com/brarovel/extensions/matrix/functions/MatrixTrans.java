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
 *  Transposes a matrix.
 *  @jep.throws EvaluationException if the matrix does not allow transpose.
 */
public class MatrixTrans extends UnaryFunction implements MatrixFunctionI {

	private static final long serialVersionUID = 340L;
	
	/** The matrix field used in this function */
	final MatrixFieldI mfield;
	
	/**
	 * Construct a MatrixTrans with the supplied MatrixField.
	 * @param field the matrix field
	 */
	public MatrixTrans(MatrixFieldI field) {
		super();
		this.mfield = field;
	}
	
	/**
	 * Calculates the transpose of the argument.
	 * @param m the matrix
	 * @return the transpose
	 * @throws EvaluationException if the transpose cannot be calculated
	 */
	public Object trans (Object m) throws EvaluationException {
		Object trans = mfield.trans(m);
		// A null from the matrix field means no transpose was produced; it is reported as an error
		// rather than returned as a value.
		if (trans==null)
			throw new EvaluationException("Could not calculate the transpose of "+m);
		return trans;		
	}
	
	/** {@inheritDoc} */
	@Override
	public Object eval(Object m) throws EvaluationException {
		return trans(m);
	}

	@Override
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		if (dims.length!=1)
			throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"),getName(),1,dims.length));
		Dimensions dim = dims[0];
		// Any two-dimensional shape is accepted, including non-square ones; vectors and scalars
		// are rejected at parse time.
		if (!dim.is2D())
			throw new ParseException(MessageFormat.format(ExtMessages.getString("BadDimensions"),getName(),dims[0]));
		// Rows and columns swap, so a 2x3 argument gives 3x2 dimensions.
		return Dimensions.valueOf(dim.getLastDim(),dim.getFirstDim());		
	}
	
}
