/*
 * Checked JepException subtype that signals an expression tree could not be evaluated; each
 * constructor passes its message and cause unchanged to the superclass.
 */
package com.brarovel.jep;

/**
 * Thrown when an expression cannot be evaluated.
 */
public class EvaluationException extends JepException {
	private static final long serialVersionUID = 330L;

	public EvaluationException() {
		super();
	}

	public EvaluationException(String message) {
		super(message);
	}

	public EvaluationException(Throwable cause) {
		super(cause);
	}

	public EvaluationException(String message, Throwable cause) {
		super(message, cause);
	}
}
