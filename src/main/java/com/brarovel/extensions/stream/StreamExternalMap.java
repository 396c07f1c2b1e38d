/*
 * Transforms each element of a list or stream with a Java function, given either directly or as a
 * UnaryFunction adapted into one, and returns a lazy mapped stream. Lightweight copies reuse the
 * same function.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.function.Function;

public class StreamExternalMap extends UnaryFunction implements JepComponent {

	private static final long serialVersionUID = 410L;
	final Function<Object, Object> map;
	StreamListProcessor lp;

	public StreamExternalMap(Function<Object,Object> f) {
		this.map = f;
	}

	public StreamExternalMap(UnaryFunction function) {
		// Evaluation errors are wrapped in an unchecked JepRuntimeException, which is thrown only
		// when the stream is consumed.
		this.map = t -> {
			try {
				return function.eval(t);
			} catch (EvaluationException e) {
				throw new JepRuntimeException(e);
			}
		};
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return lp.argAsStream(arg).map(map);
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamExternalMap(map);
	}
}
