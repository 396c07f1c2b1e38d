package com.brarovel.extensions.xjep;

import com.brarovel.jep.functions.Random;

/**
 * A dirty random function for using with the ExpressionCleaner.
 * 
 * Calls to this function are dirty hence will be retained and not collapsed.
 *
 */
public class DirtyRandom extends Random implements DirtyFunction {
	/**
	 * Adds no behaviour. The DirtyFunction marker is the only difference from Random.
	 */
	private static final long serialVersionUID = 400L;
}
