/*
 * Holds a one-dimensional array of Complex values. setEle stores a Complex directly, wraps any
 * other Number, and otherwise throws an EvaluationException naming the index.
 */
package com.brarovel.extensions.matrix.complexmat;

import com.brarovel.extensions.matrix.genericmat.GenericVector;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/** A vector class for {@link Complex}.
 */
public class ComplexVector extends GenericVector<Complex> {
	private static final long serialVersionUID = 400L;

	/**
	 * Public, unlike the ComplexMatrix constructor, so code outside the package can build one.
	 */
	public ComplexVector(Object[] data) {
		super(data);
	}

	public void setEle(int index, Object val) throws EvaluationException {
		if(val instanceof Complex)
			setEleG(index,(Complex) val);
		else {
			if(val instanceof Number)
				setEleG(index, new Complex((Number)val));
			else throw new EvaluationException("Complex vector setEle: element at "+index+" should be Complex. It was "+val.toString());
		}
	}
}
