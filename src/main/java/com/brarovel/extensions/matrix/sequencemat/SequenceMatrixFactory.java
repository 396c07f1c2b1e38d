/*
 * Builds SequenceMatrix matrices and DoubleVector vectors, converting each supplied element to a
 * double. Numbers use their double value. Booleans become 1 or 0 only when the flag given to the
 * constructor is set, and any other element raises an EvaluationException naming it. Identity and
 * zero shapes are built directly on flat arrays, relying on Java's zero fill. The flag is fixed at
 * construction, and the no-argument constructor leaves it off.
 */
package com.brarovel.extensions.matrix.sequencemat;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleVector;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

import java.util.Collection;

public class SequenceMatrixFactory implements MatrixFactoryI {

	private static final long serialVersionUID = 350L;

	final boolean treat_doubles_as_booleans;

	public SequenceMatrixFactory(boolean trat) {
		this.treat_doubles_as_booleans = trat;
	}
	
	public SequenceMatrixFactory() {
		this.treat_doubles_as_booleans = false;
	}
	
	public SequenceMatrix newMatrix(double[][] data) {
		return SequenceMatrix.newInstance(data);
	}
	
	public DoubleVector newVector(double[] data) {
		return new DoubleVector(data);
	}
	
	/** Basic creates a new matrix from the arguments.
	 * For example if a column vector is needed the args should be
	 * a Double[][]{{ele1},{ele2},{ele3} }
	 * 
	 * All elements must be numbers, or booleans if treat_doubles_as_booleans is set.
	 * 
	 * @return matrix object
	 */
	@Override
	public MatrixI newMatrix(Object[][] args) throws EvaluationException {
		// The width comes from the first row, so every row is read for that many entries; a
		// shorter row throws ArrayIndexOutOfBoundsException.
		double[][]d = new double[args.length][args[0].length];
		for(int i=0;i<args.length;i++) {
			for(int j=0;j<args[0].length;j++) {
				if(args[i][j] instanceof Number) {
					d[i][j] = ((Number)args[i][j]).doubleValue();
				} else if(treat_doubles_as_booleans && args[i][j] instanceof Boolean) {
					d[i][j] = ((Boolean)args[i][j]) ? 1 : 0;
				} else {
					throw new EvaluationException(
							"DoubleMatrix: all elements must be numbers "+
							(treat_doubles_as_booleans ? " or booleans" : "")+ args[i][j]);
				}
			}
		}
		// The nested array is then flattened by SequenceMatrix.newInstance, which makes a second
		// copy of the values.
		return newMatrix(d);
	}

	@Override
	public VectorI newVector(Object... args) throws EvaluationException {
		double[]d = new double[args.length];
		for(int i=0;i<args.length;i++) {
			if(args[i] instanceof Number) {
				d[i] = ((Number)args[i]).doubleValue();
			} else if(treat_doubles_as_booleans && args[i] instanceof Boolean) {
				d[i] = ((Boolean)args[i]) ? 1 : 0;
			} else {
				throw new EvaluationException(
						"equenceMatrix: all elements must be numbers " +
						(treat_doubles_as_booleans ? " or booleans" : "")+ args[i]);
			}
		}
		return newVector(d);
	}

	@Override
	public VectorI newVector(Collection<?> args) throws EvaluationException {
		double[]d = new double[args.size()];
		int i=0;
		// Entries keep the collection's iteration order.
		for(Object o:args) {
			if(o instanceof Number) {
				d[i] = ((Number)o).doubleValue();
			} else if(treat_doubles_as_booleans && o instanceof Boolean) {
				d[i] = ((Boolean)o) ? 1 : 0;
			} else {
				throw new EvaluationException(
						"equenceMatrix: all elements must be numbers " +
						(treat_doubles_as_booleans ? " or booleans" : "")+ o);
			}
			i++;
		}
		return newVector(d);
	}

	@Override
	public Double elementValue(Object e) {
		// Only numbers convert. Anything else, including a Boolean even when the flag is set,
		// yields null.
		if(e instanceof Number) {
			return ((Number)e).doubleValue();
		}
		return null;
	}

	@Override
	public MatrixI identity(int n) {
		double[] data = new double[n*n];
		for(int i=0; i<n; i++) {
			// Diagonal entry (i, i) is at flat index i*n+i, e.g. n=3 sets indices 0, 4 and 8; all
			// others stay 0.
			data[i*n+i]=1;
		}
		return new SequenceMatrix(data, n, n);
	}

	@Override
	public MatrixI identity(int nrows, int ncols) {
		double[] data = new double[nrows*ncols];
		// Ones run along the leading diagonal up to the smaller dimension, with ncols as the row
		// stride, e.g. a 2x3 matrix sets indices 0 and 4.
		int min = Math.min(nrows, ncols);
		for(int i=0; i<min; i++) {
			data[i*ncols+i]=1;
		}
		return new SequenceMatrix(data, nrows, ncols);
	}

	@Override
	public VectorI zeroVec(int l) {
		double[] data = new double[l];
		return new DoubleVector(data);
	}

	@Override
	public MatrixI zeroMat(int nrows, int ncols) {
		double[] data = new double[nrows*ncols];
		return new SequenceMatrix(data, nrows, ncols);
	}

	@Override
	public MatrixI zeroMat(Dimensions dim) throws EvaluationException {
		// Only two-dimensional shapes are supported; the first and last dimensions give rows and
		// columns.
		if(dim.order()!=2) throw new EvaluationException("Dimensions must be of order two, found"+dim);
		return zeroMat(dim.getFirstDim(), dim.getLastDim());
	}

	@Override
	public void init(Jep j) {
		// not required
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return this;
	}
}
