package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Vector;

/**
 * Range function a..b giving the list of numbers from a to b in steps of 1.
 * Both ends are included and are truncated to integers, so 5.2..7 gives [5.0, 6.0, 7.0]
 * and 5..1 gives the empty list.
 */
public class Range extends BinaryFunction {

	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg1, Object arg2) throws EvaluationException {
		int s = asInt(0, arg1);
		int e = asInt(1, arg2);
		Vector<Object> results = new Vector<>();
		for (int i = s; i <= e; i++) {
			results.add(Double.valueOf(i));
		}
		return results;
	}
}
