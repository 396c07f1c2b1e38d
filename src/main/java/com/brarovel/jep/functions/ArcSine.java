package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The arc sine function.
 * Arguments outside [-1,1] give a complex result, or NaN if strict.
 */
public class ArcSine extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	/** If true, arguments outside the real domain give NaN rather than a complex result */
	protected final boolean strict;

	public ArcSine() {
		this.strict = false;
	}

	/**
	 * @param strict if true, arguments outside the real domain give NaN rather than a complex result
	 */
	public ArcSine(boolean strict) {
		this.strict = strict;
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return asin(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return a Double, or a Complex for a complex argument or a real one outside [-1,1]
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object asin(Object param) throws EvaluationException {
		if(param instanceof Number) {
			double val = ((Number)param).doubleValue();
			if((val >= -1.0 && val <= 1.0) || Double.isNaN(val))
				return Math.asin(val);
			if(strict)
				return NaN;
			return new Complex(val).asin();
		}
		if(param instanceof Complex)
			return ((Complex)param).asin();
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return Math.asin(val);
	}
}
