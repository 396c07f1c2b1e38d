/*
 * Differentiates a two-argument power node u^v, returning v*u^(v-1)*u' when TreeUtils finds the
 * exponent constant, and adding ln(u)*u^v*v' otherwise. It takes the copied children and child
 * derivatives from the differentiation visitor and uses the DJep's operator and function tables;
 * the result is not cleaned.
 */
package com.brarovel.extensions.djep.diffRules;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.DiffRulesI;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

/**
 * The power rule. With a constant power:
 * <code>diff(u^n,x) = n*u^(n-1)*diff(u,x)</code>; otherwise
 * <code>diff(u^v,x) = v*u^(v-1)*diff(u,x)+ln(u)*u^v*diff(v,x)</code>.
 */
public class PowerDiffRule implements DiffRulesI {
	private static final long serialVersionUID = 330L;

	final Operator powOp;
	transient DJep djep;
	NodeFactory nf;
	OperatorTableI ot;

	/**
	 * Constructor.
	 * @param djep the DJep instance
	 * @param powOp the power operator
	 */
	public PowerDiffRule(DJep djep, Operator powOp) {
		this.djep = djep;
		this.powOp = powOp;
		this.nf = djep.getNodeFactory();
		this.ot = djep.getOperatorTable();
	}

	@Override
	public Node differentiate(ASTFunNode node, String var, Node[] children, Node[] dchildren) throws ParseException {
		if (children.length != 2)
			throw new ParseException("Power should have two arguments, it has " + children.length);
		Node u = children[0], v = children[1];
		// v-1 is built on a deep copy of v, because v itself becomes the multiplier in the first
		// term.
		Node nMinusOne = nf.buildOperatorNode(ot.getSubtract(), djep.deepCopy(v),
				nf.buildConstantNode(djep.getTreeUtils().getOne()));
		// First term v*u^(v-1)*u'; for x^3 with respect to x this is 3*x^(3-1)*1 before cleaning.
		Node first = nf.buildOperatorNode(ot.getMultiply(),
				nf.buildOperatorNode(ot.getMultiply(), v, nf.buildOperatorNode(powOp, u, nMinusOne)),
				dchildren[0]);
		// A constant exponent stops here, so no ln function is needed for cases such as x^3.
		if (djep.getTreeUtils().isConstant(v)) return first;
		PostfixMathCommandI ln = djep.getFunctionTable().getFunction("ln");
		// With a non-constant exponent a missing ln function becomes a ParseException.
		if (ln == null) throw new ParseException("The function ln is needed to differentiate " + powOp.getName());
		// Second term ln(u)*u^v*v' takes fresh copies of u and v, since the originals are already
		// linked into the first term; x^y with respect to y gives y*x^(y-1)*0 + ln(x)*x^y*1.
		Node second = nf.buildOperatorNode(ot.getMultiply(),
				nf.buildOperatorNode(ot.getMultiply(),
						nf.buildFunctionNode("ln", ln, djep.deepCopy(u)),
						nf.buildOperatorNode(powOp, djep.deepCopy(u), djep.deepCopy(v))),
				dchildren[1]);
		return nf.buildOperatorNode(ot.getAdd(), first, second);
	}

	@Override
	public String getName() {
		return powOp.getName();
	}

	@Override
	public String toString() {
		return "diff(f^g,x) -> g*f^(g-1)*diff(f,x)+ln(f)*f^g*diff(g,x)";
	}

	@Override
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
		ot = jep.getOperatorTable();
		if (jep instanceof DJep dj) djep = dj;
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}
}
