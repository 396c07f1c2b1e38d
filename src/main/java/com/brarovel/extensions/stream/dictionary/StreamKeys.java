/*
 * Calls KeysIterable for a dictionary's keys and returns them as a sequential Stream that is read
 * lazily and can be consumed only once.
 */
package com.brarovel.extensions.stream.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.misc.dictionary.KeysIterable;

import java.util.stream.StreamSupport;

public class StreamKeys extends KeysIterable {


	private static final long serialVersionUID = 410L;

    @Override
	public Object eval(Object input) throws EvaluationException {
        Iterable<?> l = (Iterable<?>) super.eval(input);
		return (StreamSupport.stream(l.spliterator(), false));
	}
}
