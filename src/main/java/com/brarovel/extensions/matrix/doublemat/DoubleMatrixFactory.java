/*
 * Converts loosely typed inputs (object arrays, varargs and collections) into double-backed
 * matrices and vectors, and builds identity and zero shapes. Each conversion loop reads a Number
 * through doubleValue. A Boolean becomes 1.0 or 0.0 only when the flag given at construction is
 * true; any other element throws EvaluationException naming that element. The filled primitive
 * arrays then go to the typed newMatrix and newVector overloads. The final flag is the only
 * instance state.
 */
package com.brarovel.extensions.matrix.doublemat;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

import java.util.Collection;

/**
 * Lightweight factory which generates DoubleMatrix and DoubleVector
 *
 */
public class DoubleMatrixFactory implements MatrixFactoryI {

	private static final long serialVersionUID = 350L;

	final boolean treat_booleans_as_doubles;
	
	public DoubleMatrixFactory(boolean treat_booleans_as_doubles) {
		this.treat_booleans_as_doubles = treat_booleans_as_doubles;
	}

	public boolean isTreatBooleansAsDouble() {
		return treat_booleans_as_doubles;
	}

	/**
	 * No-args constructor which defaults to <code>treat_booleans_as_doubles = false</code>
	 */
	public DoubleMatrixFactory() {
		this(false);
	}
	
	public DoubleMatrix newMatrix(double[][] elems) {
		return new DoubleMatrix(elems);
	}
	
	public DoubleVector newVector(double [] vec) {
		return new DoubleVector(vec);
	}
		
	@Override
	public DoubleMatrix newMatrix(Object [][] elems) throws EvaluationException {
		// The column count comes from the first row alone: a shorter later row throws an index
		// exception, a longer one has its extra elements ignored, and an empty outer array fails
		// at elems[0].
		double [][] dv = new double[elems.length][elems[0].length];
		for(int i=0;i<elems.length;++i) {
			for(int j=0;j<dv[0].length;++j) {
				if(elems[i][j] instanceof Number) {
					Number n = (Number)elems[i][j];
					dv[i][j] = n.doubleValue();
				} else if(!treat_booleans_as_doubles || !(elems[i][j] instanceof Boolean)) {
					throw new EvaluationException("DoubleMatrix: all elements must be numbers "+(treat_booleans_as_doubles?" or booleans":"")+elems[i][j]); ////$NON-NLS-1$
				} else {
					Boolean b = (Boolean)elems[i][j];
					dv[i][j]=b?1.0:0.0;
				}
			}
		}
		return newMatrix(dv);
	}
		
	@Override
	public DoubleVector newVector(Object ... eles) throws EvaluationException {
		double [] dv = new double[eles.length];
		for(int i=0;i<dv.length;++i) {
			if(eles[i] instanceof Number) {
				Number n = (Number)eles[i];
				dv[i] = n.doubleValue();
			} else if(!treat_booleans_as_doubles || !(eles[i] instanceof Boolean)) {
				throw new EvaluationException("DoubleVector: all elements must be numbers "+(treat_booleans_as_doubles?" or booleans":"")+eles[i]); ////$NON-NLS-1$
			} else {
				Boolean b = (Boolean)eles[i];
				dv[i]=b?1.0:0.0;
			}
		}
		return newVector(dv);
	}
	
	/**
	 * Create a new DoubleVector from a collection of elements.
	 * 
	 * @see com.brarovel.extensions.matrix.MatrixFactoryI#newVector(java.util.Collection)
	 */
	@Override
	public VectorI newVector(Collection<?> ed) throws EvaluationException {
		double [] dv = new double[ed.size()];
		// The counter advances once per iterated element, so array positions follow the
		// collection's iteration order.
		int i=0;
		for(Object o : ed) {
			if(o instanceof Number) {
				Number n = (Number)o;
				dv[i] = n.doubleValue();
			} else if(!treat_booleans_as_doubles || !(o instanceof Boolean)) {
				throw new EvaluationException("DoubleVector: all elements must be numbers "+(treat_booleans_as_doubles?" or booleans":"")+ o); ////$NON-NLS-1$
			} else {
				Boolean b = (Boolean)o;
				dv[i] = b?1.0:0.0;
			}
			i++;
		}
		return newVector(dv);		
	}
	
	@Override
	public Double elementValue(Object value) {
		// Other Number types are widened, e.g. Integer 3 gives 3.0; a Boolean yields null whatever
		// the flag.
		if(value instanceof Double) {
			return (Double)value;
		} else if(value instanceof Number) {
			Number n = (Number)value;
			return Double.valueOf(n.doubleValue());
		} else return null;
	}

	@Override
	public DoubleMatrix identity(int size) {
		double [][] elems = new double[size][size];
		for(int i=0;i<size;++i) {
			elems[i][i]=1;
		}
		return new DoubleMatrix(elems);
	}

	@Override
	public DoubleMatrix identity(int rows, int cols) {
		double [][] elems = new double[rows][cols];
		// Ones fill the leading diagonal up to the smaller dimension, so 2 rows by 3 columns gives
		// [[1,0,0],[0,1,0]]; the new array is already zero elsewhere.
		int min = Math.min(rows, cols);
		for(int i=0;i<min;++i) {
			elems[i][i]=1;
		}
		return new DoubleMatrix(elems);
	}
	
	@Override
	public DoubleVector zeroVec(int size) {
		double [] data = new double[size];
		return new DoubleVector(data);
	}

	@Override
	public DoubleMatrix zeroMat(int rows,int cols) {
		double [][] data = new double[rows][cols];
		return new DoubleMatrix(data);
	}

	@Override
	public DoubleMatrix zeroMat(Dimensions size) throws EvaluationException {
		// Only order-two dimensions are accepted; the first dimension becomes rows and the last
		// becomes columns.
		if(size.order()!=2)
			throw new EvaluationException("Dimensions must be of order two, found"+size);
		return zeroMat(size.getFirstDim(), size.getLastDim());
	}

	/** do nothing */
	@Override
	public void init(Jep j) {
	}

	/** return this as it is stateless */
	@Override
	public JepComponent getLightWeightInstance() {
		// The same instance is returned because the only field is final.
		return this;
	}
}
