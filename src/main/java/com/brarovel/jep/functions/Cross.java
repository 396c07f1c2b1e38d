package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

import java.util.Vector;

/**
 * The cross product of two lists of size 3, giving a Vector.
 * For two lists of size 2 the result is the scalar x1*y2-x2*y1.
 */
public class Cross extends BinaryFunction {
	private static final long serialVersionUID = 330L;

	private final Subtract sub = new Subtract();
	private final Multiply mul = new Multiply();

	@Override
	public Object eval(Object l, Object r) throws EvaluationException {
		return cross(l,r);
	}

	/**
	 * Calculates the cross product.
	 * @param l a list of size 2 or 3
	 * @param r a list of the same size
	 * @return a Vector for size 3, a scalar for size 2
	 * @throws EvaluationException if the arguments are not lists of size 2 or 3
	 */
	public Object cross(Object l, Object r) throws EvaluationException {
		if(!(l instanceof java.util.List<?>))
			throw new IllegalParameterException(this,0,l);
		if(!(r instanceof java.util.List<?>))
			throw new IllegalParameterException(this,1,r);
		java.util.List<?> lv = (java.util.List<?>) l;
		java.util.List<?> rv = (java.util.List<?>) r;
		if(lv.size()!=rv.size() || lv.size()<2 || lv.size()>3)
			throw new EvaluationException(JepMessages.format("functions.DimensionsOfVectorsDoNotMatch", getName(), lv.size(), rv.size()));
		if(lv.size()==2)
			return crossTerm(lv,rv,0,1);
		Vector<Object> res = new Vector<Object>(3);
		res.add(crossTerm(lv,rv,1,2));
		res.add(crossTerm(lv,rv,2,0));
		res.add(crossTerm(lv,rv,0,1));
		return res;
	}

	/** l[i]*r[j]-l[j]*r[i] */
	private Object crossTerm(java.util.List<?> l, java.util.List<?> r, int i, int j) throws EvaluationException {
		return sub.sub(mul.mul(l.get(i), r.get(j)), mul.mul(l.get(j), r.get(i)));
	}
}
