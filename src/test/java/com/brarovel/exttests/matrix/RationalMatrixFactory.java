/*
 * Specialises the generic matrix factory so that every matrix and vector it makes is a
 * RationalMatrix or RationalVector, backed by arrays typed Rational. The generic factory code
 * calls the overridden array builders to get storage and the unchecked constructors to wrap it.
 * The cast overrides narrow incoming matrices and vectors to the rational classes.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.genericmat.GenericMatrix;
import com.brarovel.extensions.matrix.genericmat.GenericMatrixFactory;
import com.brarovel.extensions.matrix.genericmat.GenericVector;

/**
 * Every override below narrows a generic hook to Rational types; the element arithmetic comes from
 * the RationalField passed to the constructor.
 */
public class RationalMatrixFactory extends GenericMatrixFactory<Rational> {
	private static final long serialVersionUID = 350L;
	
	public RationalMatrixFactory(RationalField rfld) {
		super(rfld);
	}
	
	@Override
	protected RationalMatrix cast(MatrixI A) {
		// A matrix made by another factory is not a RationalMatrix and fails here with
		// ClassCastException.
		return (RationalMatrix) A;
	}
	
	@Override
	protected RationalVector cast(VectorI A) {
		return (RationalVector) A;
	}
	
	@Override
	protected Rational[][] buildDataArray(int n,int m) {
		// Returns Rational[][] rather than Object[][], so storage built by the generic code holds
		// only Rational elements.
		return new Rational[n][m];
	}
	
	@Override
	protected Rational[] buildDataArray(int n) {
		return new Rational[n];
	}
	
	@Override
	public RationalMatrix newMatrixUnchecked(Object[][] data) {
		// Hands the array straight to the constructor without checking its shape or element types.
		return new RationalMatrix(data);
	}
	
	@Override
	public RationalVector newVectorUnchecked(Object[] data) {
		return new RationalVector(data);
	}
	
	/**
	 * An implementation of MatrixI storing Rationals.
	 */
	public static class RationalMatrix extends GenericMatrix<Rational> {
		private static final long serialVersionUID = 1L;
		/**
		 * Creates a matrix holding the given data.
		 */
		protected RationalMatrix(Object[][] data){
			super(data);
		}
	}
	
	/**
	 * An implementation of VectorI storing Rationals.
	 */
	public static class RationalVector extends GenericVector<Rational> {
		private static final long serialVersionUID = 1L;
		/**
		 * Creates a vector holding the given data.
		 */
		protected RationalVector(Object[] data){
			super(data);
		}
	}
}
