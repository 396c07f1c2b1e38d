/*
 * Lets list functions work on MatrixI values: vectors are iterated directly, matrices as a
 * sequence of their rows, and other arguments after wrapping with the MatrixFactoryI. Results go
 * back the other way in fromList, where a list of vectors becomes a matrix and any other list
 * becomes a vector. The factory is needed for every conversion, while init does nothing.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 
 * ListProcessor which works with Java lists and MatrixI Vectors.
 *
 */
public class MatrixListProcessor extends StandardListProcessor {
	
	private static final long serialVersionUID = 400L;
	
	protected final MatrixFactoryI mf;
	protected final FieldI field;
	
	public MatrixListProcessor(MatrixFactoryI mf, FieldI field) {
		this.field=field;
		this.mf = mf;
	}
	
	@Override
	public void init(Jep j) {
		// do nothing
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// The lightweight copy gets a lightweight factory and keeps the same field.
		return new MatrixListProcessor((MatrixFactoryI) mf.getLightWeightInstance(), field);
	}
	
	public Iterable<Object> fromArgs(Object arg) throws EvaluationException {
		if (arg instanceof VectorI) {
			return (VectorI) arg;
		} else if (arg instanceof MatrixI) {
			return new MatrixRowsIterable((MatrixI) arg, mf);
		} else {
			// Any argument that is neither a vector nor a matrix is handed to mf.newVector and the
			// result is iterated.
			return mf.newVector(arg);
		}
	}

	public List<Object> makeList() {
		return new ArrayList<>();
	}

	public Object fromList(List<Object> list) throws EvaluationException {
		if (list.isEmpty())
			return mf.newVector();
		else {
			// The first element decides the shape: for [[1,2],[3,4],[5,6]], rows is 3 and cols is
			// 2, giving a 3 by 2 matrix filled row by row.
			if (list.get(0) instanceof VectorI) {
				int rows = list.size();
				int cols = ((VectorI) list.get(0)).getNEles();
				MatrixI result = mf.zeroMat(rows, cols);
				for (int r=0; r<rows; r++) {
					VectorI row = (VectorI) list.get(r);
					// Every row must match the first row's length; a shorter or longer row stops
					// the conversion with an error naming that row.
					if (row.getNEles()!=cols)
						throw new EvaluationException("All rows must have the same number of elements ("+cols+"), row "+r+" has "+row.getNEles()+" elements.");
					for (int c=0; c<cols; c++) {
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

	/**
	 * Each iterator starts at row 0, and each next call copies one row into a vector of getNCols
	 * elements.
	 */
	public static class MatrixRowsIterable implements Iterable<Object> {
		final MatrixI mat;
		MatrixFactoryI mf;
		
		public MatrixRowsIterable(MatrixI mat, MatrixFactoryI mf) {
			this.mat = mat;
			this.mf = mf;
		}

		public Iterator<Object> iterator() {
			return new MatrixIterator();
		}

		class MatrixIterator implements Iterator<Object> {

			int pos = 0;

			public boolean hasNext() {
				return pos <mat.getNRows();
			}

			public Object next() {
				try {
					VectorI vec = mf.zeroVec(mat.getNCols());
					for(int c=0; c<mat.getNCols();c++) {
						vec.setEle(c,mat.getEle(pos,c));
					}
					pos++;
					return vec;
				} catch (EvaluationException e) {
					// Iterator.next cannot throw the checked EvaluationException, so it is
					// rethrown as a NoSuchElementException carrying the same message.
					throw new NoSuchElementException(e.getMessage());
				}
			}

		}

	}

	/**
	 * Follows the same pattern as the rows iterable but yields columns, each as a vector of
	 * getNRows elements.
	 */
	public static class MatrixColsIterable implements Iterable<Object> {
		final MatrixI mat;
		MatrixFactoryI mf;
		
		public MatrixColsIterable(MatrixI mat, MatrixFactoryI mf) {
			this.mat = mat;
			this.mf = mf;
		}

		public Iterator<Object> iterator() {
			return new MatrixIterator();
		}

		class MatrixIterator implements Iterator<Object> {

			int pos = 0;

			public boolean hasNext() {
				return pos <mat.getNCols();
			}

			public Object next() {
				try {
					VectorI vec = mf.zeroVec(mat.getNRows());
					for(int r=0; r<mat.getNRows();r++) {
						vec.setEle(r,mat.getEle(r,pos));
					}
					pos++;
					return vec;
				} catch (EvaluationException e) {
					throw new NoSuchElementException(e.getMessage());
				}
			}

		}

	}

}
