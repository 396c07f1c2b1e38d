/*
 * Produces a copy of a list or stream through the processor's cloneStream. The clones the
 * processor keeps are cleared by StreamEvaluator before and after each evaluation. The processor
 * is set in init, which must run before eval.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.stream.Stream;

/**
 * Clones the argument to produce a new stream.<br>
 * streamClone((1, 2, 3, 4)) = (1, 2, 3, 4)
 */
public class StreamClone extends UnaryFunction implements JepComponent {

	private static final long serialVersionUID = 410L;
	StreamListProcessor lp;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		Stream<Object> stream = lp.argAsStream(arg);
		return lp.cloneStream(stream);
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamClone();
	}

}
