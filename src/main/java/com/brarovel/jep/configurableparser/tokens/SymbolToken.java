package com.brarovel.jep.configurableparser.tokens;

/**
 * A symbol such as a bracket or comma, matched by exact text.
 */
public class SymbolToken extends Token {
	private static final long serialVersionUID = 330L;
	/** Whether an implicit multiplication may take place before this symbol, as in "2(x)". */
	boolean rhsImpMul = false;

	public SymbolToken(String s) {
		super(s);
	}

	public void setRhsImpMul(boolean rhsImpMul) {
		this.rhsImpMul = rhsImpMul;
	}

	@Override
	public SymbolToken cloneToken() {
		return (SymbolToken) super.cloneToken();
	}

	@Override
	public boolean isSymbol() { return true; }

	@Override
	public boolean isImplicitMulRhs() { return rhsImpMul; }
}
