package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.ExtMessages;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.UnaryFunction;

import java.text.MessageFormat;

/**
 * Matrix inverse operator.
 * 
 */
public class MatrixInv extends UnaryFunction implements MatrixFunctionI
{
	private static final long serialVersionUID = 340L;
	
	final MatrixFactoryI mfact;
	final MatrixFieldI mfield;
	
	/**
	 * Construct unary inverse operator.
	 */
	public MatrixInv(MatrixFactoryI mfact, MatrixFieldI mfield)
	{
		this.mfact=mfact;
		this.mfield=mfield;
	}
	
    /** 
     * 
     * Performs the unary numeric inversion operation <B>inv<B>.
     * @param o the operand
     * @return the inverse of operand.
     */
    public Object inv(Object o) throws EvaluationException {
    	// The matrix field does all of the work. Its return value, including null, is passed back
    	// unchanged and not checked here.
    	return mfield.inv(o);
    }
    
    @Override
	public Object eval(Object o) throws EvaluationException {
		return inv(o);
	}

    /**
     * Calculate the dimensions as per {@link MatrixFunctionI}.
     * The argument must be a square matrix.
     */
    public Dimensions calcDims(Dimensions... dims) throws ParseException {
    	if(dims.length!=1)
    		throw new ParseException(MessageFormat.format(JepMessages.getString("FunctionRequiresNArgumentsFoundN"),getName(),1,dims.length));
    	Dimensions dim0 = dims[0];
    	// Only square 2D dimensions are accepted, and inversion keeps them. For example, 3x3 gives
    	// 3x3, while a 2x3 matrix, a vector or a scalar is rejected.
    	if(dim0.is2D() && dim0.getFirstDim()==dim0.getLastDim())
    		return dim0;
    	throw new ParseException(MessageFormat.format(ExtMessages.getString("BadDimensions"), getName(),dims[0]));
    }
}
