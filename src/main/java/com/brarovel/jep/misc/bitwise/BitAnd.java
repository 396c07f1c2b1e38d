package com.brarovel.jep.misc.bitwise;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * A bitwise and operation
 * Coerces doubles to integers, then performs the bitwise and.
 * 
 */
public class BitAnd extends BinaryFunction {
	
	/**
	 * Both arguments are coerced to int before masking, so the result is always a 32-bit Integer,
	 * e.g. 6 & 3 = 2.
	 */
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object left, Object right) throws EvaluationException {
		int l,r,res;
		// Argument indices 0 and 1 identify the operand position to asInt.
		l = asInt(0,left);
		r = asInt(1,right);
		res = l & r;
		return res;
	}
}
