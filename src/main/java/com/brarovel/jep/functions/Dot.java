package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

/**
 * The dot product of two lists of the same size: the sum of the products of their elements.
 */
public class Dot extends BinaryFunction {
	private static final long serialVersionUID = 330L;

	private final Add add = new Add();
	private final Multiply mul = new Multiply();

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return dot(l,r);
	}

	/**
	 * Calculates the dot product.
	 * @param l a list
	 * @param r a list of the same size
	 * @return the sum of the products of the elements, 0.0 for empty lists
	 * @throws EvaluationException if the arguments are not lists of the same size
	 */
	public Object dot(Object l, Object r) throws EvaluationException {
		if(!(l instanceof java.util.List<?>))
			throw new IllegalParameterException(this,0,l);
		if(!(r instanceof java.util.List<?>))
			throw new IllegalParameterException(this,1,r);
		java.util.List<?> lv = (java.util.List<?>) l;
		java.util.List<?> rv = (java.util.List<?>) r;
		if(lv.size()!=rv.size())
			throw new EvaluationException(JepMessages.format("functions.DimensionsOfVectorsDoNotMatch", getName(), lv.size(), rv.size()));
		if(lv.isEmpty())
			return 0.0;
		Object res = mul.mul(lv.get(0), rv.get(0));
		for(int i=1;i<lv.size();++i)
			res = add.add(res, mul.mul(lv.get(i), rv.get(i)));
		return res;
	}
}
