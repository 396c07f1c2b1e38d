package com.brarovel.jep.walkers;

import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.util.Iterator;
import java.util.function.Predicate;

/**
 * Tests of all nodes in an expression against supplied predicates 
 *
 */
public class TestingVisitor implements GenericVisitor<Boolean, Predicate<Node>, JepException> {

	/**
	 * With no predicates, every node passes and the result is true.
	 */
	final Predicate<Node>[] preds; 
	
	/**
	 * Creates a new testing visitor with the specified predicates.
	 * The predicates act as a conjunction, if no predicates are specified
	 * then true is always returned.
	 * @param preds the predicates to test
	 */
	@SafeVarargs
	public TestingVisitor(Predicate<Node>... preds) {
		super();
		this.preds = preds;
	}

	/**
	 * Tests whether a node and its descendants match all the test predicates.
	 * 
	 * @param n
	 * @return true, if all nodes match all predicates
	 * @throws JepException
	 */
	public boolean test(Node n) throws JepException {
		// Null data makes check fall back to the stored predicates.
		return visit(n,null);
	}
	
	/**
	 * Tests whether a node and its descendants match the given predicate,
	 * which is used instead of the test predicates.
	 * 
	 * @param n the root node to test
	 * @param pred the predicate to test
	 * @return true, if all nodes match the predicate
	 * @throws JepException
	 */
	public boolean test(Node n, Predicate<Node> pred) throws JepException {
		return visit(n,pred);
	}
	
	/**
	 * Returns true iff the specified node matches the test predicates.
	 * @param n the node to test
	 * @return true iff the node matches the test predicates.
	 */
	boolean checkAll(Node n) {
		// This is a conjunction that stops at the first predicate that fails.
		for(Predicate<Node> p: preds) {
			if (p.test(n)==false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns true iff the specified node matches the specified predicate,
	 * or the test predicates if no predicate is given.
	 * @param n the node to test
	 * @param data the predicate to use instead of the test predicates, may be null
	 * @return true iff the node matches.
	 */
	boolean check(Node n,Predicate<Node> data) {
		// A given predicate replaces the stored ones rather than being added to them.
		if (data!=null) {
			Predicate<Node> p = data;
			return p.test(n);
		} else {
			for(Predicate<Node> p: preds) {
				if (p.test(n)==false) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public Boolean visit(ASTConstant node, Predicate<Node> data) throws JepException {
		return check(node,data);
	}

	@Override
	public Boolean visit(ASTFunNode node, Predicate<Node> data) throws JepException {
		// Children are tested before their parent, and the walk stops at the first failing child,
		// so later nodes are never given to the predicates.
		for(Node child: node.children()) {
			// Data is passed down so an override predicate applies at every level.
			boolean res = visit(child,data);
			if (res==false) {
				return false;
			}
		}
		return check(node,data);
	}

	@Override
	public Boolean visit(ASTVarNode node, Predicate<Node> data) throws JepException {
		return check(node,data);
	}

	@Override
	public Boolean visit(ASTOpNode node, Predicate<Node> data) throws JepException {
		for(Node child: node.children()) {
			boolean res = visit(child,data);
			if (res==false) {
				return false;
			}
		}
		return check(node,data);
	}

	@Override
	public JepException makeException(String message) {
		return new JepException(message);
	}

}
