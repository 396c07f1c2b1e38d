package com.brarovel.extensions.rewrite.matrix;

import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.rewrite.AbstractRewrite;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

/**
 * Specifies the methods common to vector and matrix rules.
 */
public abstract class AbstractVectorMatrixRule extends AbstractRewrite {

	/** Serialization id */
	private static final long serialVersionUID = 410L;
	
	/** Dimension visitor object */
	protected DimensionVisitor dv = new DimensionVisitor();

	/**
	 * The dimension visitor is initialised with the same Jep instance as the rule, because test
	 * and apply in every subclass call it on each argument.
	 */
	@Override
	public void init(Jep jep) {
		super.init(jep);
		dv.init(jep);
	}
	
	/**
	 * Converts a 1D vector into a list
	 * @param vec VectorI object
	 * @return ASTOpNode representing list
	 * @throws ParseException If error
	 */
	public ASTOpNode vectorToList(VectorI vec) throws ParseException {
		// Builds one constant child per element in index order, and closes the node only after all
		// children are added. A vector with zero elements gives an empty list node.
		ASTOpNode v1 = nf.buildUnfinishedOperatorNode(opSet.getList());
		for (int i = 0; i < vec.getNEles(); i++) {
			try {
				v1.jjtAddChild(nf.buildConstantNode(vec.getEle(i)), i);
			} catch (EvaluationException e) {
				// An EvaluationException from element access is rethrown as ParseException, the
				// only checked exception these rewrite methods declare.
				throw new ParseException(e);
			}
		}
		v1.jjtClose();
		return v1;
	}
	
	/**
	 * Converts a 2D matrix in list of lists form.
	 * @param mat MatrixI object
	 * @return ASTOpNode representing list of lists
	 * @throws ParseException If error
	 */
	public ASTOpNode matrixToListOfLists(MatrixI mat) throws ParseException {
		// Rows come first: a 2 by 3 matrix becomes a list of 2 row lists of 3 constants each, with
		// element (i, j) at child j of row i.
		int n1 = mat.getNRows();
		int n2 = mat.getNCols();
		// construct a list of n1 row lists, each with n2 elements
		ASTOpNode m1 = nf.buildUnfinishedOperatorNode(opSet.getList());
		for (int i = 0; i < n1; i++) {
			ASTOpNode v1 = nf.buildUnfinishedOperatorNode(opSet.getList());
			for (int j = 0; j < n2; j++) {
				try {
					v1.jjtAddChild(nf.buildConstantNode(mat.getEle(i, j)), j);
				} catch (EvaluationException e) {
					throw new ParseException(e);
				}
			}
			v1.jjtClose();
			m1.jjtAddChild(v1, i);
		}
		m1.jjtClose();
		return m1;
	}
	
	/**
	 * Returns a constant node as a list or throws a ParseException.
	 * @param e  1D vector as constant node or list of opnode
	 * @return ASTOpNode representing list
	 * @throws ParseException If error
	 */
	public ASTOpNode asList(Node e) throws ParseException {
		// A constant holding a vector is checked first and converted. An existing list node is
		// returned as the same object, so callers work on its children directly.
		if ( e.getValue() instanceof VectorI ) {
			VectorI vec = (VectorI) e.getValue();
			return vectorToList(vec);
		} else if (e instanceof ASTOpNode && ( opSet.getList().equals( ((ASTOpNode)e).getOperator()))) {
			return (ASTOpNode)e;
		}
		throw new ParseException("Cannot convert to list"+jep.toString(e));
	}

	/**
	 * Converts a Node to a list of lists or throws a parse error.
	 * @param e 2D vector as a constant node or a list of lists
	 * @return ASTOpNode representing list of lists
	 * @throws ParseException If error
	 */
	public ASTOpNode asListOfLists(Node e) throws ParseException {
		// Only the first child is checked to be an operator node. An empty list is rejected, so an
		// accepted list of lists always has at least one row.
		if ( e.getValue() instanceof MatrixI ) {
			MatrixI mat = (MatrixI) e.getValue();
			return matrixToListOfLists(mat);
		} else if (
				e instanceof ASTOpNode 
				&& ( opSet.getList().equals( ((ASTOpNode)e).getOperator()))
				&& e.jjtGetNumChildren()>0 && e.jjtGetChild(0) instanceof ASTOpNode
				) {
			return (ASTOpNode)e;
		}
		throw new ParseException("Cannot convert to list of lists"+jep.toString(e));
	}
	
}
