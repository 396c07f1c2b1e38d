/*
 * Rewrites an expression tree from the leaves upward: each function and operator node has its
 * children visited first, then a function whose PFMC implements CommandVisitorI builds the
 * replacement node from those results, while other nodes go through copyChildrenIfNeeded with the
 * new children.
 */
package com.brarovel.extensions.xjep;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.GenericDeepCopyVisitor;

import java.util.List;

/**
 * Visits all functions and operators, letting those that implement
 * CommandVisitorI process the node with its already visited children.
 */
public class CommandVisitor extends GenericDeepCopyVisitor<Void> {

	private static final long serialVersionUID = 1100L;

	public Node process(Node n) throws ParseException {
			return visit(n,null);
	}
	
	@Override
	public Node visit(ASTFunNode node, Void data) throws ParseException {
		// Children are processed before the parent, so a command always receives arguments that
		// have already been rewritten.
		final List<Node> children = visitChildren(node, data);
		if (node.getPFMC() instanceof CommandVisitorI) {
			final CommandVisitorI pf = (CommandVisitorI) node.getPFMC();
			return pf.process(node, children.toArray(new Node[children.size()]) );
		} else {
			return copyChildrenIfNeeded(node, children);
		}
	}

	@Override
	public Node visit(ASTOpNode node, Void data) throws ParseException{
		// Operators take exactly the same path as functions.
		return visit((ASTFunNode) node,data);
	}

	@Override
	public Node visit(ASTConstant node, Void data) throws ParseException {
		// Leaves are returned as they are rather than copied.
		return node;
	}

	@Override
	public Node visit(ASTVarNode node, Void data) throws ParseException {
		return node;
	}
}
