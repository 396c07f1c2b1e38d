/*
 * Calls EntriesIterable for a dictionary's entries and returns them as a sequential Stream. Its
 * elements are pulled from the Iterable only when a terminal operation runs.
 */
package com.brarovel.extensions.stream.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.misc.dictionary.EntriesIterable;

import java.util.stream.StreamSupport;

public class StreamEntries extends EntriesIterable {

	private static final long serialVersionUID = 410L;

	public StreamEntries(Object nullValue) {
		super(nullValue);
	}

    @Override
	public Object eval(Object input) throws EvaluationException {
        Iterable<?> l = (Iterable<?>) super.eval(input);
		return (StreamSupport.stream(l.spliterator(), false));
	}
}
