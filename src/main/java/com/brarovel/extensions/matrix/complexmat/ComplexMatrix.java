/*
 * Stores a grid of Complex values. setEle keeps a Complex as is, wraps any other Number in a new
 * Complex, and throws an EvaluationException naming the row and column for any other value.
 */
package com.brarovel.extensions.matrix.complexmat;

import com.brarovel.extensions.matrix.genericmat.GenericMatrix;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 * A matrix of {@link com.brarovel.jep.standard.Complex Complex} objects.
 */
public class ComplexMatrix extends GenericMatrix<com.brarovel.jep.standard.Complex> {
	private static final long serialVersionUID = 400L;

	/**
	 * Protected, so instances are created by ComplexMatrixFactory.newMatrixUnchecked in this
	 * package.
	 */
	protected ComplexMatrix(Object[][] data) {
		super(data);
	}

	public void setEle(int row, int col, Object val) throws EvaluationException {
		if(val instanceof com.brarovel.jep.standard.Complex) setEleG(row, col, (com.brarovel.jep.standard.Complex) val);
		else {
			if(val instanceof Number)
				setEleG(row, col, new com.brarovel.jep.standard.Complex((Number)val));
			else throw new EvaluationException("Complex matrix setEle: element at "+row+", "+col+" should be Complex. It was "+val.toString());
		}
		
	}
}
