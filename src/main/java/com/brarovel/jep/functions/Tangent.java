package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The tangent function.
 */
public class Tangent extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return tan(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return a Double for a number, a Complex for a complex number
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object tan(Object param) throws EvaluationException {
		if(param instanceof Number) {
			double val = ((Number)param).doubleValue();
			return Math.tan(val);
		}
		if(param instanceof Complex)
			return ((Complex)param).tan();
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return Math.tan(val);
	}
}
