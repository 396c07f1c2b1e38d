package com.brarovel.jep.configurableparser;

import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.parser.Node;

/**
 * An operator with two symbols and three arguments, such as the conditional a ? b : c.
 * The operator itself carries the left-hand symbol; a companion operator carries the right-hand
 * symbol, so that the tokenizer can recognise it. Nodes of this operator have three children.
 */
public class TernaryOperator extends Operator implements PrintVisitor.PrintRulesI {
	private static final long serialVersionUID = 330L;
	final String rhsSymbol;
	/** The companion operator for the right-hand symbol; it takes no part in the parse tree. */
	final Operator rhsOperator;

	/**
	 * @param name name of the operator
	 * @param lhsSymbol the first symbol, such as "?"
	 * @param rhsSymbol the second symbol, such as ":"
	 * @param pfmc the function, which takes three arguments
	 * @param flags operator flags, which must include {@link Operator#TERNARY}
	 */
	public TernaryOperator(String name, String lhsSymbol, String rhsSymbol, PostfixMathCommandI pfmc, int flags) {
		super(name, lhsSymbol, pfmc, flags);
		this.rhsSymbol = rhsSymbol;
		this.rhsOperator = new Operator(rhsSymbol, null, NO_ARGS);
	}

	public String getRhsSymbol() {
		return rhsSymbol;
	}

	public Operator getRhsOperator() {
		return rhsOperator;
	}

	/**
	 * Prints the node as a?b:c, in brackets when it is the argument of an operator which binds
	 * at least as tightly, as in (a?b:c)+1.
	 */
	@Override
	public void append(Node node, PrintVisitor pv) throws JepException {
		Node parent = node.jjtGetParent();
		Operator pop = parent == null ? null : parent.getOperator();
		boolean brackets = pop != null && !pop.notInParser() && (pop == this || !(pop instanceof PrintVisitor.PrintRulesI))
				&& pop.getPrecedence() <= getPrecedence();
		if (brackets) pv.append("(");
		Node lhs = node.jjtGetChild(0);
		Node rhs = node.jjtGetChild(2);
		if (pv.testLeft(this, lhs))
			pv.printBrackets(lhs);
		else
			pv.printNoBrackets(lhs);
		pv.append(getSymbol());
		pv.printNoBrackets(node.jjtGetChild(1));
		pv.append(rhsSymbol);
		if (pv.testRight(this, rhs))
			pv.printBrackets(rhs);
		else
			pv.printNoBrackets(rhs);
		if (brackets) pv.append(")");
	}
}
