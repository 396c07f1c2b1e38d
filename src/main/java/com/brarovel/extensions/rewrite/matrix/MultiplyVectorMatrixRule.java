package com.brarovel.extensions.rewrite.matrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.util.List;

/**
 * Multiply a vector or matrix by another vector or matrix.
 * 
 * Only implemented for 1D and 2D arguments where at most one is a vector;
 * vector times vector is left to the dot or cross product rules.
 *
 */
public class MultiplyVectorMatrixRule extends AbstractVectorMatrixRule {

	/** Serialisation id */
	private static final long serialVersionUID = 410L;

	/**
	 * A scalar operand fails every branch and falls through to false, which leaves it to the
	 * scalar multiplication rule. Vector times vector is rejected here for the dot and cross
	 * product rules.
	 */
	@Override
	public boolean test(ASTFunNode target, List<Node> argList) throws ParseException {
		if ( argList.size() != 2 ) return false;
		if ( !opSet.getMultiply().equals(target.getOperator()) ) return false;
		
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);
		//scalar * vector|matrix handled elsewhere
		//vector * scalar handled elsewhere 
		//vector dot vector handled elsewhere
		//vector cross vector handled elsewhere
		//vector * vector is not allowed in matrix maths
		if ( dim0.is1D() && dim1.is1D() ) return false;
		//vector is treated as row or column vector depending on direction of multiplication

		if( dim0.is2D() && dim1.is2D() ) {
			//m * n by p * q and n==p => m * q
			return dim0.getLastDim()==dim1.getFirstDim();
		}
		
		// Example: a length 3 vector times a 3 by 2 matrix gives a length 2 vector.
		if ( dim0.is1D() && dim1.is2D() ) {
			//1 by n * n by m => 1 by m
			//n is treated as a row vector of size 1 by n
			return dim0.getFirstDim()==dim1.getFirstDim();
		}
		
		// Example: a 2 by 3 matrix times a length 3 vector gives a length 2 vector.
		if ( dim0.is2D() && dim1.is1D() ) {
			//m by n * n x 1 => m x 1
			//n is treated as a column vector of size n x 1
			return dim0.getLastDim()==dim1.getFirstDim();
		}
		
		return false;
	}

	/**
	 * Loop bounds come from the visitor's dimensions, not from child counts, so they rely on the
	 * list nodes having the shape those dimensions report.
	 */
	@Override
	public Node apply(ASTFunNode target, List<Node> argList) throws ParseException {
		Node arg0 = argList.get(0);
		Node arg1 = argList.get(1);
		Dimensions dim0 = dv.visit(arg0);
		Dimensions dim1 = dv.visit(arg1);
		// vector (row) times matrix
		if( dim0.is1D() && dim1.is2D() ) {
			ASTOpNode v0 = asList(arg0);
			ASTOpNode m1 = asListOfLists(arg1);
			// res[i] is the dot product of m1 column i and vector v0
			Node resList = nf.buildUnfinishedOperatorNode(opSet.getList());
			for(int i=0; i<dim1.getLastDim(); i++) {
				ASTOpNode res = null;
				for(int j=0; j<dim1.getFirstDim(); j++) {
					// The sum is left-associated: for column i it is ((v0[0]*m1[0][i]) +
					// (v0[1]*m1[1][i])) + ...
					ASTOpNode multj = nf.buildOperatorNode(opSet.getMultiply(),
							dcv.deepCopy(v0.jjtGetChild(j)),
							m1.jjtGetChild(j).jjtGetChild(i) );
					if ( res==null ) res = multj;
					else res = nf.buildOperatorNode(opSet.getAdd(), res, multj );
				}
				resList.jjtAddChild(res,i);
			}
			resList.jjtClose();
			return resList;
		}
		
		// matrix times vector (column)
		if( dim0.is2D() && dim1.is1D() ) {
			ASTOpNode m0 = asListOfLists(arg0);
			ASTOpNode v1 = asList(arg1);
			// res[i] is the dot product of m0 row i and v1
			Node resList = nf.buildUnfinishedOperatorNode(opSet.getList());
			for(int i=0; i<dim0.getFirstDim(); i++) {
				ASTOpNode res = null;
				for(int j=0; j<dim0.getLastDim(); j++) {
					ASTOpNode multj = nf.buildOperatorNode(opSet.getMultiply(),
							m0.jjtGetChild(i).jjtGetChild(j),
							dcv.deepCopy(v1.jjtGetChild(j)) );
					if ( res==null ) res = multj;
					else res = nf.buildOperatorNode(opSet.getAdd(), res, multj );
				}
				resList.jjtAddChild(res,i);
			}
			resList.jjtClose();
			return resList;
		}
		
		// matrix times matrix
		if( dim0.is2D() && dim1.is2D() ) {
			// Example: 2 by 3 times 3 by 4 gives 2 by 4, and each entry is a sum of 3 products.
			ASTOpNode m0 = asListOfLists(arg0);
			ASTOpNode m1 = asListOfLists(arg1);
			// res[i][k] is the dot product of m0 row i and m1 column k
			Node resList = nf.buildUnfinishedOperatorNode(opSet.getList());
			// row
			for(int i=0; i<dim0.getFirstDim(); i++) {
				Node resList2 = nf.buildUnfinishedOperatorNode(opSet.getList());
				// column
				for(int k=0; k<dim1.getLastDim(); k++) {
					ASTOpNode res = null;
					// dot product
					for(int j=0; j<dim0.getLastDim(); j++) {
						ASTOpNode multj = nf.buildOperatorNode(opSet.getMultiply(),
								dcv.deepCopy(m0.jjtGetChild(i).jjtGetChild(j)),
								dcv.deepCopy(m1.jjtGetChild(j).jjtGetChild(k)) );
						if ( res==null ) res = multj;
						else res = nf.buildOperatorNode(opSet.getAdd(), res, multj );
					}
					resList2.jjtAddChild(res,k);
				}
				resList2.jjtClose();
				resList.jjtAddChild(resList2,i);
			}
			resList.jjtClose();
			return resList;
		}
		
		// This is reached only for combinations that test rejects, such as two vectors or a scalar
		// operand.
		throw new ParseException("Cannot multiply "+jep.toString(arg0)+" and "+jep.toString(arg1));
	}
}
