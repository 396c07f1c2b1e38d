/*
 * Supplies plain Object storage to the generic matrix factory by building Object arrays, passing
 * element values through unchanged and wrapping arrays in ObjectMatrix or ObjectVector. The zero
 * and one elements come from the caller or a field, or default to boxed Doubles.
 */
package com.brarovel.extensions.matrix.objectmat;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.jep.JepComponent;

/**
 * An implementation of the {@link com.brarovel.extensions.matrix.MatrixFactoryI} interface 
 * for storing objects.
 * 
 * @see com.brarovel.extensions.matrix.doublemat.DoubleMatrix
 *
 */
public class ObjectMatrixFactory extends GenericMatrixFactory<Object> {

    private static final long serialVersionUID = 350L;

    public ObjectMatrixFactory() {
        // The defaults are the boxed Doubles 0.0 and 1.0, so matrices from this constructor use
        // doubles as zero and identity elements.
        super(0.0,1.0);
    }

    public ObjectMatrixFactory(Object zero, Object one){
        super(zero,one);
    }

    public ObjectMatrixFactory(FieldI f) {
        super(f.getZero(),f.getOne());
    }

    @Override
    public Object[][] buildDataArray(int rows, int cols) {
        // Every element starts as null until the caller fills it.
        Object[][] mat = new Object[rows][cols];
        return mat;
    }

    @Override
    public Object[] buildDataArray(int len) {
        return new Object[len];
    }

    @Override
    public Object elementValue(Object o) {
        return o;
    }

    @Override
    public ObjectMatrix cast(MatrixI m) {
        // Throws ClassCastException if m is any other matrix implementation.
        return  (ObjectMatrix) m;
    }

    @Override
    public ObjectVector cast(VectorI v) {
        return  (ObjectVector) v;
    }

    @Override
    public ObjectMatrix newMatrixUnchecked(Object[][] data) {
        return new ObjectMatrix(data);
    }

    @Override
    public ObjectVector newVectorUnchecked(Object[] data) {
        return new ObjectVector(data);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        // The same instance is returned; no separate lightweight copy is made.
        return this;
    }




}
