/*
 * Keeps only the elements of a list or stream that pass a test supplied in Java, either a
 * Predicate or a UnaryFunction adapted into one. Filtering is lazy, and lightweight copies share
 * the predicate.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.function.Predicate;

public class StreamExternalFilter extends UnaryFunction implements JepComponent {

	private static final long serialVersionUID = 410L;
	final Predicate<Object> filter;
	StreamListProcessor lp;
	

	/* builds a filter around a Predicate */
	public StreamExternalFilter(Predicate<Object> filter) {
		this.filter = filter;
	}
	
	/* builds a filter around a UnaryFunction */
	public StreamExternalFilter(UnaryFunction function) {
		// An element whose evaluation throws counts as not matching and is dropped; a non-Boolean
		// result fails the cast.
		this.filter = t-> { 
			try {
				return (boolean) function.eval(t);
			} catch (EvaluationException e) {
				return false;
			}
		};
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return lp.argAsStream(arg).filter(filter);
	}
	
	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamExternalFilter(filter);
	}	
}
