package com.brarovel.jep.misc.bitwise;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * Bitwise Or operation
 * Coerces double to integers, then performs bitwise or.
 * 
 */
public class BitOr extends BinaryFunction {
	
	/**
	 * Both arguments are coerced to int, so the result is a 32-bit Integer, e.g. 6 | 3 = 7.
	 */
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object left, Object right) throws EvaluationException {
		int l,r,res;
		l = asInt(0,left);
		r = asInt(1,right);
		res = l | r;
		return res;
	}
}
