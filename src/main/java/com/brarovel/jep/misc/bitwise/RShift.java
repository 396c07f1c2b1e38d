package com.brarovel.jep.misc.bitwise;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * Right Shift operator.
 * Coerces double to integers, then performs right shift,
 * returns integer.
 *
 */
public class RShift extends BinaryFunction {
	
	/**
	 * This is a sign-extending shift on int values, so -8 >> 1 = -4; shift distances use only
	 * their low 5 bits.
	 */
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object left, Object right) throws EvaluationException {
		int l,r,res;
		l = asInt(0,left);
		r = asInt(1,right);
		res = l >> r;
		return res;
	}
}
