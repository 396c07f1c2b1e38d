package com.brarovel.jep.misc.bitwise;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * Left shift operator.
 * Coerces double to integers, then performs left shift,
 * returns integer. 
 * 
 */
public class LShift extends BinaryFunction {
	
	/**
	 * Both arguments are coerced to int; Java uses only the low 5 bits of the shift, so 1 << 32 =
	 * 1.
	 */
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object left, Object right) throws EvaluationException {
		int l,r,res;
		l = asInt(0,left);
		r = asInt(1,right);
		res = l << r;
		return res;
	}
}
