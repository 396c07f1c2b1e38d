package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The inverse hyperbolic sine function.
 */
public class ArcSineH extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return asinh(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return a Double for a number, a Complex for a complex number
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object asinh(Object param) throws EvaluationException {
		if(param instanceof Number) {
			double val = ((Number)param).doubleValue();
			return val<0 ? -Math.log(-val+Math.sqrt(val*val+1)) : Math.log(val+Math.sqrt(val*val+1));
		}
		if(param instanceof Complex)
			return ((Complex)param).asinh();
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return val<0 ? -Math.log(-val+Math.sqrt(val*val+1)) : Math.log(val+Math.sqrt(val*val+1));
	}
}
