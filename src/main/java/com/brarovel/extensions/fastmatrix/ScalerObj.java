/*
 * Wraps one double as an MrpRes result: it reports scalar dimensions and gives the value as a
 * one-element array or flattened array. Matrix arrays come back as null, and any conversion to a
 * vector or matrix object throws EvaluationException.
 */
package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;

/**
 * Contains a double value representing a scaler value
 */
final class ScalerObj extends MrpRes {
	private static final long serialVersionUID = 400L;
	/**
	 * Package-visible and not final, so code in the same package can overwrite the stored value in
	 * place.
	 */
	double value;
	/**
	 * Constructor
	 * @param val value to store
	 */
	ScalerObj(double val) {
		value = val; 
	}
	
	@Override
	public final Dimensions getDimensions() {
		return Dimensions.SCALER;
	}
	
	@Override
	public final String toString() {
		return String.valueOf(value);
	}
	
	@Override
	public final double doubleValue() {
		return value;
	}
	
	@Override
	public double[] toArrayVec() {
		return new double[]{ value };
	}
	
	@Override
	public double[][] toArrayMat() {
		// Returns null rather than throwing, so callers must check for null before use.
		return null;
	}
	
	@Override
	public VectorI copyToVec(VectorI res) throws EvaluationException {
		throw new EvaluationException("Cannot convert scaler to vector");
	}
	
	@Override
	public MatrixI copyToMat(MatrixI res) throws EvaluationException {
		throw new EvaluationException("Cannot convert scaler to matrix");
	}
	
	@Override
	public Double[][] toDoubleMat() throws EvaluationException {
		throw new EvaluationException("Cannot convert scaler to matrix");
	}
	
	@Override
	public Double[] toDoubleVec() throws EvaluationException {
		throw new EvaluationException("Cannoot convert scaler to vector");
	}
	
	@Override
	public double[] toFlattenedArray() {
		// Reuses toArrayVec, so a value of 3.5 flattens to the new array {3.5}.
		return toArrayVec();
	}
}
