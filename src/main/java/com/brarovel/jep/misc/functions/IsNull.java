/*
 * Returns Boolean.TRUE when its single argument is null and Boolean.FALSE otherwise, and is marked
 * as a NullWrappedPassThroughFunction.
 */
package com.brarovel.jep.misc.functions;

import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.nullwrapper.functions.NullWrappedPassThroughFunction;

/**
 * Checks that an object is null
 */
public class IsNull extends UnaryFunction implements NullWrappedPassThroughFunction  {
private static final long serialVersionUID = 320L;

@Override
public Object eval(Object arg) {
	// Any non-null value, even zero or an empty string, gives FALSE.
	if(arg==null)
		return Boolean.TRUE;
	else
		return Boolean.FALSE;
}

}
