package com.brarovel.jep.reals;

/**
 * A function with a form on doubles, used by the real-number evaluators.
 */
public interface RealNaryFunction {
	double evaluate(double[] val);
}
