package com.brarovel.jep.configurableparser.tokens;

import com.brarovel.jep.Operator;
import com.brarovel.jep.configurableparser.TernaryOperator;

import java.util.List;

/**
 * An operator symbol. One symbol can stand for several operators, such as "-" for
 * subtraction and unary minus; the parser picks the binary, prefix, suffix or ternary
 * one according to the position of the token.
 */
public class OperatorToken extends Token {
	private static final long serialVersionUID = 330L;
	final List<Operator> ops;
	Operator binaryOp = null;
	Operator prefixOp = null;
	Operator suffixOp = null;
	TernaryOperator ternaryOp = null;

	public OperatorToken(List<Operator> ops, String source) {
		super(source);
		this.ops = ops;
		for (Operator op : ops) {
			if (op.isTernary() && op instanceof TernaryOperator)
				ternaryOp = (TernaryOperator) op;
			else if (op.isPrefix())
				prefixOp = op;
			else if (op.isSuffix())
				suffixOp = op;
			// Where binary operators share a symbol, the one added to the table last is used.
			else if (op.isBinary() || op.isNary())
				binaryOp = op;
		}
	}

	/** @return the binary operator for this symbol, or null */
	public Operator getBinaryOp() {
		return binaryOp;
	}

	/** @return the prefix operator for this symbol, or null */
	public Operator getPrefixOp() {
		return prefixOp;
	}

	/** @return the suffix operator for this symbol, or null */
	public Operator getSuffixOp() {
		return suffixOp;
	}

	/** @return the ternary operator whose left-hand symbol this is, or null */
	public TernaryOperator getTernaryOp() {
		return ternaryOp;
	}

	@Override
	public boolean isOperator() { return true; }
}
