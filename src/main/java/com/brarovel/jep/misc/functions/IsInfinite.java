package com.brarovel.jep.misc.functions;

import com.brarovel.jep.functions.UnaryFunction;

/**
 * Similar to {@code java.lang.Double.isInfinite()} but performs this test on objects which
 * are either {@code java.lang.Double} or {@code java.lang.Float}. Any other object gives false.
 * 
 */
public class IsInfinite extends UnaryFunction {
private static final long serialVersionUID = 320L;

@Override
public Object eval(Object arg) {
	// Only Double and Float can be infinite here. Integer types, other Number types and null all
	// fall through to false.
	if(arg instanceof Double) {
		if(((Double)arg).isInfinite())
			return Boolean.TRUE;
		return Boolean.FALSE;
	} else if(arg instanceof Float) {
		if(((Float)arg).isInfinite())
			return Boolean.TRUE;
		return Boolean.FALSE;
	} else {
		return Boolean.FALSE;
	}
}

}
