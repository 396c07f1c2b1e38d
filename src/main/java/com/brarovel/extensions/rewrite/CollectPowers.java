/*
 * Merges a product of two factors on the same variable into a power: x*x to x^2, x^m*x to x^(m+1)
 * and x*x^m to x^(m+1). test and apply check the same three shapes in the same order, and
 * variables are matched by name. Only the first two children of the product are examined.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

//  collect terms  : x*x-> x^2, x^m * x-> x^(m+1) , x * x^m -> x^(m+1)
public class CollectPowers extends AbstractRewrite {
	private static final long serialVersionUID = 1L;

	public CollectPowers() {}

	@Override
	public boolean test(ASTFunNode topNode, List<Node> children) {
		// Operators are compared by identity with the table's multiply operator, so a product
		// built with another operator instance is not matched.
		if (topNode.getOperator() == opSet.getMultiply()) {
			if( tu.isVariable(children.get(0))  
					&& tu.isVariable( children.get(1))) {
				return children.get(0).getName().equals(children.get(1).getName());
			}
			else if( children.get(0).getOperator() == opSet.getPower()
					&& tu.isVariable(children.get(0).jjtGetChild(0)) 
					&& tu.isVariable(children.get(1)) ) {
				return children.get(0).jjtGetChild(0).getName().equals(children.get(1).getName());
			}
			else if( tu.isVariable(children.get(0)) 
					&& children.get(1).getOperator() == opSet.getPower()
					&& tu.isVariable(children.get(1).jjtGetChild(0))) {
				return children.get(0).getName().equals(children.get(1).jjtGetChild(0).getName());
			}
		}
		return false;
	}

	@Override
	public Node apply(ASTFunNode topNode, List<Node> children) throws ParseException {
		if (topNode.getOperator() == opSet.getMultiply()) {
			if( tu.isVariable(children.get(0)) 
					&& tu.isVariable( children.get(1)) 
					&& children.get(0).getName().equals(children.get(1).getName())) {
				// x*x becomes x^2 with a double constant 2.0 as the exponent.
				return nf.buildOperatorNode(opSet.getPower(), 
						children.get(0),
						nf.buildConstantNode(2.0));
			}
			// x^m * x -> x^(m+1)
			else if( children.get(0).getOperator() == opSet.getPower()
					&& tu.isVariable(children.get(0).jjtGetChild(0)) 
					&& tu.isVariable(children.get(1)) 
					&& children.get(0).jjtGetChild(0).getName().equals(children.get(1).getName())
			) {
				// The right factor x becomes the base and the old exponent m is reused, not
				// copied, inside m+1; for x^3*x the result is x^(3+1).
				return  nf.buildOperatorNode(opSet.getPower(), children.get(1),
												nf.buildOperatorNode( opSet.getAdd(),
																			children.get(0).jjtGetChild(1),
																			nf.buildConstantNode(tu.getOne())
												)
				);
			}
			// x * x^m -> x^(m+1)
			else if( tu.isVariable(children.get(0)) 
					&& children.get(1).getOperator() == opSet.getPower()
					&& tu.isVariable(children.get(1).jjtGetChild(0))
					&& children.get(0).getName().equals(children.get(1).jjtGetChild(0).getName())
			) {
				// Mirror case: the left factor is the base and the exponent is taken from the
				// right child's second child.
				return  nf.buildOperatorNode(opSet.getPower(), children.get(0),
												nf.buildOperatorNode( opSet.getAdd(),
																			children.get(1).jjtGetChild(1),
																			nf.buildConstantNode(tu.getOne())
												)
				);
			}
		}
		// Reached only when no shape matches, so callers must have seen test return true first.
		return null;
	}
}
