/*
 * Supplies ComplexMatrix and ComplexVector instances to the generic matrix code, with 0+0i and
 * 1+0i passed to the superclass as the zero and unit elements. elementValue converts inputs to
 * Complex, and the cast methods narrow the generic interfaces to these concrete types.
 */
package com.brarovel.extensions.matrix.complexmat;

import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.standard.Complex;

public class ComplexMatrixFactory extends GenericMatrixFactory<Complex> {

	private static final long serialVersionUID = 350L;

	public ComplexMatrixFactory() {
		super(new Complex(0.0,0.0),new Complex(1.0,0.0));
	}

	@Override
	public Complex elementValue(Object o) {
		if(o instanceof Complex) return (Complex)o;
		if(o instanceof Number) return new Complex(((Number)o).doubleValue());
		// Any other type, null included, yields null rather than an exception.
		return null;
	}

	@Override
	public ComplexMatrix newMatrixUnchecked(Object[][] data) {
		return new ComplexMatrix(data);
	}

	@Override
	public ComplexVector newVectorUnchecked(Object[] data) {
		return new ComplexVector(data);
	}

	/**
	 * A plain cast, so any MatrixI that is not a ComplexMatrix throws ClassCastException.
	 */
	@Override
	public ComplexMatrix cast(MatrixI m) {
		return (ComplexMatrix) m;
	}
	
	@Override
	public ComplexVector cast(VectorI v) {
		return (ComplexVector) v;
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		return this;
	}
}
