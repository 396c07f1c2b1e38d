/*
 * Rewrites multiplication between a scalar and a vector or matrix into element-wise products,
 * leaving the result as an unevaluated list or list of lists. test accepts a 0D argument on either
 * side of a 1D or 2D one. MultiplyVectorMatrixRule returns false whenever either side is 0D, so
 * the two multiply rules accept disjoint argument shapes. apply picks one of four branches from
 * the visited dimensions.
 */
package com.brarovel.extensions.rewrite.matrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Multiply a vector or matrix by a scalar.
 * 
 *
 */
public class ScalarMultiplicationRule extends AbstractVectorMatrixRule {

	/** Serialisation id */
	private static final long serialVersionUID = 410L;

	@Override
	public boolean test(ASTFunNode target, List<Node> argList) throws ParseException {
		if ( argList.size() != 2 ) return false;
		if ( !opSet.getMultiply().equals(target.getOperator()) ) return false;
		
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);

		//scalar * vector|matrix
		if( dim0.is0D() && ( dim1.is1D() || dim1.is2D() ) ) return true; 

		//vector|matrix * scalar
		if( ( dim0.is1D() || dim0.is2D() ) && dim1.is0D() ) return true; 

		return false;
	}

	@Override
	public Node apply(ASTFunNode target, List<Node> argList) throws ParseException {
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);

		// vector * scalar
		if( dim0.is1D() && dim1.is0D() ) {
			ASTOpNode v0 = asList(arg0);
			Node m1 = nf.buildUnfinishedOperatorNode(opSet.getList());
			// The scalar is deep-copied for each element so every product owns its own subtree,
			// while the vector's elements are moved into the new list; [1,2]*3 becomes [1*3,2*3].
			for(int i=0; i<v0.jjtGetNumChildren(); i++) {
				m1.jjtAddChild(nf.buildOperatorNode(opSet.getMultiply(),
						v0.jjtGetChild(i),
						dcv.deepCopy(arg1)), i);
			}
			m1.jjtClose();
			return m1;
		}
		
		// scalar * vector
		if( dim0.is0D() && dim1.is1D() ) {
			ASTOpNode v1 = asList(arg1);
			Node m1 = nf.buildUnfinishedOperatorNode(opSet.getList());
			// The scalar stays on the left of every product, matching the order written in the
			// expression, so 3*[1,2] gives [3*1,3*2].
			for(int i=0; i<v1.jjtGetNumChildren(); i++) {
				m1.jjtAddChild(nf.buildOperatorNode(opSet.getMultiply(),
								dcv.deepCopy(arg0),
								v1.jjtGetChild(i)), i);
			}
			m1.jjtClose();
			return m1;
		}
		
		// matrix * scalar
		if( dim0.is2D() && dim1.is0D() ) {
			ASTOpNode m0 = asListOfLists(arg0);
			Node m1 = nf.buildUnfinishedOperatorNode(opSet.getList());
			// Each row is rebuilt as its own list with the scalar copied into every entry, so
			// [[1,2],[3,4]]*5 yields [[1*5,2*5],[3*5,4*5]].
			for(int i=0; i<m0.jjtGetNumChildren(); i++) {
				Node m1i = nf.buildUnfinishedOperatorNode(opSet.getList());
				for(int j=0; j<m0.jjtGetChild(i).jjtGetNumChildren(); j++) {
					m1i.jjtAddChild(nf.buildOperatorNode(opSet.getMultiply(),
							m0.jjtGetChild(i).jjtGetChild(j),
							dcv.deepCopy(arg1)), j);
				}
				m1i.jjtClose();
				m1.jjtAddChild(m1i, i);
			}
			m1.jjtClose();
			return m1;
		}

		// scalar * matrix
		if( dim0.is0D() && dim1.is2D() ) {
			ASTOpNode m1 = asListOfLists(arg1);
			Node m0 = nf.buildUnfinishedOperatorNode(opSet.getList());
			for(int i=0; i<m1.jjtGetNumChildren(); i++) {
				Node m1i = nf.buildUnfinishedOperatorNode(opSet.getList());
				for(int j=0; j<m1.jjtGetChild(i).jjtGetNumChildren(); j++) {
					m1i.jjtAddChild(nf.buildOperatorNode(opSet.getMultiply(),
							dcv.deepCopy(arg0),
							m1.jjtGetChild(i).jjtGetChild(j)), j);
				}
				m1i.jjtClose();
				m0.jjtAddChild(m1i, i);
			}
			m0.jjtClose();
			return m0;
		}
		
		// Reached only when neither argument is 0D with the other 1D or 2D, the same shapes that
		// test rejects.
		return null;
	}
}
