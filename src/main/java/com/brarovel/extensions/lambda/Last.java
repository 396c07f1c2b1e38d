/*
 * Returns the final element of a vector or list by walking the whole iterable the ListProcessor
 * builds from the argument and keeping the latest element seen. When nothing is produced, the
 * configured zero-length behaviour decides the result. init must run before eval so the processor
 * is set.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.util.Iterator;

/**
 * Return the last element of a vector or list; empty input is handled by the zero length behaviour.
 * 
 *
 */
public class Last extends UnaryFunction implements JepComponent, ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {
	
	private static final long serialVersionUID = 400L;
	
	ListProcessor lp;
	ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();
		
	@Override
	public Object eval(Object arg) throws EvaluationException {
		Iterable<Object> i;
		try {
			i = lp.fromArgs(arg);
		} catch (NullPointerException e) {
			// Only a null processor, meaning init has not run, is reported as an
			// EvaluationException; any other NullPointerException from fromArgs is rethrown
			// unchanged.
			if (lp==null) 
				throw new EvaluationException("first: list processor not set");
			else
				throw e;
		}
		Iterator<Object> it = i.iterator();
		Object last = null;
		// Tracked separately because an element may itself be null, so last alone cannot tell an
		// empty input apart; for [3,7,9] the loop ends with last holding 9.
		boolean found = false;
		while (it.hasNext()) {
			last = it.next();
			found = true;
		}
		if (found)
			return last;
		else
			return zeroLengthResultOrException(getName());
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#init(com.brarovel.jep.Jep)
	 */
	public void init(Jep j) {
		lp = j.getAdditionalComponent(ListProcessor.class);
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#getLightWeightInstance()
	 */
	public JepComponent getLightWeightInstance() {
		Last r = new Last();
		r.zeroLengthHelper.setZeroLengthBehaviourAndValue(zeroLengthHelper);
		return r;
	}
	
	@Override
	public ZeroLengthBehaviourI getZeroLengthHelper() {
		return zeroLengthHelper;
	}
}
