/*
 * Flattens one level of nesting. Each element of the outer list is itself converted to an
 * iterable, and its items are appended in order to a fresh list made by the ListProcessor that
 * init sets.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.List;

public class Flatten extends UnaryFunction implements JepComponent {
	private static final long serialVersionUID = 410L;

	ListProcessor lp;

	@Override
	public Object eval(Object arg1) throws EvaluationException {
		return flatten(arg1);

	}

	private Object flatten(Object arg) throws EvaluationException {
		List<Object> l = lp.makeList();
		for(Object o: lp.fromArgs(arg)) {
			// Inner items are added as they are, so anything nested deeper than one level stays
			// nested.
			for(Object r: lp.fromArgs(o))
				l.add(r);
		}
		return l;
	}

	@Override
	public void init(Jep jep) {
		this.lp = jep.getAdditionalComponent(ListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new Flatten();
	}
}
