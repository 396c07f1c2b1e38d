package com.brarovel.jep.misc.nullwrapper.functions;

/**
 * Marker interface for functions which are given null arguments unchanged,
 * rather than having the null handled before the function is called.
 */
public interface NullWrappedPassThroughFunction {

}
