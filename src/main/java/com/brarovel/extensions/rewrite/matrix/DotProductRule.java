/*
 * Rewrites a dot operator on two equal-length vectors into a sum of element products. test accepts
 * only two 1D arguments whose lengths match, and apply converts both through asList before
 * building the sum.
 */
package com.brarovel.extensions.rewrite.matrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Applies a dot product between two vectors.
 *
 */
public class DotProductRule extends AbstractVectorMatrixRule {

	/** Serialization id */
	private static final long serialVersionUID = 410L;

	@Override
	public boolean test(ASTFunNode target, List<Node> argList) throws ParseException {
		if (argList.size() != 2)
			return false;
		if (!opSet.getDot().equals(target.getOperator()))
			return false;
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);
		//vector dot vector of the same length
		if( dim0.is1D() && dim1.is1D() && dim0.getFirstDim()==dim1.getFirstDim()) return true;
		return false;
	}

	@Override
	public Node apply(ASTFunNode target, List<Node> argList) throws ParseException {
		ASTOpNode result = null;
		ASTOpNode v0 = asList(argList.get(0));
		ASTOpNode v1 = asList(argList.get(1));
		// Products are folded from the left, so three elements give ((a0*b0)+(a1*b1))+(a2*b2);
		// each element is deep-copied, so the new tree shares no nodes with the argument lists.
		for (int i = 0; i < v0.jjtGetNumChildren(); i++) {
			Node a = dcv.deepCopy(v0.jjtGetChild(i));
			Node b = dcv.deepCopy(v1.jjtGetChild(i));
			// a1b1+a2b2+a3b3
			ASTOpNode mult = nf.buildOperatorNode( opSet.getMultiply(), a, b );
			if ( i==0 ) result = mult;
			else result = nf.buildOperatorNode( opSet.getAdd(), result, mult);
		}
		return result;
	}
}
