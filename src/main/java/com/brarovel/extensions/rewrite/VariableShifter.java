/*
 * Variable rule that replaces each occurrence of one named variable with that variable plus a
 * constant; with name "x" and value 2, x becomes x+2.0. The new variable node is tagged with a
 * shared hook, so test skips it when the visitor revisits the result. removeHooks strips those
 * tags once rewriting is done.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.HookRemover;

public class VariableShifter implements RewriteVisitor.VariableRuleI {

	private static final long serialVersionUID = 350L;
	
	private transient NodeFactory nf;
	private transient Operator add;

	final String name;
	final double value;

	// marks variable nodes already shifted so they are not shifted again
	final static Node.HookKey varChange = new Node.HookKey() {
		private static final long serialVersionUID = 400L;};

	public VariableShifter(String name, double value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public void init(Jep jep) {
		nf = jep.getNodeFactory();
		add = jep.getOperatorTable().getAdd();
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}
	
	@Override
	public boolean test(ASTVarNode node) {
		// Tagged nodes are never matched, which keeps x+2 from becoming (x+2)+2 and so on during
		// re-visits.
		if(node.getHook(varChange)==null) {
			return name.equals(node.getName());
		}
		return false;
	}

	@Override
	public Node apply(ASTVarNode node) throws ParseException {
		ASTVarNode newVarNode = nf.buildVariableNode(this.name);
		// The hook value is the variable's name; only its presence is checked.
		newVarNode.setHook(VariableShifter.varChange, this.name);

		return nf.buildOperatorNode(add,newVarNode,nf.buildConstantNode(value));
	}

	/**
	 * Without this, a later rewrite of the same tree would treat the tagged variables as already
	 * shifted and skip them.
	 */
	public static void removeHooks(Node topNode) throws JepException {
		HookRemover hr = new HookRemover(VariableShifter.varChange);
		hr.removeHooks(topNode);
	}

	public static Node.HookKey getVariableShifterHook() {
		return VariableShifter.varChange;
	}
}
