/*
 * Turns a two-argument call, the first argument an expression and the second a variable, into the
 * derivative of the expression with respect to that variable, handing the work to the DJep set by
 * init.
 */
package com.brarovel.extensions.djep;

import com.brarovel.extensions.xjep.CommandVisitorI;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

/**
 * This is a {@link PostfixMathCommand} that generates partial derivatives from Nodes.
 */
public class Diff extends PostfixMathCommand implements
		CommandVisitorI, JepComponent {
	private static final long serialVersionUID = 320L;
	
	/**
	 * Stays null until init runs, so process needs init called first.
	 */
	DJep djep;

	public Diff() {
		// Fixes the function at exactly two arguments.
		super(2);
	}

	@Override
	public Node process(Node node, Node[] children) throws ParseException {
		Node lhs = children[0];
		Node rhs = children[1];
		if(!djep.getTreeUtils().isVariable(rhs))
			throw new ParseException("Format should be "+name+"(f,x) where x is a variables and 1,2 are constants");
		ASTVarNode var;
		// A second check, so a non-variable node gives the same ParseException.
		try {
			var = (ASTVarNode)rhs;
		} catch(ClassCastException e) {
			throw new ParseException("Format should be "+name+"(f,x) where x is a variables and 1,2 are constants");
		}
		return djep.differentiate(lhs, var.getName());
	}

	@Override
	public void init(Jep jep) {
		djep = (DJep)jep;
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// The new instance has no djep until init is called on it.
		return new Diff();
	}

}
