package com.brarovel.jep.configurableparser.tokens;

/**
 * An identifier which is not a function name, such as a variable name.
 */
public class IdentifierToken extends Token {
	private static final long serialVersionUID = 330L;

	public IdentifierToken(String name) {
		super(name);
	}

	@Override
	public boolean isIdentifier() { return true; }

	@Override
	public boolean isImplicitMulRhs() { return true; }
}
