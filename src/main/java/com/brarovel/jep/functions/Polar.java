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
		// Both must be Numbers, or Complex values with no imaginary part; a failure reports
		// position 0 for r and 1 for theta. Theta is in radians.
		double rd = r instanceof Complex cr && cr.im()==0 ? cr.re() : asDouble(0,r);
		double thd = theta instanceof Complex ct && ct.im()==0 ? ct.re() : asDouble(1,theta);
		return Complex.polarValueOf(rd, thd);
	}
}
