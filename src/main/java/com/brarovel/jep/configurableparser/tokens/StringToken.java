package com.brarovel.jep.configurableparser.tokens;

/**
 * A string literal. The source includes the quotes; the value has escape
 * sequences decoded and, unless includeQuotes is set, no quotes.
 */
public class StringToken extends Token {
	private static final long serialVersionUID = 330L;
	final String value;
	final char delim;
	final boolean includeQuotes;

	public StringToken(String source, String value, char delim, boolean includeQuotes) {
		super(source);
		this.delim = delim;
		this.includeQuotes = includeQuotes;
		this.value = includeQuotes ? delim + value + delim : value;
	}

	public String getValue() {
		return value;
	}

	@Override
	public boolean isString() { return true; }
}
