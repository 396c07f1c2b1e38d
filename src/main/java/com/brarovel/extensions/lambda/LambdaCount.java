/*
 * Counts the elements of a list argument by iterating over the iterable the ListProcessor
 * produces. It then returns the count in the Jep number factory's representation. init supplies
 * both the processor and the factory.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.UnaryFunction;

public class LambdaCount extends UnaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;
	ListProcessor lp;
	NumberFactory nf;
	
	@Override
	public Object eval(Object list) throws EvaluationException {
		Iterable<?> it;
		try {
			it = lp.fromArgs(list);
		} catch (NullPointerException e) {
			// A null failure becomes an evaluation error only when the processor is missing; other
			// ones propagate.
			if(lp==null)
				throw new EvaluationException("count: list processor not set");
			throw e;
		}
		int n1=0;
		for(Object v: it) {
			n1++;
		}
		try {
			// A ParseException from the factory is wrapped, so callers only see an
			// EvaluationException.
			return nf.createNumber(n1);
		} catch (ParseException e) {
			throw new EvaluationException(e);
		}
	}

	@Override
	public void init(Jep jep) {
		this.lp = jep.getAdditionalComponent(ListProcessor.class);	
		this.nf = jep.getNumberFactory();
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new LambdaCount();
	}
}
