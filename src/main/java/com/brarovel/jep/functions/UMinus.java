package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealUnaryFunction;
import com.brarovel.jep.standard.Complex;

import java.util.Vector;

/**
 * Unary minus: negates a number, a complex number or each element of a list.
 */
public class UMinus extends UnaryFunction implements RealUnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return umin(arg);
	}

	/**
	 * Negates the argument.
	 * @param param a number, complex number or list
	 * @return a Double, a Complex or a Vector
	 * @throws EvaluationException if the argument is of an unsupported type
	 */
	public Object umin(Object param) throws EvaluationException {
		if(param instanceof Number)
			return -((Number)param).doubleValue();
		if(param instanceof Complex)
			return ((Complex)param).neg();
		if(param instanceof java.util.List<?>) {
			java.util.List<?> l = (java.util.List<?>) param;
			Vector<Object> res = new Vector<Object>(l.size());
			for(Object o : l)
				res.add(umin(o));
			return res;
		}
		throw new IllegalParameterException(this,0,param);
	}

	@Override
	public double evaluate(double val) {
		return -val;
	}
}
