package com.brarovel.jep.functions;

/**
 * The "identity" function, which returns its argument unchanged.
 */ 
public class Identity
    extends
        UnaryFunction {
	private static final long serialVersionUID = 330L;    

    /**
	 * @param arg 
	 * @return Object
	 */
	public Object eval(Object arg) {
        // The same reference is returned; nothing is copied.
        return arg;
    }
}
