/*
 * Wraps a checked JepException as the cause of an unchecked exception, so it can be thrown without
 * a throws clause.
 */
package com.brarovel.jep;

public class JepRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 400L;
    
    public JepRuntimeException(JepException cause) {
	super(cause);
    }

}
