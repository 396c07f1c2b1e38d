package com.brarovel.extensions.matrix.objectmat;

import com.brarovel.extensions.matrix.genericmat.GenericVector;
import com.brarovel.jep.EvaluationException;

/**
 * An implementation of objects for row and column vectors.
 * Not normally constructed directly.
 * 
 * @see ObjectMatrixFactory
 * 
 *
 */
public final class ObjectVector extends GenericVector<Object> {

    private static final long serialVersionUID = 400L;

    /**
     * Constructor.
     * 
     * @param data data array for vector (not copied)
     */
    public ObjectVector(Object[] data) {
        // Public, unlike ObjectMatrix's constructor, so vectors can also be built outside the
        // factory.
        super(data);
    }

    /**
     * Set the value of an element.
     * @param i index
     * @param val value
     * @throws EvaluationException if the element cannot be set
     */
    @Override
    public void setEle(int i, Object val) throws EvaluationException {
        // Any object is accepted and passed to setEleG; no type check is made here.
        setEleG(i,val);
    }

}
