package com.brarovel.jep.walkers;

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
 * Class to manage visiting all the nodes in the tree in same order as prefixes.
 * The node is visited first, followed by its children.</br>
 * This variant has been modified to have full knowledge of the type of the node.
 * It is the responsibility of the visitor to cast appropriately.
 *    
 */
public abstract class PrefixTreeWalker {
        
	final Stack<NodeIndex> s = new Stack<NodeIndex>();
	
	static class NodeIndex {
		final Node n;
		int pos;
		final int max;
		
		public NodeIndex(Node n)
		{
			this.n = n;
			pos = -1;
			max = n.jjtGetNumChildren();
		}
		
		public Node getNext()
		{
			pos++;
			if(pos>=max) return null;
			return n.jjtGetChild(pos);
		}
		
		public String toString()
		{
			return n.toString()+"\t"+max+"\t"+pos;
		}
	}
	
	int depth;
	
	/**
	 * Drive the selected operation through the Tree.
	 * The tree is walked iteratively using an explicit stack.
	 * @param top the node to start from
	 * @throws JepException 
	 */
	public void walk(Node top) throws JepException {
		s.clear();
		int tc = top.jjtGetNumChildren();
		visit(top, tc, 0);
		depth = 1;
		s.push(new NodeIndex(top));
		
		while(!s.isEmpty()) {
			NodeIndex parent = s.peek();
			Node child = parent.getNext();
			if(child==null) {
				depth--;
				s.pop();
			} else {
				int nc = child.jjtGetNumChildren();
				visit(child, nc, depth);
				if(nc>0) {
					depth++;
					s.push(new NodeIndex(child));
				}					
			}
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
	 * The node is visited before its children.
	 * 
	 * @param node the current node
	 * @param nchildren the number of children
	 * @param depth the depth in the tree
	 * @throws JepException 
	 */
    protected abstract void visit(ASTFunNode node, int nchildren, int depth) throws JepException; 

    /**
     * Method re-implemented to perform computations on nodes.
     * @param node the current node
	 * @param nchildren the number of children
	 * @param depth the depth in the tree
     * @see #visit(ASTFunNode, int, int)
     */
    protected abstract void visit(ASTOpNode node, int nchildren, int depth) throws JepException; 
	
    /**
     * Method re-implemented to perform computations on nodes.
	 * @param node the current node
	 * @param nchildren the number of children
	 * @param depth the depth in the tree
     * @see #visit(ASTFunNode, int, int)
     */
    protected abstract void visit(ASTVarNode node, int nchildren, int depth) throws JepException; 
	
	/**
     * Method re-implemented to perform computations on nodes.
	 * @param node the current node
	 * @param nchildren the number of children
	 * @param depth the depth in the tree
     * @see #visit(ASTFunNode, int, int)
     */
	protected abstract void visit(ASTConstant node, int nchildren, int depth) throws JepException;

}
