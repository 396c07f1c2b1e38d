package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealBinaryFunction;
import com.brarovel.jep.standard.Complex;

import java.util.Vector;

/**
 * Division operator. Divides numbers and complex numbers, and each element of a list by a value.
 */
public class Divide extends BinaryFunction implements RealBinaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return div(l,r);
	}

	/**
	 * Divides the left operand by the right one.
	 * @param l the dividend
	 * @param r the divisor
	 * @return a Double for two numbers, a Complex if either is complex, a Vector for a list divided by a value
	 * @throws EvaluationException if the operands are of unsupported types
	 */
	public Object div(Object l, Object r) throws EvaluationException {
		if(l instanceof Number) {
			if(r instanceof Number)
				return ((Number)l).doubleValue() / ((Number)r).doubleValue();
			if(r instanceof Complex)
				return new Complex((Number)l).div((Complex)r);
		}
		else if(l instanceof Complex) {
			if(r instanceof Number)
			{
				double d = ((Number)r).doubleValue();
				return new Complex(((Complex)l).re()/d, ((Complex)l).im()/d);
			}
			if(r instanceof Complex)
				return ((Complex)l).div((Complex)r);
		}
		else if(l instanceof java.util.List<?>) {
			java.util.List<?> v = (java.util.List<?>) l;
			Vector<Object> res = new Vector<Object>(v.size());
			for(Object o : v)
				res.add(div(o,r));
			return res;
		}
		else
			throw new IllegalParameterException(this,0,l);
		throw new IllegalParameterException(this,1,r);
	}

	@Override
	public double evaluate(double l, double r) {
		return l / r;
	}
}
