package com.brarovel.extensions.matrix.functions;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFunctionI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.misc.functions.Switch;

/**
 * Matrix <b>switch</b> function. This is a subclass of {@link Switch} that
 * checks that all branch results have the same dimensions.
 * 
 */
public class MatrixSwitch extends Switch implements MatrixFunctionI {

	private static final long serialVersionUID = 340L;

	@Override
	public Dimensions calcDims(Dimensions... dims) throws ParseException {
		
		// check condition on first arg
		if( ! dims[0].is0D() ) {
			throw new ParseException("switch function requires scalar first argument");
		}
		// check branches
		Dimensions res = dims[1];
		for(int i=2;i<dims.length;++i) {
			if(!dims[i].equals(res))
				throw new ParseException("switch function requires all arguments to have the same dimensions");
		}
		return res;
	}
}
