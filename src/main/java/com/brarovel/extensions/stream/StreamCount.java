/*
 * Counts the elements of a list or stream by walking an iterator over them, which uses up the
 * stream. The count is returned as a number made by the interpreter's NumberFactory. Both the
 * processor and the factory are taken from the interpreter in init, which must run before eval.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Iterator;
import java.util.stream.Stream;

/**
 * Counts the number of elements in a list or stream arg.<br>
 * streamLength( list( 1, 2, 3 ) ) = 3<br>
 */
public class StreamCount extends UnaryFunction implements JepComponent {

	private static final long serialVersionUID = 410L;
	StreamListProcessor lp;
	NumberFactory nf;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		Stream<Object> stream = lp.argAsStream(arg);
		try {
			int count=0;
			for (Iterator<Object> it = stream.iterator(); it.hasNext();) {
				it.next();
				count++;
			}
			return nf.createNumber(count);
		} catch (ParseException e) {
			// A failure of the factory to build the number is reported as an evaluation error.
			throw new EvaluationException(e);
		}
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
		nf = jep.getNumberFactory();
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamCount();
	}
}
