package com.brarovel.jep.misc.functions;

import com.brarovel.jep.functions.UnaryFunction;

/**
 * Similar to {@code java.lang.Double.isNaN()} but performs this test on objects which
 * are either {@code java.lang.Double} or {@code java.lang.Float}. Any other object gives false.
 * 
 */
public class IsNaN extends UnaryFunction {
private static final long serialVersionUID = 320L;

@Override
public Object eval(Object arg) {
	// NaN is only recognised on Double and Float. Any other value, including null, yields false
	// rather than an error.
	if(arg instanceof Double) {
		if(((Double)arg).isNaN())
			return Boolean.TRUE;
		return Boolean.FALSE;
	} else if(arg instanceof Float) {
		if(((Float)arg).isNaN())
			return Boolean.TRUE;
		return Boolean.FALSE;
	} else {
		return Boolean.FALSE;
	}
}

}
