/*
 * Rewrites a subtraction node whose two operands have the same 1D or 2D dimensions into a list, or
 * list of lists, of elementwise subtraction nodes. test accepts the node and apply builds the
 * replacement, recomputing the operand dimensions with dv and converting each operand through
 * asList or asListOfLists. For example, [[a,b],[c,d]] - [[e,f],[g,h]] becomes
 * [[a-e,b-f],[c-g,d-h]].
 */
package com.brarovel.extensions.rewrite.matrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.io.Serial;
import java.util.List;

/**
 * Apply pairwise subtraction to a list or a list of lists if vectors or matrices of the same
 * dimensions are subtracted 
 */
public class SubtractVectorMatrixRule 
extends AbstractVectorMatrixRule {

	@Serial
	private static final long serialVersionUID = 410L;

	@Override
	public boolean test(ASTFunNode n, List<Node> children)
			throws ParseException {
		// Only binary nodes of the subtract operator qualify, so apply can read exactly children 0
		// and 1.
		if(children.size()!=2) return false;
		if(!opSet.getSubtract().equals(n.getOperator())) return false;
		Node arg0 = children.get(0);
		Node arg1 = children.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);
		// Equality with dim0 forces dim1 to the same shape as well, so [1,2]-[3,4] passes while
		// [1,2]-[1,2,3] is rejected.
		if(dim0.is1D() && dim0.equals(dim1)) return true;
		if(dim0.is2D() && dim0.equals(dim1)) return true;
		return false;
	}


	@Override
	public Node apply(ASTFunNode n, List<Node> children)
			throws ParseException {
		Node arg0 = children.get(0);
		Node arg1 = children.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);
		
		if(dim0.is1D() && dim1.is1D()) {
			// subtract the i'th elements
			ASTOpNode first = asList(arg0);
			ASTOpNode second = asList(arg1);
			
			Node result = nf.buildUnfinishedOperatorNode(opSet.getList());
			// The loop is bounded by the first operand alone; the equal lengths that test enforces
			// keep index i valid for the second.
			for (int i = 0; i < first.jjtGetNumChildren(); i++) {
				Node na = nf.buildOperatorNode(opSet.getSubtract(),first.jjtGetChild(i), second.jjtGetChild(i));
				result.jjtAddChild(na, i);
			}
			// The list node is closed only after every child has been added at its index.
			result.jjtClose();
			return result;
		}
		if(dim0.is2D() && dim1.is2D()) {
			ASTOpNode first = asListOfLists(arg0);
			ASTOpNode second = asListOfLists(arg1);

			Node result = nf.buildUnfinishedOperatorNode(opSet.getList());
			// Bounding the rows by the second operand and the columns by the first row relies on
			// both matrices having identical dimensions.
			for (int i = 0; i < second.jjtGetNumChildren(); i++) {
				Node ni = first.jjtGetChild(i);
				Node nj = second.jjtGetChild(i);

				Node ii = nf.buildUnfinishedOperatorNode(opSet.getList());
				for (int j = 0; j < ni.jjtGetNumChildren(); j++) {
					Node na = nf.buildOperatorNode(opSet.getSubtract(),ni.jjtGetChild(j), nj.jjtGetChild(j));
					ii.jjtAddChild(na, j);
				}
				ii.jjtClose();
				result.jjtAddChild(ii, i);
			}
			result.jjtClose();
			return result;
		}
		// This is reached only when the shapes are mixed, for example one 1D and one 2D operand,
		// which test would have rejected.
		throw new ParseException("Cannot subtract "+jep.toString(arg0)+" and "+jep.toString(arg1));	
	}

}
