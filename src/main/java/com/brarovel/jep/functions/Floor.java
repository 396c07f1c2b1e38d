package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;

/**
 * Finds the floor of numbers.
 */
public class Floor
	extends
		UnaryFunction
	implements
		RealUnaryFunction {
	private static final long serialVersionUID = 300L;

	public Floor() {
		numberOfParameters = 1;
	}

	/**
	 * @param arg 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object eval(Object arg)
		throws EvaluationException {
		return floor(arg);
	}

	/**
	 * @param param 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object floor(Object param)
		throws EvaluationException {
		if (param instanceof Number) {
			// The result is always a Double, even for integer input. floor(-2.5) is -3.0.
			return java.lang.Math.floor(((Number)param).doubleValue());
		}
		// Any non-Number, Complex included, is rejected as argument 0.
		throw new IllegalParameterException(this, 0, param);
	}

	/**
	 * @param val 
	 * @return double
	 */
	public double evaluate(double val) {
		return Math.floor(val);
	}
}
