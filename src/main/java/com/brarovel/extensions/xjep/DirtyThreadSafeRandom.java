package com.brarovel.extensions.xjep;

import com.brarovel.jep.misc.threadsafeeval.ThreadSafeRandom;

/**
 * A dirty random for use with the XJep ExpressionCleaner.
 * 
 * Calls to this function are dirty hence will be retained and not collapsed.
 * Same as ThreadSafeRandom but registered as 
 * a dirty function. Works with thread safe evaluators.
 */
public class DirtyThreadSafeRandom extends ThreadSafeRandom implements
		DirtyFunction {
	/**
	 * Adds no behaviour. The DirtyFunction marker is the only difference from ThreadSafeRandom.
	 */
	private static final long serialVersionUID = 1L;
}
