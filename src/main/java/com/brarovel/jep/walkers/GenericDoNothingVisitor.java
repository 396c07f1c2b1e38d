package com.brarovel.jep.walkers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Generic version of the DoNothingVisitor.
 * <p>
 * Visits every node and returns it unchanged, except that a function or operator node
 * is replaced by a new node of the same type when one of its children has changed.
 * Subclasses override the visit methods of the nodes they change.
 *
 * @param <D> the class of the data object passed to each visit method
 */
public class GenericDoNothingVisitor<D> implements GenericVisitor<Node, D, ParseException>, JepComponent {
	private static final long serialVersionUID = 330L;

	/** Set by init. */
	protected Jep jep;
	/** Set by init, builds the new nodes. */
	protected NodeFactory nf;

	/** Constructor, init must be called before visiting. */
	public GenericDoNothingVisitor() {
	}

	@Override
	public void init(Jep j) {
		jep = j;
		nf = j.getNodeFactory();
	}

	/** Returns this. */
	@Override
	public JepComponent getLightWeightInstance() {
		return this;
	}

	@Override
	public Node visit(ASTConstant node, D data) throws ParseException {
		return node;
	}

	@Override
	public Node visit(ASTVarNode node, D data) throws ParseException {
		return node;
	}

	@Override
	public Node visit(ASTFunNode node, D data) throws ParseException {
		List<Node> children = visitChildren(node, data);
		return copyChildrenIfNeeded(node, children);
	}

	@Override
	public Node visit(ASTOpNode node, D data) throws ParseException {
		List<Node> children = visitChildren(node, data);
		return copyChildrenIfNeeded(node, children);
	}

	/**
	 * Returns the node itself if none of its children has changed, otherwise a new node of the
	 * same type with the new children.
	 * @param node the original function or operator node
	 * @param children the new children
	 * @return the node or a new one
	 * @throws ParseException if the node cannot be built
	 */
	protected Node copyChildrenIfNeeded(ASTFunNode node, List<Node> children) throws ParseException {
		if (!childrenHaveChanged(node, children)) return node;
		return copyNode(node, children);
	}

	/**
	 * A new node of the same type as the given function or operator node, with other children.
	 */
	Node copyNode(ASTFunNode node, List<Node> children) throws ParseException {
		if (node instanceof ASTOpNode)
			return nf.buildOperatorNode(node.getOperator(), children);
		return nf.buildFunctionNode(node.getName(), node.getPFMC(), children);
	}

	/**
	 * Have the children changed? Children are compared by identity; a different number of
	 * children is a change.
	 * @param node the original node
	 * @param children the new children
	 * @return true if they differ from the node's children
	 */
	protected boolean childrenHaveChanged(Node node, List<Node> children) {
		int n = node.jjtGetNumChildren();
		if (n != children.size()) return true;
		for (int i = 0; i < n; ++i)
			if (node.jjtGetChild(i) != children.get(i)) return true;
		return false;
	}

	@Override
	public ParseException makeException(String message) {
		return new ParseException(message);
	}
}
