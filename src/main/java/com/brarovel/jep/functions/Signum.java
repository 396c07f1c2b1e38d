/*
 * Gives the sign of a real number as -1.0, 0.0 or 1.0, and for a complex number the value of
 * modulus one in the same direction.
 */
package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The signum function: -1.0, 0.0 or 1.0 for a number; z/|z| for a complex number z.
 */
public class Signum extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		if(arg instanceof Number)
			return Math.signum(((Number)arg).doubleValue());
		if(arg instanceof Complex) {
			Complex c = (Complex) arg;
			double mod = c.abs();
			// A zero modulus would make the divisions below give NaN, so zero is returned
			// unchanged.
			if(mod==0.0)
				return c;
			// For 3+4i the modulus is 5, giving 0.6+0.8i.
			return new Complex(c.re()/mod, c.im()/mod);
		}
		throw new IllegalParameterException(this,0,arg);
	}

	@Override
	public double evaluate(double val) {
		return Math.signum(val);
	}
}
