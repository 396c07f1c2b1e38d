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
		double r = asDouble(0,re);
		double i = asDouble(1,im);
		return new Complex(r,i);
	}
}
