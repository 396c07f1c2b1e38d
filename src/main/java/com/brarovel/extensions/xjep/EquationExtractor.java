/*
 * Expands variables into their defining equations: an XVariable that has an equation is replaced
 * by that equation, which is itself visited so variables inside it expand too, while every other
 * node goes through the deep-copy visitor.
 */
package com.brarovel.extensions.xjep;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.GenericDeepCopyVisitor;

import java.util.ArrayList;
import java.util.List;

public class EquationExtractor<D> extends GenericDeepCopyVisitor<D> {
	private static final long serialVersionUID = 350L;
	
	public EquationExtractor() {}
	
	public EquationExtractor(Jep j) {
		init(j);
	}

	public Node replaceVariableByExpressions(Node n) throws JepException {
		return visit(n,null);
	}

	public Node replaceRHSVariablesByEquations(Node n) throws ParseException {
		if (n instanceof ASTFunNode) {
			ASTFunNode fn = (ASTFunNode) n;
			// For an XAssign, the left-hand child is kept unchanged so the assigned variable is
			// not replaced by its own equation; only the right-hand side is expanded.
			if (n.getPFMC() instanceof XAssign) {
				List<Node> children = new ArrayList<>(2);
				children.add(n.jjtGetChild(0));
				children.add(visit(n.jjtGetChild(1), null) );
				return copyChildrenIfNeeded(fn, children);
			}
		}
		// Anything that is not an assignment is expanded in full, including at the top level.
		return visit(n,null); 
	}

	@Override
	public Node visit(ASTVarNode node, D data) throws ParseException {
		if (node.getVar() instanceof XVariable) {
			XVariable v = (XVariable) node.getVar();
			if (v.hasEquation()) {
				return visit(v.getEquation(), data);
			}
		} 
		return super.visit(node, data);
	}

	public Node visit(Node n) throws ParseException {
		return visit(n,null);
	}
	
}
