package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The absolute value of a number, or the modulus of a complex number.
 */
public class Abs extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return abs(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return an Integer for an Integer (where abs(Integer.MIN_VALUE) stays negative),
	 * a Double for other numbers, the modulus as a Double for a complex number
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object abs(Object param) throws EvaluationException {
		if(param instanceof Integer)
			return Math.abs((Integer)param);
		if(param instanceof Number)
			return Math.abs(((Number)param).doubleValue());
		if(param instanceof Complex)
			return ((Complex)param).abs();
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return Math.abs(val);
	}
}
