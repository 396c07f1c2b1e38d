/*
 * Sums the elements of a single list by folding them left to right through one Add, so [1,2,3]
 * gives (1+2)+3 = 6.
 */
package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

/**
 * The sum of the elements of a list, <code>vsum([1,2,3])</code> gives 6.
 */
public class VSum extends ArrayFunctionBase {
	private static final long serialVersionUID = 330L;

	private final Add add = new Add();

	public VSum() {
		numberOfParameters = 1;
	}

	@Override
	protected Object calc(java.util.List<Object> l) throws EvaluationException {
		// An empty list has no first element to start the fold from, so its result comes from
		// zeroLengthResult.
		if(l.isEmpty())
			return zeroLengthResult();
		Object res = l.get(0);
		for(int i=1;i<l.size();++i)
			res = add.add(res, l.get(i));
		return res;
	}
}
