/*
 * Rewrites a cross operator on two three-element vectors into a list of three subtract-of-products
 * expressions, so the result stays symbolic rather than evaluated. test reads both argument shapes
 * through the inherited dimension visitor and accepts only that case. apply turns each argument
 * into a list node and assembles the standard component formula from its elements.
 */
package com.brarovel.extensions.rewrite.matrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Applies a cross product between two 3 element vectors.
 *
 */
public final class CrossProductRule extends AbstractVectorMatrixRule {

	/** Serialization id */
	private static final long serialVersionUID = 410L;

	@Override
	public boolean test(ASTFunNode target, List<Node> argList) throws ParseException {
		if (argList.size() != 2)
			return false;
		if (!opSet.getCross().equals(target.getOperator()))
			return false;
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);
		//1D vectors of length 3
		if( dim0.is1D() && dim1.is1D() && dim0.getFirstDim()==3 && dim1.getFirstDim()==3) return true;
		return false;
	}

	@Override
	public Node apply(ASTFunNode target, List<Node> argList) throws ParseException {
		// An argument that is already a list operator node is used as it is; any other argument is
		// taken to hold a vector value and is expanded into a list of constants.
		boolean isList0 = opSet.getList().equals(argList.get(0).getOperator());
		boolean isList1 = opSet.getList().equals(argList.get(1).getOperator());
		Node v0 = isList0? argList.get(0) : vectorToList((VectorI)argList.get(0).getValue());
		Node v1 = isList1? argList.get(1) : vectorToList((VectorI)argList.get(1).getValue());

		//<a1,a2,a3> cross <b1,b2,b3> = <a2*b3-a3*b2, a3*b1-a1*b3, a1*b2-a2*b1>
		Node a1 = v0.jjtGetChild(0);
		Node a2 = v0.jjtGetChild(1);
		Node a3 = v0.jjtGetChild(2);

		Node b1 = v1.jjtGetChild(0);
		Node b2 = v1.jjtGetChild(1);
		Node b3 = v1.jjtGetChild(2);

		// Each input element appears in two of the three components, so every use is deep-copied
		// to keep the new subtrees from sharing nodes; for <1,0,0> and <0,1,0> the components are
		// 0*0-0*1, 0*0-1*0 and 1*1-0*0, giving <0,0,1>.
		ASTOpNode c1 = nf.buildOperatorNode(opSet.getSubtract(),
			nf.buildOperatorNode(opSet.getMultiply(), dcv.deepCopy(a2), dcv.deepCopy(b3)),
			nf.buildOperatorNode(opSet.getMultiply(), dcv.deepCopy(a3), dcv.deepCopy(b2)));
		ASTOpNode c2 = nf.buildOperatorNode(opSet.getSubtract(),
			nf.buildOperatorNode(opSet.getMultiply(), dcv.deepCopy(a3), dcv.deepCopy(b1)),
			nf.buildOperatorNode(opSet.getMultiply(), dcv.deepCopy(a1), dcv.deepCopy(b3)));
		ASTOpNode c3 = nf.buildOperatorNode(opSet.getSubtract(),
			nf.buildOperatorNode(opSet.getMultiply(), dcv.deepCopy(a1), dcv.deepCopy(b2)),
			nf.buildOperatorNode(opSet.getMultiply(), dcv.deepCopy(a2), dcv.deepCopy(b1)));
		return nf.buildOperatorNode(opSet.getList(), c1, c2, c3);
	}
	
}
