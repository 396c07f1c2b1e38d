package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 * The class defining the im( ) function
 */
public class Imaginary
	extends
		UnaryFunction {
	private static final long serialVersionUID = 300L;

	/**
	 * @param arg 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object eval(Object arg)
		throws EvaluationException {
		return im(arg);
	}

	/**
	 * @param param 
	 * @return Number
	 * @throws EvaluationException 
	 */
	public Number im(Object param)
		throws EvaluationException {
		if (param instanceof Complex) {
			return ((Complex)param).im();
		}
		else
			if (param instanceof Number) {
				// A real number has no imaginary part. The result is 0.0 whatever the numeric
				// type.
				return 0.0;
			} else {
				// Any other type is rejected as argument 0.
				throw new IllegalParameterException(this, 0, param);
			}
	}
}
