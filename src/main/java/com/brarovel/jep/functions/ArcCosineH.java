package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

/**
 * The inverse hyperbolic cosine function.
 * Arguments outside [1,&infin;) give a complex result, or NaN if strict.
 */
public class ArcCosineH extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	/** If true, arguments outside the real domain give NaN rather than a complex result */
	protected final boolean strict;

	public ArcCosineH() {
		this.strict = false;
	}

	/**
	 * @param strict if true, arguments outside the real domain give NaN rather than a complex result
	 */
	public ArcCosineH(boolean strict) {
		this.strict = strict;
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return acosh(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return a Double, or a Complex for a complex argument or a real one outside [1,&infin;)
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object acosh(Object param) throws EvaluationException {
		if(param instanceof Number) {
			double val = ((Number)param).doubleValue();
			if(val >= 1.0 || Double.isNaN(val))
				return Math.log(val+Math.sqrt(val*val-1));
			if(strict)
				return NaN;
			return new Complex(val).acosh();
		}
		if(param instanceof Complex)
			return ((Complex)param).acosh();
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return Math.log(val+Math.sqrt(val*val-1));
	}
}
