/*
 * Splits a node of an n-ary binary function with more than two children into a chain of binary
 * nodes. The chain nests to the left or right according to the operator's binding. Function nodes
 * without an operator always nest to the left.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

public class NaryToBinaryRule extends AbstractRewrite {
	private static final long serialVersionUID = 410L;

	@Override
	public boolean test(ASTFunNode topNode, List<Node> kids) throws ParseException {

		PostfixMathCommandI pfmc = topNode.getPFMC();

		if(pfmc instanceof NaryBinaryFunction &&
				kids.size()>2	) {
			Operator op = topNode.getOperator();
			if(op!=null) {
				// The XOR requires exactly one binding direction. An operator bound both ways, or
				// neither way, makes test throw rather than return false.
				if(op.isLeftBinding() ^ op.isRightBinding()) return true;
				else throw new ParseException("Operator NaryBinaryFunction must be either left or right binding (not both) "+op.toFullString());
			} 
			else return true;
		}
		return false;
	}

	@Override
	public Node apply(ASTFunNode topNode, List<Node> kids)
	throws ParseException {
		Operator op = topNode.getOperator();
		//use left binding
		if( op==null || op.isLeftBinding() ) {
			Node node = kids.get(0);
			// Left binding folds [a,b,c] into (a op b) op c.
			for(int i=1; i<kids.size(); ++i) {
				if(op!=null)
					node = nf.buildOperatorNode(op, node, kids.get(i));
				else
					node = nf.buildFunctionNode(topNode, node, kids.get(i));
			}
			return node;
		}
		//use right binding
		else {
			// Right binding folds [a,b,c] from the end into a op (b op c).
			Node node = kids.getLast();
			for(int i=kids.size()-2; i>=0; --i) {
				if(op!=null)
					node = nf.buildOperatorNode(op, kids.get(i), node);
				else {
					node = nf.buildFunctionNode(topNode, kids.get(i), node);
				}
			}
			return node; 
		}
	}

}
