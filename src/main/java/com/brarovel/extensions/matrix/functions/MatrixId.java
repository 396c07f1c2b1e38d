package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Arrays;

/**
 * Creates an identity matrix.
 */
public class MatrixId extends NaryFunction implements MatrixFunctionI {

	private static final long serialVersionUID = 340L;
	final MatrixFactoryI mfact;
	final IntegerConvertor conv;
	
	/**
	 * Constructor.
	 * @param mfact the matrix factory
	 * @param conv  the integer convertor
	 */
	public MatrixId(MatrixFactoryI mfact, IntegerConvertor conv) {
		this.mfact = mfact;
		this.conv=conv;
	}
	
	@Override
	public boolean checkNumberOfParameters(int n) {
		// Only one argument (square) or two (rows, cols) are accepted.
		if(n!=1 && n!=2)
			return false;
		return true;
	}

	@Override
	public Object eval(Object[] args) throws EvaluationException {
		// A single size n gives an n x n identity. Each size is tried with conv first, and
		// asStrictInt throws if the value is not an integer.
		if(args.length==1) {
			// try first with conv
			Integer size = conv.convertToInt(args[0]);
			//if this fails resort to default.
			if(size==null)
				size = asStrictInt(0, args[0]);
			return mfact.identity(size);
		}
		else if (args.length==2) {
			// try first with conv
			Integer rows = conv.convertToInt(args[0]);
			//if this fails resort to default.
			if(rows==null)
				rows = asStrictInt(0, args[0]);
			Integer cols = conv.convertToInt(args[1]);
			//if this fails resort to default.
			if(cols==null)
				cols = asStrictInt(1, args[1]);
			// Two sizes give a rows x cols result, e.g. id(2,3) is 2x3.
			return mfact.identity(rows,cols);
		}
		else throw new EvaluationException("Identity Matrix too many arguments " + Arrays.toString(args));
	}

	@Override
	public Dimensions calcDims(Dimensions... inDims) {
		// The result size comes from argument values, which the input dimensions alone don't give,
		// so no dimensions are reported.
		return null;
	}

}
