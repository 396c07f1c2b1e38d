package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The class defining the e^ function
 */
public class Exp extends
	UnaryFunction
	implements
		RealUnaryFunction {
	private static final long serialVersionUID = 300L;

	/**
	 * @param arg 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object eval(Object arg)
		throws EvaluationException {
		return exp(arg);
	}

	/**
	 * @param param 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object exp(Object param)
		throws EvaluationException {
		if (param instanceof Number) {
			// Any Number, integers included, gives a Double.
			return Math.exp(((Number)param).doubleValue());
		}
		else if (param instanceof Complex) {
			Complex z = (Complex)param;
			double x = z.re();
			double y = z.im();
			// e^(x+iy) = e^x(cos y + i sin y). For x=0 and y=π this gives about -1, with a tiny
			// imaginary part from rounding.
			double mod = Math.exp(x);
			return new Complex(mod * Math.cos(y), mod * Math.sin(y));
		}
		// Any other type is rejected.
		throw new IllegalParameterException(this, 0, param);
	}

	/**
	 * @param val 
	 * @return double
	 */
	public double evaluate(double val) {
		return Math.exp(val);
	}
}
