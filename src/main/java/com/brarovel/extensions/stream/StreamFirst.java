package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.util.Optional;

/**
 * Return a plain (non-list) object as 
 * the first element of the list
 * 
 * If there are no elements then
 * if ZeroLengthBehaviour=error (default) 
 *   return an error 
 * else 
 *   return zeroLengthValue (default null)
 *
 */
public class StreamFirst extends UnaryFunction implements JepComponent, ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {
	private static final long serialVersionUID = 410L;

	StreamListProcessor lp;
	ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();

	@Override
	public Object eval(Object list) throws EvaluationException {
		// findFirst gives an empty Optional for an empty list. getValueOrException then applies
		// the zero-length behaviour, which is an error by default.
		Optional<Object> result = lp.argAsStream(list).findFirst();
		return getValueOrException(getName(), result);
	}

	@Override
	public void init(Jep j) {
		this.lp = j.getAdditionalComponent(StreamListProcessor.class);
	}
	
	/**
	 * Copies the zero-length behaviour and value so the light-weight instance treats empty lists
	 * the same way. lp is set only by init.
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		StreamFirst sf = new StreamFirst();
		sf.zeroLengthHelper.setZeroLengthBehaviourAndValue(zeroLengthHelper);
		return sf;
	}

	@Override
	public ZeroLengthBehaviourI getZeroLengthHelper() {
		return zeroLengthHelper;
	}



}
