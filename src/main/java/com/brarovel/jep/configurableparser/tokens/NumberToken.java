package com.brarovel.jep.configurableparser.tokens;

/**
 * A number, holding the value made by the number factory.
 */
public class NumberToken extends Token {
	private static final long serialVersionUID = 330L;
	final Object value;

	public NumberToken(String source, Object value) {
		super(source);
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	@Override
	public boolean isNumber() { return true; }

	@Override
	public boolean isImplicitMulRhs() { return true; }
}
