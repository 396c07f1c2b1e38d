package com.brarovel.jep.functions;

/**
 * Converts its argument to a String.
 */
public class Str extends UnaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object arg) {
		return String.valueOf(arg);
	}
}
