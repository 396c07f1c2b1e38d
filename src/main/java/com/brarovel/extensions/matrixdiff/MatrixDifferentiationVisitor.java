/*
 * Symbolically differentiates expression trees whose constants may be scalars, vectors or
 * matrices. Only constants are handled here: the derivative of a constant is a zero of the same
 * shape, built with the matrix factory given to the constructor and wrapped in a new constant
 * node.
 */
package com.brarovel.extensions.matrixdiff;

import com.brarovel.extensions.djep.DifferentiationVisitor;
import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.Node;

/**
 * Symbolic differentiation.
 * 
 * @see com.brarovel.jep.JepComponent
 * @see DifferentiationVisitor
 */
public class MatrixDifferentiationVisitor extends DifferentiationVisitor {

    private static final long serialVersionUID = 350;
    final MatrixFactoryI mfact;

	/**
	 * Creates a new differentiation visitor using the specified matrix factory.
	 * 
	 */
	public MatrixDifferentiationVisitor(MatrixFactoryI mfact) {
		super();
		this.mfact = mfact;
	}
    /**
     * Return the zero value of the correct dimensionality
     */
    @Override
    public Node visit(ASTConstant node, String name) throws ParseException {
        try {
            // For example, a constant holding a 2 by 3 matrix is 2D, so mfact.zeroMat(2,3) is
            // returned, and a scalar yields the tree utilities' zero. Shapes outside these three
            // cases fall through to the inherited handling.
            Dimensions d = DimensionVisitor.getDimByValue(node.getValue());
            if( d.is0D() ) { 
                return nf.buildConstantNode( tu.getZero() );
            } else if( d.is1D()) {
                VectorI V = mfact.zeroVec(d.getFirstDim());
                return nf.buildConstantNode(V);
            } else if( d.is2D()) {
                MatrixI M = mfact.zeroMat(d.getFirstDim(), d.getLastDim());
                return nf.buildConstantNode(M);
            }
        } catch (EvaluationException e) {
            // Evaluation failures from the dimension lookup or the zero construction are rethrown
            // as ParseException, the only checked exception this method declares.
            throw new ParseException(e);
        }
        return super.visit(node, name);
    }

}
