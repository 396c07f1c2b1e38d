package com.brarovel.jep.reals;

/**
 * A function with a form on doubles, used by the real-number evaluators.
 */
public interface RealUnaryFunction {
	double evaluate(double val);
}
