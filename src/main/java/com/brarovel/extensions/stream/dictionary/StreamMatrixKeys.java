/*
 * Calls MatrixDictKeysIterable, which is built with mfact, and returns the keys as a sequential
 * Stream. Elements are pulled only when a terminal operation runs.
 */
package com.brarovel.extensions.stream.dictionary;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.dictionary.MatrixDictKeysIterable;
import com.brarovel.jep.EvaluationException;

import java.util.stream.StreamSupport;

public class StreamMatrixKeys extends MatrixDictKeysIterable {
	private static final long serialVersionUID = 410L;

	public StreamMatrixKeys(MatrixFactoryI mfact) {
		super(mfact);
	}

    @Override
	public Object eval(Object input) throws EvaluationException {
        Iterable<?> l = (Iterable<?>) super.eval(input);
		return (StreamSupport.stream(l.spliterator(), false));
	}
}
