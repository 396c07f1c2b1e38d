package com.brarovel.extensions.djep.diffRules;

import com.brarovel.extensions.djep.DiffRulesI;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

/**
 * Differentiates an if function.
 * diff(if(cond,f,g),x) -> if(cond,diff(f,x),diff(g,x))
 * 
 */
public class IfDiffRule implements DiffRulesI {
	private static final long serialVersionUID = 350L;
	
	NodeFactory nf;
	PostfixMathCommandI pfmc;
	final String name;
	
	/** Constructs an instance. */
	public IfDiffRule(Jep jep,String name) {
		this.name = name;
		this.nf = jep.getNodeFactory();
		this.pfmc = jep.getFunctionTable().getFunction(name);
	}

	@Override
	public void init(Jep jep) {
		// Re-fetches the node factory and the function by name, so the rule follows the Jep
		// instance it is initialised with.
		this.nf = jep.getNodeFactory();
		this.pfmc = jep.getFunctionTable().getFunction(name);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return null;
	}
	
	/**
	 * Carry out the differentiation diff(if(cond,a,b),x)= if(cond,diff(a,x),diff(b,x)).
	 * @param node the node in the parse tree
	 * @param var the variable w.r.t. which we are differentiating
	 * @param child the non-differentiated children of this node 
	 * @param dchild the differentiated children of the node
	 * @throws JepException if the resulting node cannot be built
	 */
	@Override
	public Node differentiate(ASTFunNode node, String var,Node[] child,Node[] dchild) throws JepException { 
		Node[] nargs = new Node[child.length];
		// The condition is kept undifferentiated, because only the branch values vary with x.
		nargs[0]=child[0];
		// Copies every child after the condition, so any number of branches works. dchild must be
		// at least as long as child, and an empty child array fails at index 0.
		System.arraycopy(dchild, 1, nargs, 1, child.length-1);
		return nf.buildFunctionNode(name, pfmc, nargs); 
	}		
	
	/** Returns the name of the function.
	 * @return name of the function
	 */
	@Override
	public String getName() { return name; }
	/** Description of this rule.
	 * @return string description
	 */
	@Override
	public String toString() { 
		return "diff(" + name + "(cond,f,g),x)" + " -> " + name +"(cond,diff(f,x),diff(g,x))"; 
	}
}
