package com.brarovel.jep.walkers;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Generic version of the DeepCopyVisitor.
 * <p>
 * Builds a new tree with copies of all the nodes of the original tree, hooks included.
 * Subclasses override the visit methods of the nodes they change.
 *
 * @param <D> the class of the data object passed to each visit method
 */
public class GenericDeepCopyVisitor<D> extends GenericDoNothingVisitor<D> {
	private static final long serialVersionUID = 330L;

	/** Constructor, init must be called before visiting. */
	public GenericDeepCopyVisitor() {
	}

	@Override
	public Node visit(ASTConstant node, D data) throws ParseException {
		return copyHooks(node, nf.buildConstantNode(node));
	}

	@Override
	public Node visit(ASTVarNode node, D data) throws ParseException {
		return copyHooks(node, nf.buildVariableNode(node));
	}

	@Override
	public Node visit(ASTFunNode node, D data) throws ParseException {
		List<Node> children = visitChildren(node, data);
		return copyHooks(node, copyNode(node, children));
	}

	@Override
	public Node visit(ASTOpNode node, D data) throws ParseException {
		List<Node> children = visitChildren(node, data);
		return copyHooks(node, copyNode(node, children));
	}

	/**
	 * Sets the hooks of the old node on the new one.
	 */
	private Node copyHooks(Node from, Node to) {
		for (Node.HookKey key : from.hookKeys())
			to.setHook(key, from.getHook(key));
		return to;
	}
}
