package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 * The argument (angle) of a complex number. For a real number it is 0 for positive
 * and pi for negative numbers.
 */
public class Arg extends UnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return arg(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return the angle as a Double
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object arg(Object param) throws EvaluationException {
		if(param instanceof Number)
			return Math.atan2(0.0, ((Number)param).doubleValue());
		if(param instanceof Complex)
			return ((Complex)param).arg();
		throw new IllegalParameterException(this,0,param);
	}
}
