package com.brarovel.jep.functions;

/**
 * <p>
 * A class to generate a random number. This class has no arguments.
 * </p>
 * 
 */
public class Random extends NullaryFunction {
	private static final long serialVersionUID = 300L;

	@Override
	public Object eval() {
		// Uniform in [0.0, 1.0); 1.0 itself is never returned.
		double res = Math.random();
		return res;
	}

}
