package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.NullaryFunction;

import java.util.function.Supplier;
import java.util.stream.Stream;

/**
 * A source for the stream.
 * <p>
 * Used to avoid problems in lightweight instances.
 */
public class StreamSourcePfmc extends NullaryFunction {
	private static final long serialVersionUID = 410L;

	/**
	 * Constructor.
	 */
	public StreamSourcePfmc(Supplier<Stream<Object>> factory) {
		this.factory = factory;
	}

	@Override
	public Object eval() throws EvaluationException {
		// The supplier is called on every evaluation, so each gets a fresh stream, because a
		// stream can be consumed only once.
		Stream<Object> s = factory.get();
		if (s == null) {
			// Using a PFMC exception would be better
			throw new EvaluationException(getName() + ": Null source");
		}
		return s;
	}

	Supplier<Stream<Object>> factory;

}
