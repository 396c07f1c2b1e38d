package com.brarovel.extensions.matrix;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The dimensions of a scalar, vector, matrix or tensor.
 * Instances are immutable and are obtained through the <code>valueOf</code> factory methods,
 * which return the shared constants for the common shapes.
 */
public final class Dimensions implements Serializable {
	private static final long serialVersionUID = 330L;

	private final int[] dims;

	/** A scalar, of order 0. */
	public static final Dimensions SCALAR = new Dimensions(new int[0]);
	/** A vector with no elements. */
	public static final Dimensions EMPTY_VECTOR = new Dimensions(new int[] { 0 });
	/** A vector with one element. */
	public static final Dimensions ONE_ELEMENT_VECTOR = new Dimensions(new int[] { 1 });
	/** A vector with two elements. */
	public static final Dimensions TWO = new Dimensions(new int[] { 2 });
	/** A vector with three elements. */
	public static final Dimensions THREE = new Dimensions(new int[] { 3 });

	private Dimensions(int[] dims) {
		this.dims = dims;
	}

	/**
	 * The dimensions of a vector, never a scalar.
	 * @param n the number of elements
	 * @return the dimensions
	 */
	public static Dimensions valueOfVec(int n) {
		switch (n) {
		case 0: return EMPTY_VECTOR;
		case 1: return ONE_ELEMENT_VECTOR;
		case 2: return TWO;
		case 3: return THREE;
		default: return new Dimensions(new int[] { n });
		}
	}

	/**
	 * The dimensions of a vector, or a scalar when there is one element.
	 * @param n the number of elements
	 * @return the dimensions
	 */
	public static Dimensions valueOfVecOrScalar(int n) {
		if (n == 1)
			return SCALAR;
		return valueOfVec(n);
	}

	/**
	 * The dimensions of a matrix.
	 * @param rows number of rows
	 * @param cols number of columns
	 * @return the dimensions
	 */
	public static Dimensions valueOf(int rows, int cols) {
		return new Dimensions(new int[] { rows, cols });
	}

	/**
	 * Dimensions from an array of sizes: none gives a scalar, one a vector.
	 * @param dims the sizes
	 * @return the dimensions
	 */
	public static Dimensions valueOf(int... dims) {
		switch (dims.length) {
		case 0: return SCALAR;
		case 1: return valueOfVec(dims[0]);
		default: return new Dimensions(dims.clone());
		}
	}

	/**
	 * The dimensions of a vector.
	 * @param v the vector
	 * @return the dimensions
	 */
	public static Dimensions valueOf(VectorI v) {
		return valueOfVec(v.getNEles());
	}

	/**
	 * The dimensions of a matrix.
	 * @param m the matrix
	 * @return the dimensions
	 */
	public static Dimensions valueOf(MatrixI m) {
		return valueOf(m.getNRows(), m.getNCols());
	}

	/**
	 * Appends a dimension.
	 * @param d the first dimensions
	 * @param n the size of the last dimension
	 * @return the dimensions with n added at the end
	 */
	public static Dimensions valueOf(Dimensions d, int n) {
		int[] res = Arrays.copyOf(d.dims, d.dims.length + 1);
		res[d.dims.length] = n;
		return valueOf(res);
	}

	/**
	 * Prepends a dimension.
	 * @param n the size of the first dimension
	 * @param d the following dimensions
	 * @return the dimensions with n added at the start
	 */
	public static Dimensions valueOf(int n, Dimensions d) {
		int[] res = new int[d.dims.length + 1];
		res[0] = n;
		System.arraycopy(d.dims, 0, res, 1, d.dims.length);
		return valueOf(res);
	}

	/**
	 * @return the number of dimensions: 0 for a scalar, 1 for a vector, 2 for a matrix
	 */
	public int order() {
		return dims.length;
	}

	/** @return true for a scalar */
	public boolean is0D() {
		return dims.length == 0;
	}

	/** @return true for a vector */
	public boolean is1D() {
		return dims.length == 1;
	}

	/** @return true for a matrix */
	public boolean is2D() {
		return dims.length == 2;
	}

	/** @return the first dimension, 1 for a scalar */
	public int getFirstDim() {
		return dims.length == 0 ? 1 : dims[0];
	}

	/** @return the last dimension, 1 for a scalar */
	public int getLastDim() {
		return dims.length == 0 ? 1 : dims[dims.length - 1];
	}

	/**
	 * @param i the index of the dimension, starting at 0
	 * @return the size of that dimension
	 */
	public int getIthDim(int i) {
		return dims[i];
	}

	/** @return the number of elements, the product of the dimensions */
	public int numEles() {
		int res = 1;
		for (int d : dims)
			res *= d;
		return res;
	}

	/**
	 * @param d other dimensions
	 * @return true if both have the same sizes
	 */
	public boolean equalsDim(Dimensions d) {
		return d != null && Arrays.equals(dims, d.dims);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Dimensions && equalsDim((Dimensions) o);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(dims);
	}

	/** @return "1" for a scalar, else the sizes in brackets, such as "[2, 3]" */
	@Override
	public String toString() {
		if (dims.length == 0)
			return "1";
		return Arrays.toString(dims);
	}

	/**
	 * Returns the shared constants after deserialisation.
	 * @return the canonical instance
	 */
	private Object readResolve() {
		return valueOf(dims);
	}
}
