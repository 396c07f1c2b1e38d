/*
 * Returns the first element of a list argument, or the given default when the list yields nothing.
 * The list is converted by the ListProcessor that init fetches from the Jep instance, so init must
 * run before eval.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Iterator;

public class FirstOr extends BinaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;
	ListProcessor lp;

	@Override
	public Object eval(Object list, Object def) throws EvaluationException {
		Iterable it;
		try {
			it = lp.fromArgs(list);
		} catch (NullPointerException e) {
			if(lp==null)
				throw new EvaluationException("first: list processor not set");
			throw e;
		}
		Iterator<?> it1 = it.iterator();
		if(it1.hasNext())
			return it1.next();
		else
			return def;
	}

	@Override
	public void init(Jep jep) {
		this.lp = jep.getAdditionalComponent(ListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new FirstOr();
	}
}
