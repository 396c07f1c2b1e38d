/*
 * Abstract, serializable evaluation result that reports its Dimensions and converts itself to
 * primitive or boxed arrays, copies into a MatrixI or VectorI, or flattens to one array; ScalarObj
 * and VecObj throw EvaluationException for conversions their shape cannot support.
 */
package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;

import java.io.Serializable;

public abstract class MrpRes implements Serializable {
	private static final long serialVersionUID = 400L;

	public abstract Dimensions getDimensions();

	/**
	 * Gives 0 for any result that does not override it; ScalarObj returns its stored value.
	 */
	public double doubleValue() {
		return 0;
	}


	public abstract double[][] toArrayMat() ;
	public abstract Double[][] toDoubleMat() throws EvaluationException ;

	public abstract double[] toArrayVec() ;
	public abstract Double[] toDoubleVec() throws EvaluationException;

	public abstract MatrixI copyToMat(MatrixI m) throws EvaluationException;

	public abstract VectorI copyToVec(VectorI v) throws EvaluationException;

	public abstract double[] toFlattenedArray();
}
