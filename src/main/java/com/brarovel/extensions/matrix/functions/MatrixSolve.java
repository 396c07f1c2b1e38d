package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.BinaryFunction;

import java.text.MessageFormat;

/**
 * Solve Ax = b
 * 
 */
public class MatrixSolve extends BinaryFunction implements MatrixFunctionI {
	
	private static final long serialVersionUID = 340L;
	
	final MatrixFactoryI mfact;
	final MatrixFieldI mfield;

	/** Construction of solve operator from matrix factory and field
	 * 
	 */
	public MatrixSolve(MatrixFactoryI mfact, MatrixFieldI mfield) {
		super();
		this.mfact = mfact;
		this.mfield = mfield;
	}
	
	/** Solve the system using the matrix field method.
	 * @param p1 the matrix A
	 * @param p2 the right hand side b
	 * @return the solution x
	 * @throws EvaluationException if the system cannot be solved
	 */
	public Object solve(Object p1, Object p2) throws EvaluationException {
		// Solving is delegated entirely to the matrix field, and its result is returned as is.
		return mfield.solve(p1, p2);
	}
	
    /**
     * 
     * Calculates result of two inputs by calling {@link #solve}.
     */
    public Object eval(Object p1, Object p2) throws EvaluationException {
    	return solve(p1, p2);
    }

	
	/** 
    * Checks that the first argument is a matrix compatible with the second
    * and gives the dimensions of the second argument as result.
    * @see MatrixFunctionI
    */
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		if(dims.length!=2)
    		throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"),getName(),2,dims.length));

		Dimensions dim0 = dims[0];
    	Dimensions dim1 = dims[1];
    	
    	// A must be 2D, and its row count must equal the last dimension of b. The result takes b's
    	// dimensions, so a 3x3 A with a length-3 b gives length 3.
    	if(dim0.is2D() && dim0.getFirstDim()==dim1.getLastDim()) {
    		if(!dim0.is0D() && dim0.getFirstDim()==dim0.getLastDim())
    			return dim1;
        	throw new ParseException(MessageFormat.format(ExtMessages.getString("BadDimensions"), getName(),dims[0]));
    	}
    	// Both rejection paths report the dimensions of the first argument, A.
    	throw new ParseException(MessageFormat.format(ExtMessages.getString("BadDimensions"), getName(),dims[0]));
    }

}
