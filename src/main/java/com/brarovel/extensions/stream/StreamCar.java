/*
 * Returns the first element of a list or stream. The processor's car gives it as an Optional, and
 * an empty Optional is handed to the zero length behaviour, which decides between a default value
 * and an error.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Return the first element in a stream; an empty stream is handled by the zero length behaviour.<br>
 * streamCar(1, 2, 3, 4) = 1
 */
public class StreamCar extends UnaryFunction implements JepComponent, ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {

	private static final long serialVersionUID = 410L;
	StreamListProcessor lp;
	ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();

	@Override
	public Object eval(Object arg) throws EvaluationException {
		Stream<Object> stream = lp.argAsStream(arg);
		Optional<Object> opt =  lp.car(stream);
		// name is this function's name, used when reporting an empty input.
		return getValueOrException(name, opt);
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		StreamCar sc =  new StreamCar();
		// Copying the behaviour and value makes lightweight copies treat empty input the same way
		// as this instance.
		sc.zeroLengthHelper.setZeroLengthBehaviourAndValue(zeroLengthHelper);
		return sc;
	}

	@Override
	public ZeroLengthBehaviourI getZeroLengthHelper() {
		return zeroLengthHelper;
	}
}
