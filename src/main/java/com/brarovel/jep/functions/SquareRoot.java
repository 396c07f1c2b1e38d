package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The square root function.
 * Arguments outside [0,&infin;) give a complex result, or NaN if strict.
 */
public class SquareRoot extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	/** If true, arguments outside the real domain give NaN rather than a complex result */
	protected final boolean strict;

	public SquareRoot() {
		this.strict = false;
	}

	/**
	 * @param strict if true, arguments outside the real domain give NaN rather than a complex result
	 */
	public SquareRoot(boolean strict) {
		this.strict = strict;
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return sqrt(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return a Double, or a Complex for a complex argument or a real one outside [0,&infin;)
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object sqrt(Object param) throws EvaluationException {
		if(param instanceof Number) {
			double val = ((Number)param).doubleValue();
			if(val >= 0.0 || Double.isNaN(val))
				return Math.sqrt(val);
			if(strict)
				return NaN;
			return new Complex(val).sqrt();
		}
		if(param instanceof Complex)
			return ((Complex)param).sqrt();
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return Math.sqrt(val);
	}
}
