package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 *  Calculates a Complex number from the polar values r and theta (in radians). i.e. r*(cos(theta)+i*sin(theta))
 *
 */
public class Polar extends BinaryFunction {
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object r, Object theta) throws EvaluationException {
		// Both must be Numbers; a failure reports position 0 for r and 1 for theta. Theta is in
		// radians.
		double rd = asDouble(0,r);
		double thd = asDouble(1,theta);
		return Complex.polarValueOf(rd, thd);
	}
}
