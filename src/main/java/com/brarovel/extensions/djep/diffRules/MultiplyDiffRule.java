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
 * The product rule: <code>diff(a*b,x) = diff(a,x)*b + a*diff(b,x)</code>,
 * for a product operator and the addition operator joining the terms.
 * With more than two factors each term has one factor differentiated.
 */
public class MultiplyDiffRule implements DiffRulesI {
	private static final long serialVersionUID = 330L;

	final Operator mulOp;
	final Operator addOp;
	transient DJep djep;
	NodeFactory nf;

	/**
	 * Constructor, the terms joined by the addition operator of the DJep.
	 * @param djep the DJep instance
	 * @param mulOp the product operator
	 */
	public MultiplyDiffRule(DJep djep, Operator mulOp) {
		this(djep, mulOp, djep.getOperatorTable().getAdd());
	}

	/**
	 * Constructor.
	 * @param djep the DJep instance
	 * @param mulOp the product operator
	 * @param addOp the operator joining the terms
	 */
	public MultiplyDiffRule(DJep djep, Operator mulOp, Operator addOp) {
		this.djep = djep;
		this.mulOp = mulOp;
		this.addOp = addOp;
		this.nf = djep.getNodeFactory();
	}

	@Override
	public Node differentiate(ASTFunNode node, String var, Node[] children, Node[] dchildren) throws ParseException {
		int n = children.length;
		if (n == 0) return nf.buildConstantNode(djep.getTreeUtils().getZero());
		if (n == 1) return dchildren[0];
		Node[] terms = new Node[n];
		for (int i = 0; i < n; ++i) {
			Node[] factors = new Node[n];
			for (int j = 0; j < n; ++j)
				factors[j] = j == i ? dchildren[j] : (i == 0 ? children[j] : djep.deepCopy(children[j]));
			terms[i] = nf.buildOperatorNode(mulOp, factors);
		}
		if (n == 2) return nf.buildOperatorNode(addOp, terms[0], terms[1]);
		return nf.buildOperatorNode(addOp, terms);
	}

	@Override
	public String getName() {
		return mulOp.getName();
	}

	@Override
	public String toString() {
		String m = mulOp.getSymbol();
		return "diff(f" + m + "g,x) -> diff(f,x)" + m + "g " + addOp.getSymbol() + " f" + m + "diff(g,x)";
	}

	@Override
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
		if (jep instanceof DJep dj) djep = dj;
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}
}
