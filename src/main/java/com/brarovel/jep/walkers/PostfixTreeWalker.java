package com.brarovel.jep.walkers;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.Stack;

/** 
 * Class to visit all the nodes in the tree in postfix order.  
 * Repeatedly visit the children then the parent.
 *
 * The visit methods need have full knowledge of the type of the node.
 * It is the responsibility of the visitor to cast appropriately.
 *    
 */
public abstract class PostfixTreeWalker {
        
	private final Stack<NodeIndex> s = new Stack<NodeIndex>();

	static class NodeIndex {

		static final NodeIndex sentinel = new NodeIndex();

		Node n;
		int pos;
		int max;

		private NodeIndex() {
		}

		public NodeIndex(Node n) {
			this.n = n;
			pos = -1;
			max = n.jjtGetNumChildren();
		}

		public Node getNext() {
			pos++;
			if (pos >= max)
				return null;
			return n.jjtGetChild(pos);
		}

		@Override
		public String toString() {
			return n.toString() + "\t" + max + "\t" + pos;
		}
	}

	protected final void walk(Node top) throws JepException {
		s.clear();
		walk2(top);
	}
	
	/**
	 * @param top the node to start from
	 * @throws JepException 
	 */
	private void walk2(Node top) throws JepException {
		walk2(top,1);
	}

	private void walk2(Node top, int depth) throws JepException {
		s.push(new NodeIndex(top));
		
		while (!s.isEmpty()) {
			
			NodeIndex parent = s.peek();		
			if (parent == NodeIndex.sentinel) {				
				break;
			}
			
			if(suppressExaminingChildren(parent.n)) {
				visit(parent.n, parent.n.jjtGetNumChildren(), depth+1);
				s.pop();
				continue;
			}
			
			Node child = parent.getNext();
			if (child == null) {
				visit(parent.n, parent.max, depth);
				depth--;
				s.pop();
				continue;
			} 
			
			int nc = child.jjtGetNumChildren();
			if (nc != 0 && !suppressExaminingChildren(child)) {
				depth++;
				s.push(new NodeIndex(child));
			} else {
				visit(child, child.jjtGetNumChildren(), depth+1);
			}
		}
	}

	protected boolean suppressExaminingChildren(Node node) {
		return false;
	}
	

	protected final void walkSubEquations(Node child) throws JepException {
		s.push(NodeIndex.sentinel);
		walk2(child);
		NodeIndex ni = s.pop();
		if(ni!=NodeIndex.sentinel) {
			throw new EvaluationException(JepMessages.getString("walkers.PostfixTreeWalker.ExpectedSentinelOnStack"));
		}
	}


	private void visit(Node node, int nchildren, int depth) throws JepException  {
		if (node instanceof ASTConstant) {
			visit((ASTConstant)node, nchildren, depth);
		} else if(node instanceof ASTVarNode) { 
			visit((ASTVarNode)node, nchildren, depth);
		} else if(node instanceof ASTOpNode) {
			// do this test before ASTFunNode since ASTOpNode is a subclass
			visit((ASTOpNode)node,nchildren, depth);
		} else if (node instanceof ASTFunNode) {
			visit((ASTFunNode)node,nchildren, depth);
		} else {
			throw new JepException(MessageFormat.format(JepMessages.getString("IllegalNodeTypeEncountered"),node.getClass().getSimpleName()));			
		}
	}
	
	/**
	 * Method re-implemented to perform computations on nodes.
	 * Unlike the {@link PrefixTreeWalker} the children 
	 * have already been visited, so the results can be placed on a stack.
	 * @param node the current node
	 * @param nchildren the number of children
	 * @param depth the depth in the tree
	 * @throws JepException 
	 */
    protected abstract void visit(ASTFunNode node, int nchildren, int depth) throws JepException; 

    /**
     * Method re-implemented to perform computations on nodes.
	 * Unlike the {@link PrefixTreeWalker} the children 
	 * have already been visited, so the results can be placed on a stack.
     * @param node the current node
	 * @param nchildren the number of children
	 * @param depth the depth in the tree
	 * @throws JepException 
     */
    protected abstract void visit(ASTOpNode node, int nchildren, int depth) throws JepException; 
	
    /**
     * Method re-implemented to perform computations on nodes.
	 * @param node the current node
	 * @param nchildren the number of children
	 * @param depth the depth in the tree
	 * @throws JepException 
     */
    protected abstract void visit(ASTVarNode node, int nchildren, int depth) throws JepException; 
	
	/**
     * Method re-implemented to perform computations on nodes.
	 * @param node the current node
	 * @param nchildren the number of children
	 * @param depth the depth in the tree
	 * @throws JepException 
     */
	protected abstract void visit(ASTConstant node, int nchildren, int depth) throws JepException;

}
