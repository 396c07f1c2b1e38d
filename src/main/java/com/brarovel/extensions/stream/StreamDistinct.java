/*
 * Drops repeated elements of a list or stream using Stream.distinct, which compares by equals and
 * hashCode and keeps the first occurrence in encounter order. The result stays lazy, so nothing is
 * read until it is consumed.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

/** Return a stream of elements from the list with duplicates removed.<br>
 * streamDistinct(1, 2, 1, 3) = (1, 2, 3)
 */
public class StreamDistinct extends UnaryFunction implements JepComponent {

	private static final long serialVersionUID = 400L;
	StreamListProcessor lp;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return lp.argAsStream(arg).distinct();
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamDistinct();
	}

}
