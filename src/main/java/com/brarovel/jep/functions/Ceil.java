package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;

/**
 * Finds the ceiling of numbers.
 */
public class Ceil extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return ceil(arg);
	}

	/**
	 * @param param a number
	 * @return the smallest integer not less than the argument, as a Double
	 * @throws EvaluationException if the argument is not a number
	 */
	public Object ceil(Object param) throws EvaluationException {
		if(param instanceof Number)
			return Math.ceil(((Number)param).doubleValue());
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return Math.ceil(val);
	}
}
