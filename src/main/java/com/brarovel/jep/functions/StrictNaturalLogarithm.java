package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The natural logarithm, giving NaN rather than a complex result for negative numbers.
 * @see NaturalLogarithm
 */
public class StrictNaturalLogarithm extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return ln(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return a Double, NaN for a negative number, a Complex for a complex number
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object ln(Object param) throws EvaluationException {
		if(param instanceof Number)
			return Math.log(((Number)param).doubleValue());
		if(param instanceof Complex)
			return ((Complex)param).log();
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return Math.log(val);
	}
}
