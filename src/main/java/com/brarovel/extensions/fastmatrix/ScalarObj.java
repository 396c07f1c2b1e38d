/*
 * Holds one double as a result with SCALAR dimensions. Vector-style conversions give a one-element
 * array, toArrayMat gives null, and every copy or boxed conversion to a vector or matrix throws
 * EvaluationException.
 */
package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;

final class ScalarObj extends MrpRes {
	private static final long serialVersionUID = 400L;
	/**
	 * Not final, so the stored value can be changed after construction.
	 */
	double value;
	
	ScalarObj(double d) {
		this.value = d;
	}

	public Dimensions getDimensions() {
		return Dimensions.SCALAR;
	}

	public String toString() {
		return String.valueOf(value);
	}

	public double doubleValue() {
		return value;
	}
	
	/**
	 * Wraps the value in a new length-1 array, which toFlattenedArray also returns.
	 */
	public double[] toArrayVec() {
		return new double[] {value};
	}

	@Override
	public double[][] toArrayMat() {
		return null;
	}

	public VectorI copyToVec(VectorI vec) throws EvaluationException {
		throw new EvaluationException("Cannot convert scalar to vector");
	}

	@Override
	public MatrixI copyToMat(MatrixI m) throws EvaluationException {
		throw new EvaluationException("Cannot convert scalar to matrix");
	}

	@Override
	public  Double[][] toDoubleMat() throws EvaluationException {
		throw new EvaluationException("Cannot convert scalar to matrix");
	}
	
	@Override
	public Double[] toDoubleVec() throws EvaluationException {
		throw new EvaluationException("Cannot convert scalar to vector");
	}

	@Override
	public double[] toFlattenedArray() {
		return toArrayVec();
	}
}
