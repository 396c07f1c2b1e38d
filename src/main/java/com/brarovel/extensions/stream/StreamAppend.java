/*
 * Joins two lists or streams into one lazy stream holding the first argument's elements followed
 * by the second's. Both are converted by the processor fetched in init, so init must run before
 * eval.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.stream.Stream;

/**
 * Appends the second list to the first list.<br>
 * streamAppend((1, 2, 3), (4, 5, 6) ) = (1, 2, 3, 4, 5, 6)
 */
public class StreamAppend extends BinaryFunction implements JepComponent {

	private static final long serialVersionUID = 400L;
	StreamListProcessor lp;

	@Override
	public Object eval(Object arg1, Object arg2) throws EvaluationException {
		// Neither input is read here; elements are pulled only when the result is consumed.
		return Stream.concat(lp.argAsStream(arg1), lp.argAsStream(arg2));
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamAppend();
	}
	
}
