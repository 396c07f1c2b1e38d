/*
 * Rewrites division of a vector or matrix by a scalar into a list, or a list of lists, whose
 * entries each divide one element by the scalar. test accepts only a 1D or 2D dividend with a 0D
 * divisor, and apply repeats the shape check to pick its branch.
 */
package com.brarovel.extensions.rewrite.matrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Divides a vector or matrix by a scalar.
 * 
 *
 */
public class ScalarDivisionRule extends AbstractVectorMatrixRule {

	/** Serialisation id */
	private static final long serialVersionUID = 410L;

	@Override
	public boolean test(ASTFunNode target, List<Node> argList) throws ParseException {
		if ( argList.size() != 2 ) return false;
		if ( !opSet.getDivide().equals(target.getOperator()) ) return false;
		
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);

		// vector/matrix divided by scalar
		if( ( dim0.is1D() || dim0.is2D() ) && dim1.is0D() ) return true; 

		return false;
	}

	@Override
	public Node apply(ASTFunNode target, List<Node> argList) throws ParseException {
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);

		// vector / scalar
		if( dim0.is1D() && dim1.is0D() ) {
			ASTOpNode v0 = asList(arg0);
			Node m1 = nf.buildUnfinishedOperatorNode(opSet.getList());
			// The elements of v0 go straight into the new list, while the divisor is deep-copied
			// once per element so that every quotient gets its own divisor subtree; [4,6]/2
			// becomes [4/2,6/2].
			for(int i=0; i<v0.jjtGetNumChildren(); i++) {
				m1.jjtAddChild(nf.buildOperatorNode(opSet.getDivide(),
						v0.jjtGetChild(i),
						dcv.deepCopy(arg1)), i);
			}
			m1.jjtClose();
			return m1;
		}
		
		// matrix / scalar
		if( dim0.is2D() && dim1.is0D() ) {
			ASTOpNode m0 = asListOfLists(arg0);
			Node m1 = nf.buildUnfinishedOperatorNode(opSet.getList());
			// Rows are walked by their own child counts rather than by the visited dimensions, so
			// [[2,4],[6,8]]/2 becomes [[2/2,4/2],[6/2,8/2]].
			for(int i=0; i<m0.jjtGetNumChildren(); i++) {
				Node m1i = nf.buildUnfinishedOperatorNode(opSet.getList());
				for(int j=0; j<m0.jjtGetChild(i).jjtGetNumChildren(); j++) {
					m1i.jjtAddChild(nf.buildOperatorNode(opSet.getDivide(),
							m0.jjtGetChild(i).jjtGetChild(j),
							dcv.deepCopy(arg1)), j);
				}
				m1i.jjtClose();
				m1.jjtAddChild(m1i, i);
			}
			m1.jjtClose();
			return m1;
		}
		
		// scalar/ vector not allowed
		// scalar/ matrix not allowed
		return null;
	}
}
