package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * Return a plain (non-list) object as
 * the first element of the list
 * 
 * If there are no elements then return the
 * first argument
 */
public class StreamFirstOr extends BinaryFunction implements JepComponent {
	private static final long serialVersionUID = 410L;

	StreamListProcessor lp;

	@Override
	public Object eval(Object first, Object list) throws EvaluationException {
		return lp.argAsStream(list)
				.findFirst()
				.orElse(first);
	}

	@Override
	public void init(Jep j) {
		this.lp = j.getAdditionalComponent(StreamListProcessor.class);
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		StreamFirstOr sfo = new StreamFirstOr();
		return sfo;
	}

}
