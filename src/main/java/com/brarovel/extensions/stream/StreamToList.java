package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.stream.Stream;

/**
 * Convert a stream into a list.
 *
 */
public class StreamToList extends UnaryFunction implements JepComponent {
	private static final long serialVersionUID = 410L;

	/**
	 * Evaluate. If the argument is a stream then convert it into a List,
	 * otherwise return the argument unchanged.
	 */
	@Override
	public Object eval(Object lhs) throws EvaluationException {
		// Non-stream arguments such as lists pass through unchanged, so this is safe on values
		// that are already collected.
		if (lhs instanceof Stream<?>) {
			Stream<?> ls = (Stream<?>) lhs;
			// Collecting consumes the stream, so the original stream cannot be used again
			// afterwards.
			return lp.argToList(ls);
		} else {
			return lhs;
		}
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	StreamListProcessor lp;

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamToList();
	}

}
