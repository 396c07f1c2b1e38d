/*
 * Distributes a product over a sum or difference in either factor: (a±b)*c becomes a*c±b*c and
 * c*(a±b) becomes c*a±c*b. When both factors are sums, the left one is expanded first and the
 * visitor's re-visit expands the other.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Expands brackets.
 */
public class ExpandBrackets extends AbstractRewrite {

	private static final long serialVersionUID = 350L;

	public ExpandBrackets() {
	}

	@Override
	public boolean test(ASTFunNode topNode, List<Node> kids) {

		// Function nodes without an operator never match.
		if (topNode.getOperator() == null)
			return false;
		
		Operator op = topNode.getOperator();
		
		if( opSet.getMultiply() == op ) {
			if( kids.get(0).getOperator()==opSet.getAdd())
				return true;
			if( kids.get(0).getOperator()==opSet.getSubtract())
				return true;
			if( kids.get(1).getOperator()==opSet.getAdd())
				return true;
			if( kids.get(1).getOperator()==opSet.getSubtract())
				return true;
		}
		return false;
	}

	@Override
	public Node apply(ASTFunNode topNode, List<Node> kids)
	throws ParseException {

		Operator kid1Op = kids.get(0).getOperator();
		Operator kid2Op = kids.get(1).getOperator();

		if(kid1Op==opSet.getAdd() || kid1Op==opSet.getSubtract()) {
			// The other factor is used twice, so each use is a fresh deep copy and the two
			// products share no subtree. The sum's own children are reused as they are.
			return nf.buildOperatorNode( kid1Op , 
					nf.buildOperatorNode(
							opSet.getMultiply(),
							kids.get(0).jjtGetChild(0),
							dcv.deepCopy(kids.get(1))
					),
					nf.buildOperatorNode(
							opSet.getMultiply(),
							kids.get(0).jjtGetChild(1),
							dcv.deepCopy(kids.get(1))
					));
		}
		else if(kid2Op==opSet.getAdd() || kid2Op==opSet.getSubtract()) {
			return nf.buildOperatorNode( kid2Op ,
					nf.buildOperatorNode(
							opSet.getMultiply(),
							dcv.deepCopy(kids.get(0)),
							kids.get(1).jjtGetChild(0)
					),
					nf.buildOperatorNode(
							opSet.getMultiply(),
							dcv.deepCopy(kids.get(0)),
							kids.get(1).jjtGetChild(1)
					));
		}
		else {
			// Reached only if apply is called on a product whose factors are neither sums nor
			// differences.
			throw new ParseException("ExpandBrackets at least one child must be + or -");	
		}

	}

}
