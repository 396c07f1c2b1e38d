package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 * Makes a complex number from its real and imaginary parts, complex(re,im).
 */
public class ComplexPFMC extends BinaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object re, Object im) throws EvaluationException {
		// A Complex with no imaginary part, as a complex number factory makes, counts as a real.
		double r = re instanceof Complex cr && cr.im()==0 ? cr.re() : asDouble(0,re);
		double i = im instanceof Complex ci && ci.im()==0 ? ci.re() : asDouble(1,im);
		return new Complex(r,i);
	}
}
