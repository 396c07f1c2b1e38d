/*
 * Holds a vector of doubles as a result, converting to and from VectorI, primitive and boxed
 * arrays. len is fixed at construction, but fromVec may replace data with an array of another
 * length, and every method here takes its size from data.length.
 */
package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;

final class VecObj extends MrpRes {
	private static final long serialVersionUID = 400L;
	double[] data;
	final int len;
	VecObj(int nb) {
		len = nb;
		data = new double[nb];
	}

	@Override
	public Dimensions getDimensions() {
		// Size comes from data.length, so it follows any resize made by fromVec.
		return Dimensions.valueOfVec(data.length);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder("[");
		for (int i=0; i<data.length; i++) {
			if (i>0) sb.append(", ");
			sb.append(data[i]);
		}
		sb.append("]");
		return sb.toString();
	}

	@Override
	public double[] toArrayVec() {
		// Returns a copy, so callers cannot alter the stored values through it.
		return data.clone();
	}

	public void fromVec(VectorI v) {
		// Reallocates only when the length differs, so a same-sized source is copied into the
		// existing array.
		if (v.getNEles()!=data.length) {
			data = new double[v.getNEles()];
		}
		for (int i=0; i<data.length; i++) {
			try {
				// Each element is cast to Double; a checked EvaluationException from getEle is
				// rethrown as an unchecked JepRuntimeException.
				data[i] = (Double)v.getEle(i);
			} catch (EvaluationException e) {
				throw new JepRuntimeException(e);
			}
		}
	}
	
	@Override
	public VectorI copyToVec(VectorI v) throws EvaluationException {
		// The target is never resized; lengths must match exactly, for example a 3-element vector
		// into a 4-element VectorI throws.
		if (v.getNEles()!=data.length) {
			throw new EvaluationException("Miss match in dimensions "+v.getNEles()+" "+data.length);
		}
		for (int i=0; i<data.length; i++) {
			v.setEle(i, data[i]);
		}
		return v;
	}

	public void fromArray(double[] d) {
		// Copies data.length elements, so d must be at least that long and any extra entries are
		// ignored.
		System.arraycopy(d, 0, data, 0, data.length);
	}

	double getEleDouble(int i) {
		return data[i];
	}
	
	void setEle(int i, double d) {
		data[i] = d;
	}

	@Override
	public MatrixI copyToMat(MatrixI m) throws EvaluationException {
		throw new EvaluationException("Cannot convert vector to matrix");
	}

	@Override
	public double[][] toArrayMat() {
		return null;
	}

	@Override
	public Double[][] toDoubleMat() throws EvaluationException {
		throw new EvaluationException("Cannot convert vector to matrix");
	}

	@Override
	public Double[] toDoubleVec() {
		Double[] r = new Double[data.length];
		for (int i=0; i<data.length; i++) {
			r[i] = data[i];
		}
		return r;
	}
	
	public Object[] toObjectVec() {
		Double[] r = new Double[data.length];
		for (int i=0; i<data.length; i++) {
			r[i] = data[i];
		}
		return r;
	}

	@Override
	public double[] toFlattenedArray() {
		return toArrayVec();
	}
	
	/**
	 * Deep copy: a new array of the same length filled through fromArray.
	 */
	VecObj duplicate() {
		VecObj mo = new VecObj(data.length);
		mo.fromArray(data);
		return mo;
	}
}
