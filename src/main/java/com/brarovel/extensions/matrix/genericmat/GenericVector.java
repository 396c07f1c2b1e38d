package com.brarovel.extensions.matrix.genericmat;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Arrays;

/** A generic vector implementation for objects.
 * This class should be subclassed to add type specific methods.
 *
 * @param <E> element type
 */
public class GenericVector<E> implements VectorI, Serializable {
	private static final long serialVersionUID = 400L;
	
	/** The data array */
	protected final Object data[];
	final int nrows;

	/** 
	 * Constructor for a GenericVector, taking an array of objects
	 * @param data an array of objects to be entered as a vector
	 */
	public GenericVector(Object[] data) {
		super();
		this.data = data;
		// The array is kept as given, not copied, so the length is fixed at creation and outside
		// writes show in the vector.
		nrows = data.length;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public E getEle(int i) throws EvaluationException {
		try {
			// The cast is unchecked, so a wrong element type surfaces only where the caller uses
			// the element.
			return (E) data[i];
		}catch(IndexOutOfBoundsException ex) {
			throw new EvaluationException(JepMessages.format("functions.IndexOutOfRange","getEle",i));
		}
	}

	/**
	 * Sets an element avoiding the boxing.
	 * @param i the index
	 * @param el the element
	 * @throws EvaluationException if the index is out of range or the element is null
	 */
	public void setEleG(int i, E el) throws EvaluationException {
		// Null is refused, so this setter never stores a null element.
		if(el!=null) {
			try {
				data[i] = el;
			} catch (IndexOutOfBoundsException e) {
				throw new EvaluationException(JepMessages.format("functions.IndexOutOfRange","setEle",i));
			}
		} else
			throw new EvaluationException("Could not set element "+i+" wrong type. Found null");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void setEle(int i, Object el) throws EvaluationException {
		setEleG(i,(E)el);		
	}

	/** {@inheritDoc} */
	@Override
	public int getNEles() {
		return nrows;
	}
	
	/** {@inheritDoc} */
	@Override
	public Dimensions getDimensions() {
		return Dimensions.valueOfVec(nrows);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Only objects of exactly the same class can be equal; elements are then compared with
		// their own equals.
		if (getClass() != obj.getClass())
			return false;
		if (obj instanceof GenericVector) {
			GenericVector<?> other = (GenericVector<?>) obj;
			return Arrays.equals(data, other.data);			
		}
		return false;
		
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(data);
	}

	@Override
	public String toString() {
		return Arrays.toString(data);
	}

	/** {@inheritDoc} */
	@Override
	public Object[] toArray(Object[] oarray) throws EvaluationException {
		if (oarray==null)
			throw new EvaluationException("DoubleVector.toArray null vector");
		if (oarray.length!=nrows)
			throw new EvaluationException(MessageFormat.format("DoubleVector.toArray wrong size for supplied vector expected {0} got {1}",nrows,oarray.length));
		// Only references are copied, so the elements are shared with the caller's array.
		System.arraycopy(data, 0, oarray, 0, nrows);
		return oarray;
	}



	private void readObject(ObjectInputStream stream)
			throws ClassNotFoundException, IOException {
		stream.defaultReadObject();
		
		// The final size field is read separately from the array, so the two are checked against
		// each other after reading.
		if (data.length!=nrows)
			throw new InvalidObjectException("Sizes of deserialize matrix don't match");
	}
}
