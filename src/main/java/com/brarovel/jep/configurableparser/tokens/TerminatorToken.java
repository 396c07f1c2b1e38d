/*
 * Marks statement-ending text so isTerminator answers true; it never takes an implicit
 * multiplication.
 */
package com.brarovel.jep.configurableparser.tokens;

/**
 * Ends a statement, such as ";".
 */
public class TerminatorToken extends Token {
	private static final long serialVersionUID = 330L;

	public TerminatorToken(String s) {
		super(s);
	}

	@Override
	public boolean isTerminator() { return true; }
}
