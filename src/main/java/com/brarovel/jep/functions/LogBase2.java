/*
 * Computes logarithms to base 2, or to a base given to the constructor, by dividing the natural
 * log by the stored log of the base. Negative real input gives a complex result, or NaN when
 * strict is set.
 */
package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * Log base 2
 */
public class LogBase2
	extends
		UnaryFunction
	implements
		RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	boolean strict = false;

	private final double LOGN;
	private final Complex CLOGN;

	public LogBase2() {
		LOGN = Math.log(2);
		CLOGN = new Complex(LOGN, 0);
	}

	
	/**
	 * 
	 * @param strict 
	 */
	public LogBase2(boolean strict) {
		this();
		this.strict = strict;
	}

	/**
	 * 
	 * @param base 
	 * @param strict 
	 */
	public LogBase2(double base, boolean strict) {
		LOGN = Math.log(base);
		CLOGN = new Complex(LOGN, 0);
		this.strict = strict;
	}

	/**
	 * @param arg 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object eval(Object arg)
		throws EvaluationException {
		return logbase2(arg);
	}

	/**
	 * @param param 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object logbase2(Object param)
		throws EvaluationException {
		if (param instanceof Number) {
			double num = ((Number)param).doubleValue();
			// For 8 this gives ln 8 / ln 2 = 3; zero gives negative infinity.
			if (num >= 0)
				return Math.log(num) / LOGN;
			// Checked after the non-negative test because NaN fails num >= 0.
			if (Double.isNaN(num))
				return NaN;
			if (strict)
				return NaN;

			Complex temp = new Complex(num);
			return temp.log().div(CLOGN);

		}
		else
			if (param instanceof Complex) {
				return ((Complex)param).log().div(CLOGN);
			}
		throw new IllegalParameterException(this, 0, param);
	}

	/**
	 * @param val 
	 * @return double
	 */
	public double evaluate(double val) {
		// Skips the strict and complex handling, so a negative value gives NaN from Math.log.
		return Math.log(val) / LOGN;
	}

}
