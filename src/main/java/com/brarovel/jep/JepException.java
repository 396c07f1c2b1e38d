package com.brarovel.jep;

/**
 * The base class of the checked exceptions thrown while parsing or evaluating.
 */
public class JepException extends Exception {
	private static final long serialVersionUID = 330L;

	public JepException() {
		super();
	}

	public JepException(String message) {
		super(message);
	}

	public JepException(Throwable cause) {
		super(cause);
	}

	public JepException(String message, Throwable cause) {
		super(message, cause);
	}
}
