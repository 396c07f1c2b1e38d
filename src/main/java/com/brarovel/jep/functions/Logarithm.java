package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * Calculates the log base 10 of a number or argument.
 * Negative arguments give a complex result unless strict is set,
 * in which case they give NaN.
 */
public class Logarithm
	extends
		UnaryFunction
	implements
		RealUnaryFunction {
	private static final long serialVersionUID = 300L;

	/**
	 * If true, don't return complex numbers if argument is negative
	 */
	protected final boolean strict;

	/**
	 * The log to the base 10 of e
	 */
	static final double logE=Math.log10(Math.E);

	/**
	 * @param strict 
	 */
	public Logarithm(boolean strict) {
		this.strict = strict;
	}


	public Logarithm() {
		this.strict=false;
	}
	
	/**
	 * @param arg 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object eval(Object arg)
		throws EvaluationException {
		return log(arg);
	}

	/**
	 * @param param 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object log(Object param)
		throws EvaluationException {
		if (param instanceof Number) {
			double num = ((Number)param).doubleValue();
			if (num >= 0)
				return Math.log10(num);
			else if (Double.isNaN(num))
				return NaN;
			else if(strict)
				return NaN;
			else
				return new Complex(Math.log10(-num),Math.PI*logE);
		}
		else if (param instanceof Complex) {
			Complex c = (Complex)param;
			// log10|c| + i·arg(c)·log10(e).
			return new Complex(Math.log10(c.abs()),c.arg()*logE);
		}
		throw new IllegalParameterException(this, 0, param);
	}

	/**
	 * @param val 
	 * @return double
	 */
	public double evaluate(double val) {
		// Negative input gives NaN here, whatever strict is.
		return Math.log10(val);
	}

}
