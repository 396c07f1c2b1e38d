package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.reals.RealBinaryFunction;
import com.brarovel.jep.standard.Complex;

import java.util.Vector;

/**
 * Subtraction operator. Subtracts numbers, complex numbers and, element by element,
 * lists of the same size.
 */
public class Subtract extends BinaryFunction implements RealBinaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return sub(l,r);
	}

	/**
	 * Subtracts the right operand from the left one.
	 * @param l left operand
	 * @param r right operand
	 * @return the difference: a Double for two numbers, a Complex if either is complex,
	 * a Vector for two lists
	 * @throws EvaluationException if the operands are of unsupported types or lists differ in size
	 */
	public Object sub(Object l, Object r) throws EvaluationException {
		if(l instanceof Number) {
			if(r instanceof Number)
				return ((Number)l).doubleValue() - ((Number)r).doubleValue();
			if(r instanceof Complex)
				return new Complex((Number)l).sub((Complex)r);
		}
		else if(l instanceof Complex) {
			if(r instanceof Number)
				return ((Complex)l).sub(new Complex((Number)r));
			if(r instanceof Complex)
				return ((Complex)l).sub((Complex)r);
		}
		else if(l instanceof java.util.List<?>) {
			if(r instanceof java.util.List<?>)
				return sub((java.util.List<?>)l, (java.util.List<?>)r);
		}
		else
			throw new IllegalParameterException(this,0,l);
		throw new IllegalParameterException(this,1,r);
	}

	/**
	 * Subtracts two lists element by element.
	 */
	private Vector<Object> sub(java.util.List<?> l, java.util.List<?> r) throws EvaluationException {
		if(l.size()!=r.size())
			throw new EvaluationException(JepMessages.format("functions.DimensionsOfVectorsDoNotMatch", getName(), l.size(), r.size()));
		Vector<Object> res = new Vector<Object>(l.size());
		for(int i=0;i<l.size();++i)
			res.add(sub(l.get(i),r.get(i)));
		return res;
	}

	@Override
	public double evaluate(double l, double r) {
		return l - r;
	}
}
