/*
 * Returns the stream left after dropping the first element of a list or stream, for example (2, 3,
 * 4) from (1, 2, 3, 4). The work is done by the processor's cdr, so init must have set the
 * processor first.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.stream.Stream;

/** Cdr.  Return a stream from which the first element has been removed. <br>
 * streamCdr(1, 2, 3, 4) = (2, 3, 4) 
 */
public class StreamCdr extends UnaryFunction implements JepComponent {

	private static final long serialVersionUID = 410L;
	StreamListProcessor lp;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		Stream<Object> stream = lp.argAsStream(arg);
		return lp.cdr(stream);
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamCdr();
	}
	
}
