/*
 * Returns a pseudorandom double in [0, 1) from ThreadLocalRandom, so each thread draws from its
 * own generator and no generator state is shared.
 */
package com.brarovel.jep.misc.threadsafeeval;

import com.brarovel.jep.functions.NullaryFunction;

import java.util.concurrent.ThreadLocalRandom;

public class ThreadSafeRandom extends NullaryFunction {

	private static final long serialVersionUID = 350L;

	public ThreadSafeRandom() {
		
	}

	
	@Override
	public Object eval() {
		/* Pseudorandom number between 0 and 1. */
	    double res = ThreadLocalRandom.current().nextDouble(1.0);
	    return res;
	}

}
