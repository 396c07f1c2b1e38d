/*
 * Flattens a node of an n-ary binary function whose children use the same function, turning
 * x+(y+z) into one node with children x, y and z. test matches when any child's command equals the
 * parent's, and apply lifts that child's own children into the parent's list.
 */
package com.brarovel.extensions.rewrite;

import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

public class BinaryToNaryRule extends AbstractRewrite {
	private static final long serialVersionUID = 410L;

	@Override
	public boolean test(ASTFunNode topNode, java.util.List<Node> kids)	throws ParseException {
		PostfixMathCommandI pfmc = topNode.getPFMC();

		//only nAryFunction
		if(!(pfmc instanceof NaryBinaryFunction) ) {
			return false;
		}
		
		//x+(y+z) case
		for(Node node:kids) {
			// Commands are compared with equals, so a child built with an equal command instance
			// counts as nested.
			if(pfmc.equals(node.getPFMC())) {
				return true;
			}

		}
		//No x+(y+z) case
		return false;
	}

	@Override
	public Node apply(ASTFunNode topNode, java.util.List<Node> kids)
	throws ParseException {
		Operator op = topNode.getOperator();
		PostfixMathCommandI pfmc = topNode.getPFMC();

		List<Node> newKids = new ArrayList<Node>();
		for(Node node:kids) {
			if(pfmc.equals(node.getPFMC())) {
				// Only one level is lifted: with kids [x, y+(z+w)] the list becomes [x, y, z+w],
				// and the visitor's re-visit of the result flattens the rest.
				for(Node kid:node.children() ) {
					newKids.add(kid);
				}
			}
			else {
				newKids.add(node);

			}
		}
		// Operator nodes are rebuilt through their operator; nodes without one are rebuilt as
		// function nodes from the name and command.
		if(op!=null) {
			return nf.buildOperatorNode(op, newKids);
		}
		else {
			return nf.buildFunctionNode(topNode.getName(), topNode.getPFMC(), newKids);
		}
	}

}
