package com.brarovel.jep.misc.functions;

import com.brarovel.jep.functions.UnaryFunction;

/** Checks that an object is of the correct type */
public class IsType extends UnaryFunction {
private static final long serialVersionUID = 320L;

final Class<?> classType;

public IsType(Class<?> classType) {
	this.classType=classType;
}




@Override
public Object eval(Object arg) {
	// isInstance also matches subclasses, and a null argument always gives false.
	if(classType.isInstance(arg))
		return Boolean.TRUE;
	else
	return Boolean.FALSE;
}

}
