/*
 * Holds a run of white space; only isWhiteSpace answers true, so it never takes an implicit
 * multiplication.
 */
package com.brarovel.jep.configurableparser.tokens;

/**
 * A run of white space.
 */
public class WhiteSpaceToken extends Token {
	private static final long serialVersionUID = 330L;

	public WhiteSpaceToken(String s) {
		super(s);
	}

	@Override
	public boolean isWhiteSpace() { return true; }
}
