package com.brarovel.jep.misc.bitwise;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * Unsigned Right Shift operator.
 * Coerces double to integers, then performs unsigned right shift,
 * returns integer.
 * 
 */
public class URShift extends BinaryFunction {
	
	/**
	 * The shift fills with zeros, so -8 >>> 1 = 2147483644; shift distances use only their low 5
	 * bits.
	 */
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object left, Object right) throws EvaluationException {
		int l,r,res;
		l = asInt(0,left);
		r = asInt(1,right);
		res = l >>> r;
		return res;
	}
}
