package com.brarovel.jep.misc.bitwise;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.UnaryFunction;

/**
 * A bitwise complement operation
 * Coerces doubles to integers, then complements each bit.
 * 
 */
public class BitComp extends UnaryFunction {

	/**
	 * The operand is coerced to int, so the result is a 32-bit Integer, e.g. ~5 = -6.
	 */
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		int r,res;
		r = asInt(0,arg);
		res = ~r;
		return res;
	}
}
