/*
 * Calls ValuesIterable, built with nullValue, for a dictionary's values and returns them as a
 * sequential Stream backed by that Iterable's spliterator.
 */
package com.brarovel.extensions.stream.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.misc.dictionary.ValuesIterable;

import java.util.stream.StreamSupport;

public class StreamValues extends ValuesIterable {



	private static final long serialVersionUID = 410L;

	public StreamValues(Object nullValue) {
		super(nullValue);
	}

    @Override
	public Object eval(Object input) throws EvaluationException {
        Iterable<?> l = (Iterable<?>) super.eval(input);
		return (StreamSupport.stream(l.spliterator(), false));
	}
}
