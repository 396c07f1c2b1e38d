/*
 * Differentiates a two-argument division node by the quotient rule, building (u'*v - u*v')/(v^2)
 * from the copied children and the child derivatives that the differentiation visitor passes in.
 * The result is not cleaned; subtraction, multiplication and power come from the DJep's operator
 * table, while the outer division reuses the operator the rule was made for.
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
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

/**
 * The quotient rule: <code>diff(u/v,x) = (diff(u,x)*v-u*diff(v,x))/(v^2)</code>.
 */
public class DivideDiffRule implements DiffRulesI {
	private static final long serialVersionUID = 330L;

	final Operator divOp;
	transient DJep djep;
	NodeFactory nf;
	OperatorTableI ot;

	/**
	 * Constructor.
	 * @param djep the DJep instance
	 * @param divOp the division operator
	 */
	public DivideDiffRule(DJep djep, Operator divOp) {
		this.djep = djep;
		this.divOp = divOp;
		this.nf = djep.getNodeFactory();
		this.ot = djep.getOperatorTable();
	}

	@Override
	public Node differentiate(ASTFunNode node, String var, Node[] children, Node[] dchildren) throws ParseException {
		if (children.length != 2)
			throw new ParseException("Division should have two arguments, it has " + children.length);
		Node u = children[0], v = children[1];
		// u and v are placed here directly, since the visitor already passed copies of them.
		Node top = nf.buildOperatorNode(ot.getSubtract(),
				nf.buildOperatorNode(ot.getMultiply(), dchildren[0], v),
				nf.buildOperatorNode(ot.getMultiply(), u, dchildren[1]));
		// v is needed a second time in the denominator, so it gets its own deep copy and the two
		// subtrees share no nodes; for x/y with respect to x this gives (1*y - x*0)/(y^2).
		Node bottom = nf.buildOperatorNode(ot.getPower(), djep.deepCopy(v),
				nf.buildConstantNode(djep.getTreeUtils().getTwo()));
		return nf.buildOperatorNode(divOp, top, bottom);
	}

	@Override
	public String getName() {
		return divOp.getName();
	}

	@Override
	public String toString() {
		return "diff(f/g,x) -> (diff(f,x)*g-f*diff(g,x))/g^2";
	}

	/**
	 * djep is replaced only when the given Jep is a DJep.
	 */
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
