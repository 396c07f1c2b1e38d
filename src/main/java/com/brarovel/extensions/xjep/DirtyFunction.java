package com.brarovel.extensions.xjep;

/**
 * An interface to mark dirty functions,
 * i.e. those that violate the requirement that
 * a function should be idempotent / not system state dependent.
 * For example <tt>random()</tt> should give different results each
 * time it is used.
 */
public interface DirtyFunction {

}
