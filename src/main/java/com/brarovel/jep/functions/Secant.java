package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The secant function, 1/cos(x).
 */
public class Secant extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return sec(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return a Double for a number, a Complex for a complex number
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object sec(Object param) throws EvaluationException {
		if(param instanceof Number) {
			double val = ((Number)param).doubleValue();
			return 1.0/Math.cos(val);
		}
		if(param instanceof Complex)
			return ((Complex)param).cos().reciprocal();
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return 1.0/Math.cos(val);
	}
}
