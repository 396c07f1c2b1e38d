/*
 * Calls MatrixDictValuesIterable, which is built with nullValue and mfact, and returns the values
 * as a sequential Stream that can be consumed only once.
 */
package com.brarovel.extensions.stream.dictionary;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.dictionary.MatrixDictValuesIterable;
import com.brarovel.jep.EvaluationException;

import java.util.stream.StreamSupport;

public class StreamMatrixValues extends MatrixDictValuesIterable {

	private static final long serialVersionUID = 410L;

	public StreamMatrixValues(Object nullValue, MatrixFactoryI mfact) {
		super(nullValue, mfact);
	}

    @Override
	public Object eval(Object input) throws EvaluationException {
        Iterable<?> l = (Iterable<?>) super.eval(input);
		return (StreamSupport.stream(l.spliterator(), false));
	}
}
