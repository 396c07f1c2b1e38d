package com.brarovel.extensions.djep.diffRules;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.DiffRulesI;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

/**
 * Rules for linear operators: <code>diff(a op b,x) = diff(a,x) op diff(b,x)</code>.
 * Used for sums, differences, unary minus and plus, and lists (element by element).
 */
public class PassThroughDiffRule implements DiffRulesI {
	private static final long serialVersionUID = 330L;

	final String name;
	final Operator op;
	NodeFactory nf;

	/**
	 * Rule for an operator.
	 * @param djep the DJep instance
	 * @param op the operator
	 */
	public PassThroughDiffRule(DJep djep, Operator op) {
		this.name = op.getName();
		this.op = op;
		this.nf = djep.getNodeFactory();
	}

	@Override
	public Node differentiate(ASTFunNode node, String var, Node[] children, Node[] dchildren) throws ParseException {
		return nf.buildOperatorNode(op, dchildren);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		String s = op.getSymbol();
		return "diff(f" + s + "g,x) -> diff(f,x)" + s + "diff(g,x)";
	}

	@Override
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}
}
