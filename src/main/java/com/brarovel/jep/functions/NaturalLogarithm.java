/*
 * Computes the natural log of a Number or Complex, with a Complex result for negative reals; eval
 * serves object arguments and evaluate plain doubles, where negatives give NaN.
 */
package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The natural logarithm function.
 *
 */
public class NaturalLogarithm extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return ln(arg);
	}

	/**
	 * Calculate the natural logarithm of a number
	 * @param param a number 
	 * @return the natural log 
	 */
	public Object ln(Object param) throws EvaluationException {
		if(param instanceof Number) {
			double num = ((Number)param).doubleValue();
			// NaN fails this test and is returned by the next branch, so it never reaches the
			// complex case; zero gives negative infinity.
			if(num >= 0)
				return Math.log(num);
			else if(Double.isNaN(num))
				return NaN;
			else {
				Complex temp = new Complex(num);
				return temp.log();
			}
		}
		else if(param instanceof Complex) {
			return ((Complex) param).log();
		}
		else
			throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return Math.log(val);
	}

}
