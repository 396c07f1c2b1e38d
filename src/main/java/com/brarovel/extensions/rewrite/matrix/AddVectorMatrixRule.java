package com.brarovel.extensions.rewrite.matrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Adds vectors or matrices by adding each of the elements.
 * 
 */
public class AddVectorMatrixRule extends AbstractVectorMatrixRule {
	/** Serialisation id */
	private static final long serialVersionUID = 410L;

	/**
	 * The dimensions are compared as a whole. A length 3 vector matches only another length 3
	 * vector, and a 2 by 3 matrix only another 2 by 3 matrix.
	 */
	@Override
	public boolean test(ASTFunNode target, List<Node> argList) throws ParseException {
		if ( argList.size() != 2 ) return false;
		if ( !opSet.getAdd().equals(target.getOperator()) ) return false;
		
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);
		// both 1D arguments with same number of dimensions
		if ( dim0.is1D() && dim0.equals(dim1) ) return true;
		// both 2D arguments with same size
		if ( dim0.is2D() && dim0.equals(dim1) ) return true;
		// can add if both are same size
		return false;
	}

	/**
	 * This repeats the checks in test. Arguments that test would reject make it throw rather than
	 * return null.
	 */
	@Override
	public Node apply(ASTFunNode target, List<Node> argList) throws ParseException {
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);
		// both 1D arguments with same number of dimensions
		if ( dim0.is1D() && dim0.equals(dim1) ) {
			// Element i of the result is v0[i] + v1[i], so <1,2> + <3,4> becomes <1+3, 2+4>.
			ASTOpNode v0 = asList(arg0);
			ASTOpNode v1 = asList(arg1);
			Node res = nf.buildUnfinishedOperatorNode(opSet.getList());
			for (int i = 0; i < v0.jjtGetNumChildren(); i++) {
				res.jjtAddChild(nf.buildOperatorNode(opSet.getAdd(), v0.jjtGetChild(i), v1.jjtGetChild(i)),i);
			}
			res.jjtClose();
			return res;
		}
		// both 2D arguments with same size
		if ( dim0.is2D() && dim0.equals(dim1) ) {
			ASTOpNode v0 = asListOfLists(arg0);
			ASTOpNode v1 = asListOfLists(arg1);
			Node r0 = nf.buildUnfinishedOperatorNode(opSet.getList());
			// Equal dimensions give v0 and v1 the same row and column counts, so either one can
			// bound the loops.
			for (int i = 0; i < v1.jjtGetNumChildren(); i++) {
				Node vr1 = v0.jjtGetChild(i);
				Node vr2 = v1.jjtGetChild(i);
				Node r1 = nf.buildUnfinishedOperatorNode(opSet.getList());
				for (int j = 0; j < vr1.jjtGetNumChildren(); j++) {
					r1.jjtAddChild(nf.buildOperatorNode(opSet.getAdd(), vr1.jjtGetChild(j), vr2.jjtGetChild(j)),j);
				}
				r1.jjtClose();
				r0.jjtAddChild(r1,i);
			}
			r0.jjtClose();
			return r0;
		}
		// can only add if both are same size
		throw new ParseException("Cannot add "+jep.toString(arg0)+" and "+jep.toString(arg1));
	}
}
