package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.reals.RealBinaryFunction;
import com.brarovel.jep.standard.Complex;

import java.util.Vector;

/**
 * Addition operator. Adds numbers, complex numbers and, element by element,
 * lists of the same size; concatenates strings.
 */
public class Add extends NaryBinaryFunction implements RealBinaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return add(l,r);
	}

	/**
	 * Adds two objects.
	 * @param l left operand
	 * @param r right operand
	 * @return the sum: a Double for two numbers, a Complex if either is complex,
	 * a Vector for two lists, a String for two strings
	 * @throws EvaluationException if the operands are of unsupported types or lists differ in size
	 */
	public Object add(Object l, Object r) throws EvaluationException {
		if(l instanceof Number) {
			if(r instanceof Number)
				return ((Number)l).doubleValue() + ((Number)r).doubleValue();
			if(r instanceof Complex)
				return ((Complex)r).add(new Complex((Number)l));
		}
		else if(l instanceof Complex) {
			if(r instanceof Number)
				return ((Complex)l).add(new Complex((Number)r));
			if(r instanceof Complex)
				return ((Complex)l).add((Complex)r);
		}
		else if(l instanceof String) {
			if(r instanceof String)
				return (String)l + (String)r;
		}
		else if(l instanceof java.util.List<?>) {
			if(r instanceof java.util.List<?>)
				return add((java.util.List<?>)l, (java.util.List<?>)r);
		}
		else
			throw new IllegalParameterException(this,0,l);
		throw new IllegalParameterException(this,1,r);
	}

	/**
	 * Adds two lists element by element.
	 */
	private Vector<Object> add(java.util.List<?> l, java.util.List<?> r) throws EvaluationException {
		if(l.size()!=r.size())
			throw new EvaluationException(JepMessages.format("functions.DimensionsOfVectorsDoNotMatch", getName(), l.size(), r.size()));
		Vector<Object> res = new Vector<Object>(l.size());
		for(int i=0;i<l.size();++i)
			res.add(add(l.get(i),r.get(i)));
		return res;
	}

	@Override
	public double evaluate(double l, double r) {
		return l + r;
	}
}
