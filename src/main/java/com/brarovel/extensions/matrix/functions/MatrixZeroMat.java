package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;

/**
 *  Creates a matrix of zeros with the given number of rows and columns.
 */
public class MatrixZeroMat extends BinaryFunction implements MatrixFunctionI {

	private static final long serialVersionUID = 340L;
	
	/** The matrix factory used in this function */
	final MatrixFactoryI mfact;
	final IntegerConvertor conv;
	
	/**
	 * Construct a MatrixZeroMat
	 * @param field The matrix factory
	 * @param con converts the arguments to integers
	 */
	public MatrixZeroMat(MatrixFactoryI field, IntegerConvertor con) {
		super();
		this.mfact = field;
		this.conv = con;
	}
	
	@Override
	public Dimensions calcDims(Dimensions... dims) {
		// No dimensions are given here because the result size depends on the argument values,
		// which the argument dimensions do not carry.
		return null;
	}
	
	/** {@inheritDoc} */
	@Override
	public Object eval(Object nObj,Object mObj) throws EvaluationException {
		Integer nr = conv.convertToInt(nObj);
		// The convertor is tried first, and asStrictInt is used only when it returns null; the
		// first argument is passed with 0 and the second with 1.
		if (nr==null) nr = asStrictInt(0,nObj);
		Integer mr = conv.convertToInt(mObj);
		if (mr==null) mr = asStrictInt(1,mObj);
		return mfact.zeroMat(nr,mr);
	}
}
