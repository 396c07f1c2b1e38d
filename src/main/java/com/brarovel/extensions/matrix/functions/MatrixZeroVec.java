package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.UnaryFunction;

/**
 *  Creates a vector of zeros of the given length.
 */
public class MatrixZeroVec extends UnaryFunction implements MatrixFunctionI {

	private static final long serialVersionUID = 340L;
	
	/** The matrix factory used in this function */
	final MatrixFactoryI mfact;
	final IntegerConvertor conv;
	
	/**
	 * Construct a MatrixZeroVec
	 * @param field The matrix factory
	 * @param con converts the argument to an integer
	 */
	public MatrixZeroVec(MatrixFactoryI field, IntegerConvertor con) {
		super();
		this.mfact = field;
		this.conv = con;
	}
	
	@Override
	public Dimensions calcDims(Dimensions... dims) {
		// No dimensions are given here because the vector length comes from the argument value,
		// not from its dimensions.
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	public Object eval(Object mObj) throws EvaluationException {
		Integer mr = conv.convertToInt(mObj);
		// asStrictInt is used only when the convertor returns null.
		if (mr==null) mr = asStrictInt(0,mObj);
		return mfact.zeroVec(mr);
	}
}
