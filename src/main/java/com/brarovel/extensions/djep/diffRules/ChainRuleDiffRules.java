package com.brarovel.extensions.djep.diffRules;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.DiffRulesI;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

/**
 * Common base of rules which apply the chain rule:
 * <code>diff(f(g1,...,gn),x) = sum_i rule_i[x_i:=g_i] * diff(g_i,x)</code>,
 * where rule_i is the derivative of f with respect to its i-th parameter, named x_i.
 */
public abstract class ChainRuleDiffRules implements DiffRulesI {
	private static final long serialVersionUID = 330L;

	protected String name;
	protected PostfixMathCommandI pfmc;
	/** The derivatives with respect to each parameter. */
	protected Node[] rules;
	/** The texts of the rules. */
	protected String[] descriptions;
	/** The names of the parameters in the rules. */
	protected String[] varNames;
	protected transient DJep djep;
	protected NodeFactory nf;
	protected OperatorTableI ot;

	/**
	 * Constructor; setup must be called by the sub-class.
	 * @param djep the DJep instance
	 */
	public ChainRuleDiffRules(DJep djep) {
		this.djep = djep;
		this.nf = djep.getNodeFactory();
		this.ot = djep.getOperatorTable();
	}

	/** Setup for a function of one parameter, named x. */
	protected void setup(String fname, PostfixMathCommandI fun, Node rule, String description) {
		setup(fname, fun, new Node[] { rule }, new String[] { description }, new String[] { "x" });
	}

	/** Setup for a function of two parameters, named x and y. */
	protected void setup(String fname, PostfixMathCommandI fun, Node rule1, Node rule2, String d1, String d2) {
		setup(fname, fun, new Node[] { rule1, rule2 }, new String[] { d1, d2 }, new String[] { "x", "y" });
	}

	/** General setup. */
	protected void setup(String fname, PostfixMathCommandI fun, Node[] inRules, String[] descs, String[] names) {
		this.name = fname;
		this.pfmc = fun;
		this.rules = inRules;
		this.descriptions = descs;
		this.varNames = names;
	}

	@Override
	public Node differentiate(ASTFunNode node, String var, Node[] children, Node[] dchildren) throws ParseException {
		if (children.length != rules.length)
			throw new ParseException("Number of arguments of " + name + " (" + children.length
					+ ") does not match number of rules (" + rules.length + ")");
		Node res = null;
		for (int i = 0; i < rules.length; ++i) {
			Node[] reps = new Node[children.length];
			for (int j = 0; j < children.length; ++j) reps[j] = djep.deepCopy(children[j]);
			Node fdash = djep.deepCopy(djep.substitute(rules[i], varNames, reps));
			Node term = nf.buildOperatorNode(ot.getMultiply(), fdash, dchildren[i]);
			res = res == null ? term : nf.buildOperatorNode(ot.getAdd(), res, term);
		}
		return res;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rules.length; ++i) {
			if (i > 0) sb.append("\t");
			sb.append("diff(").append(name).append("(").append(String.join(",", varNames)).append("),")
				.append(varNames[i]).append(") -> ").append(descriptions[i]);
		}
		return sb.toString();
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
