package com.brarovel.jep.functions.strings;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.UnaryFunction;

/**
 * PostfixMathCommand for string length.
 *
 */
public class Length extends UnaryFunction {

	private static final long serialVersionUID = 330L;

	/**
	 * Returns the length of the string
	 * @return Integer for length.
	 */
	@Override
	public Object eval(Object arg) throws EvaluationException
	{
		String s = asString(0, arg);
		// Counts UTF-16 char units, so a character outside the Basic Multilingual Plane counts as
		// 2.
		return Integer.valueOf(s.length());
	}
}
