package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

/**
 * The sum of all the arguments, the elements of list arguments included:
 * <code>sum(1,2,3)</code> and <code>sum([1,2,3])</code> both give 6.
 */
public class Sum extends ArrayFunctionBase {
	private static final long serialVersionUID = 330L;

	private final Add add = new Add();

	@Override
	protected Object calc(java.util.List<Object> l) throws EvaluationException {
		if(l.isEmpty())
			return zeroLengthResult();
		Object res = l.get(0);
		for(int i=1;i<l.size();++i)
			res = add.add(res, l.get(i));
		return res;
	}
}
