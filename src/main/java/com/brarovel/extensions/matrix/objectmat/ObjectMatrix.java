package com.brarovel.extensions.matrix.objectmat;

import com.brarovel.extensions.matrix.genericmat.GenericMatrix;
import com.brarovel.jep.EvaluationException;

/**
 * An implementation for matrices of objects
 * with simplified constructors that don't copy the data.
 * 
 * 
 */
public final class ObjectMatrix extends GenericMatrix<Object> {
    private static final long serialVersionUID = 400L;

    /**
     * Create and initialise the matrix.
     * @param rows data
     */
    ObjectMatrix(Object[][] rows) {
        // Package-private, so instances are built through ObjectMatrixFactory.newMatrixUnchecked.
        super(rows);
    }

    @Override
    public void setEle(int row, int col, Object val) throws EvaluationException {
        // Any object is accepted and passed to setEleG, with no type check here.
        setEleG(row, col, val);
    }
}
