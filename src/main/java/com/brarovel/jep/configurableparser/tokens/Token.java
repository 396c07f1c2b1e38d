package com.brarovel.jep.configurableparser.tokens;

import java.io.Serializable;

/**
 * Base class for the tokens produced by the token matchers of a
 * {@link com.brarovel.jep.configurableparser.ConfigurableParser}.
 * <p>
 * Two tokens are equal when they are of the same class and have the same source text; the
 * position is not compared. Grammar matchers rely on this to compare their template tokens
 * with the clones produced while scanning.
 */
public abstract class Token implements Serializable, Cloneable {
	private static final long serialVersionUID = 330L;
	/** The text of the token as found in the input. */
	protected final String source;
	/** Line and column of the first character, -1 until set by the tokenizer. */
	protected int lineNumber = -1;
	protected int columnNumber = -1;

	public Token(String source) {
		this.source = source;
	}

	/**
	 * @return the text of the token as found in the input
	 */
	public String getSource() {
		return source;
	}

	/**
	 * @return the number of input characters this token covers
	 */
	public int getLength() {
		return source.length();
	}

	public void setPosition(int lineNumber, int columnNumber) {
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getColumnNumber() {
		return columnNumber;
	}

	/**
	 * @return a copy of this token, which may be given its own position.
	 */
	public Token cloneToken() {
		try {
			return (Token) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isOperator() { return false; }
	public boolean isFunction() { return false; }
	public boolean isWhiteSpace() { return false; }
	public boolean isComment() { return false; }
	public boolean isTerminator() { return false; }
	public boolean isSymbol() { return false; }
	public boolean isNumber() { return false; }
	public boolean isString() { return false; }
	public boolean isIdentifier() { return false; }

	/**
	 * @return true if an implicit multiplication may take place when this token
	 * follows an operand, as in "2 x" or "2(x+1)".
	 */
	public boolean isImplicitMulRhs() { return false; }

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || obj.getClass() != this.getClass()) return false;
		return source.equals(((Token) obj).source);
	}

	@Override
	public int hashCode() {
		return source.hashCode();
	}

	@Override
	public String toString() {
		return source;
	}
}
