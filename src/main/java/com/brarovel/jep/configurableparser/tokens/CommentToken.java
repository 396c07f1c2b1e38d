/*
 * Holds comment text; only isComment answers true, and equality compares just class and source
 * text.
 */
package com.brarovel.jep.configurableparser.tokens;

/**
 * A comment, including its delimiters.
 */
public class CommentToken extends Token {
	private static final long serialVersionUID = 330L;

	public CommentToken(String s) {
		super(s);
	}

	@Override
	public boolean isComment() { return true; }
}
