package com.brarovel.extensions.djep.diffRules;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.DiffRulesI;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

/**
 * Rules for linear operators and functions: <code>diff(f(a,b,...),x) = f(diff(a,x),diff(b,x),...)</code>.
 * Used for sums, differences, unary minus and plus, and lists (element by element).
 */
public class PassThroughDiffRule implements DiffRulesI {
	private static final long serialVersionUID = 330L;

	final String name;
	final Operator op;
	final PostfixMathCommandI pfmc;
	NodeFactory nf;

	/**
	 * Rule for an operator.
	 * @param djep the DJep instance
	 * @param op the operator
	 */
	public PassThroughDiffRule(DJep djep, Operator op) {
		this.name = op.getName();
		this.op = op;
		this.pfmc = op.getPFMC();
		this.nf = djep.getNodeFactory();
	}

	/**
	 * Rule for a function.
	 * @param djep the DJep instance
	 * @param name name of the function
	 * @param pfmc the function
	 */
	public PassThroughDiffRule(DJep djep, String name, PostfixMathCommandI pfmc) {
		this.name = name;
		this.op = null;
		this.pfmc = pfmc;
		this.nf = djep.getNodeFactory();
	}

	@Override
	public Node differentiate(ASTFunNode node, String var, Node[] children, Node[] dchildren) throws ParseException {
		if (op != null) return nf.buildOperatorNode(op, dchildren);
		return nf.buildFunctionNode(name, pfmc, dchildren);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		String s = op != null ? op.getSymbol() : name;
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
