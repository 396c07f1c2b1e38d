package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.If;

/**
 * Matrix <B>if</b> function. This is a subclass of {@link If} that
 * checks that all branch results have the same dimensions.
 * 
 */
public class MatrixIf extends If implements MatrixFunctionI {

	private static final long serialVersionUID = 403L;

	@Override
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		// Check number of args
		if(dims.length<3 || dims.length>4)
			throw new ParseException("if function requires 3 or 4 arguments");
		// check condition on first arg
		if( ! dims[0].is0D() ) {
			// The condition must be a scalar, because a vector or matrix condition has no single
			// branch to choose.
			throw new ParseException("if function requires scalar first argument");
		}
		// check branches
		Dimensions res = dims[1];
		// Every branch result, from the second argument on, must have exactly the dimensions of
		// the second argument. That shared value becomes the result.
		for(int i=2;i<dims.length;++i) {
			if(!dims[i].equals(res))
				throw new ParseException("if function requires all arguments to have the same dimensions");
		}
		return res;
	}
}
