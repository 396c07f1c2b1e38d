/*
 * Keeps the first lim elements of a vector or list, in order, and converts them back through the
 * ListProcessor. The count comes from the optional IntegerConvertor, falling back to asInt on the
 * first argument.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.List;

/**
 * Return only the first n elements of a vector or list.
 * 
 *
 */
public class Limit extends BinaryFunction implements JepComponent {
	
	private static final long serialVersionUID = 400L;
	
	ListProcessor lp;
	final IntegerConvertor ic;
	
	public Limit(IntegerConvertor ic) {
		this.ic = ic;
	}

	public Limit() {
		this.ic = null;
	}
	
	@Override
	public Object eval(Object arg1, Object arg2) throws EvaluationException {
		Integer lim = null;
		if (ic!=null)
			 lim = ic.convertToInt(arg1);
		// The convertor is tried first; a null result or a missing convertor falls back to asInt.
		if (lim==null)
			lim = asInt(0, arg1);
		
		
		Iterable<Object> iterable;
		try {
			iterable = lp.fromArgs(arg2);
		} catch (NullPointerException e) {
			if (lp==null) 
				throw new EvaluationException("map: list processor not set");
			else
				throw e;
		}
		List<Object> results = lp.makeList();
		long count = 0;
		for(Object o: iterable) {
			// For a limit of 2 over [5,6,7], 5 and 6 are added and the loop stops when count
			// reaches 2; a zero or negative limit gives an empty list.
			if (count >= lim) break;
			results.add(o);
			count++;
		}
		return lp.fromList(results);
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
		return new Limit(ic);
	}
	

}
