/*
 * Pairs a function name with the command passed in; equality, inherited from Token, compares only
 * class and name.
 */
package com.brarovel.jep.configurableparser.tokens;

import com.brarovel.jep.PostfixMathCommandI;

/**
 * An identifier which names a function in the function table.
 */
public class FunctionToken extends Token {
	private static final long serialVersionUID = 330L;
	final PostfixMathCommandI pfmc;

	public FunctionToken(String name, PostfixMathCommandI pfmc) {
		super(name);
		this.pfmc = pfmc;
	}

	public PostfixMathCommandI getPfmc() {
		return pfmc;
	}

	@Override
	public boolean isFunction() { return true; }

	/**
	 * True, so a function name after an operand takes an implicit multiplication, as in "2
	 * sin(x)".
	 */
	@Override
	public boolean isImplicitMulRhs() { return true; }
}
