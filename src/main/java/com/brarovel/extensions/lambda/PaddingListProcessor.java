package com.brarovel.extensions.lambda;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A ListProcessor which works with a Java list or a MatrixI Vector using an
 * underlying MatrixFactoryI to create Vectors. This can also process MatrixI
 * matrices as a list of their rows. This can be useful for applying multiple
 * different functions to a matrix in a pipeline.
 * <br>
 * Uneven rows are padded to the longest row with zeros when converting a list
 * of vectors into a matrix.
 * 
 * 
 */
public class PaddingListProcessor extends StandardListProcessor {
	
	private static final long serialVersionUID = 400L;
	
	final MatrixFactoryI mf;
	private FieldI field;
	
	/**
	 * @param mf MatrixFactoryI used to create vectors and matrices
	 * @param field FieldI
	 */
	public PaddingListProcessor(MatrixFactoryI mf, FieldI field) {
		// Unlike MatrixListProcessor, rows of unequal length are padded instead of rejected.
		this.field=field;
		this.mf = mf;
	}
	
	@Override
	public void init(Jep j) {
		// do nothing
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new PaddingListProcessor((MatrixFactoryI) mf.getLightWeightInstance(), field);
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * Matricies are parsed as lists of their rows.
	 */
	public Iterable<Object> fromArgs(Object arg) throws EvaluationException {
		// Vectors are read element by element, and matrices row by row as new vectors. Any other
		// value is first converted by mf.newVector.
		if (arg instanceof VectorI) {
			return new VectorIterable((VectorI) arg);
		} else if (arg instanceof MatrixI) {
			return new MatrixIterable((MatrixI) arg);
		} else {
			VectorI vec = mf.newVector(arg);
			return new VectorIterable(vec);
		}
	}

	public List<Object> makeList() {
		return new ArrayList<>();
	}

	public Object fromList(List<Object> list) throws EvaluationException {
		if (list.isEmpty())
			return mf.newVector();
		else {
			// If the first element is a vector, every element is treated as a vector. The matrix
			// is as wide as the longest row.
			if (list.get(0) instanceof VectorI) {
				int rows = list.size();
			
				int cols = 0;
				// calculate the maximum row length
				for(VectorI v: (List<VectorI>) (List) list) {
					int vl = v.getNEles();
					if (vl>cols) cols=vl;
				}
				// zeroMat supplies the padding. For example, rows [1,2] and [3,4,5] give a 2x3
				// matrix whose first row ends in 0.
				MatrixI result = mf.zeroMat(rows, cols);
				for (int r=0; r<rows; r++) {
					VectorI row = (VectorI) list.get(r);
					int rowcols = row.getNEles();
					for (int c=0; c<rowcols; c++) {
						result.setEle(r, c, row.getEle(c));
					}

				}
				return result;
			} else {
				return mf.newVector(list.toArray());
			}
		}
	}

	public Object fromCollection(Collection<Object> collection) throws EvaluationException {
		return mf.newVector(collection.toArray());
	}

	public static class VectorIterator implements Iterator<Object> {
		
		final VectorI vec;
		int pos = 0;
		
		public 	VectorIterator(VectorI vec) {
			this.vec = vec;
		}

		public boolean hasNext() {
			return pos <vec.getNEles();
		}

		/**
		 * Evaluation errors are wrapped in JepRuntimeException because Iterator.next cannot throw
		 * checked exceptions.
		 */
		public Object next() {
			try {
				return vec.getEle(pos++);
			} catch (EvaluationException e) {
				throw new JepRuntimeException(e);
			}
		}

	}
	
	public static class VectorIterable implements Iterable<Object> {
		final VectorI vec;
		
		public VectorIterable(VectorI vec) { this.vec=vec; }

		public Iterator<Object> iterator() {
			return new VectorIterator(vec);
		}
	}
	
	/**
	 * An inner class because it needs the processor's mf to build each row vector.
	 */
	public class MatrixIterator implements Iterator<Object> {

		final MatrixI mat;
		int pos = 0;
		
		public 	MatrixIterator(MatrixI mat) {
			this.mat = mat;
		}

		public boolean hasNext() {
			return pos <mat.getNRows();
		}

		/**
		 * Each row is copied into a fresh vector. Errors become NoSuchElementException.
		 */
		public Object next() {
			try {
				VectorI vec = mf.zeroVec(mat.getNCols());
				for(int c=0; c<mat.getNCols();c++) {
					vec.setEle(c,mat.getEle(pos,c));
				}
				pos++;
				return vec;
			} catch (EvaluationException e) {
				throw new NoSuchElementException(e.getMessage());
			}
		}

	}
	
	public class MatrixIterable implements Iterable<Object> {
		final MatrixI mat;
		public MatrixIterable(MatrixI mat) { this.mat=mat; }

		public Iterator<Object> iterator() {
			return new MatrixIterator(mat);
		}
	}

}
