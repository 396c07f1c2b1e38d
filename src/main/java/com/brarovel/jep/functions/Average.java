package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

/**
 * The mean of all the arguments, the elements of list arguments included:
 * <code>avg(1,2,3)</code> and <code>avg([1,2,3])</code> both give 2.
 */
public class Average extends ArrayFunctionBase {
	private static final long serialVersionUID = 330L;

	/** Adds the values */
	protected final Add add;
	/** Divides the sum by the number of values */
	protected final Divide div;

	public Average() {
		this(new Add(), new Divide());
	}

	/**
	 * @param add the addition used to sum the values
	 * @param div the division used to divide the sum by the number of values
	 */
	public Average(Add add, Divide div) {
		this.add = add;
		this.div = div;
	}

	@Override
	protected Object calc(java.util.List<Object> l) throws EvaluationException {
		if(l.isEmpty())
			return zeroLengthResult();
		Object res = l.get(0);
		for(int i=1;i<l.size();++i)
			res = add.add(res, l.get(i));
		return div.div(res, Integer.valueOf(l.size()));
	}
}
