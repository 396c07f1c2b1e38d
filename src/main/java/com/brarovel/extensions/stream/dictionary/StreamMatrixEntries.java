/*
 * Calls MatrixDictEntriesIterable, which is built with mfact, and returns its Iterable as a
 * sequential Stream.
 */
package com.brarovel.extensions.stream.dictionary;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.dictionary.MatrixDictEntriesIterable;
import com.brarovel.jep.EvaluationException;

import java.util.stream.StreamSupport;

public class StreamMatrixEntries extends MatrixDictEntriesIterable {
	private static final long serialVersionUID = 410L;

	public StreamMatrixEntries(Object nullValue, MatrixFactoryI mfact) {
		super(nullValue, mfact);
	}

    @Override
	public Object eval(Object input) throws EvaluationException {
        // A result that is not an Iterable throws ClassCastException here, and a null one throws
        // NullPointerException on spliterator.
        Iterable<?> l = (Iterable<?>) super.eval(input);
		return (StreamSupport.stream(l.spliterator(), false));
	}
}
