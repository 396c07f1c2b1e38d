package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealBinaryFunction;

/** The modulus/remainder function eg 7 % 3 == 1
 *
 */
public class Modulus extends BinaryFunction implements RealBinaryFunction {
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return mod(l,r);
	}

	/** Calculate the modulus.
	 * @param l a number
	 * @param r a number
	 * @return l%r as a double
	 * @throws EvaluationException if either argument is not a number
	 * 
	 */
	public Object mod(Object l, Object r) throws EvaluationException {
		double ld = asDouble(0,l);
		double rd = asDouble(1,r);
		// Java's floating remainder keeps the sign of the dividend: -7 % 3 gives -1.0 and 7 % -3
		// gives 1.0. Any x % 0 gives NaN.
		return ld%rd;
	}

	@Override
	public double evaluate(double l, double r) {
		return l % r;
	}

}
