package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 * The complex conjugate. A real number is returned unchanged.
 */
public class Conjugate extends UnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return conj(arg);
	}

	/**
	 * @param param a number or complex number
	 * @return the conjugate
	 * @throws EvaluationException if the argument is of another type
	 */
	public Object conj(Object param) throws EvaluationException {
		if(param instanceof Complex)
			return ((Complex)param).conj();
		if(param instanceof Number)
			return param;
		throw new IllegalParameterException(this,0,param);
	}
}
