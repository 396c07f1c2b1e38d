package com.brarovel.extensions.statistical;

import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;

import java.lang.reflect.Array;
import java.util.Stack;

/**
 * This class is used to expand stack arguments containing matrices, vectors 
 * and lists into individual scalar arguments that are passed to the {@link #doSingleArg(Object)}
 * method.
 * Subclasses must implement the single argument method.
 */
public abstract class ArgumentExpander {

	/**
	 * Process numArgs items on the stack
	 * @param s stack of objects
	 * @param numArgs number of objects to process
	 * @throws EvaluationException
	 */
	public void doStack(Stack<Object> s, int numArgs) 
	throws EvaluationException {
		// Arguments are popped, so they are visited from last to first; a subclass that depends on
		// order sees them reversed.
		for(int i=0; i<numArgs; ++i) {
			Object o = s.pop();
			doArg(o);
		}
	}
	
	

	
	/**
	 * Process a single object.
	 * If the object is a list, array, vector, or matrix 
	 * recursively process the contents of it, otherwise
	 * call the single argument method.
	 * @param o the object to process
	 * @throws EvaluationException 
	 */
	public void doArg(Object o) throws EvaluationException {
		// Iterable is checked first, so a value that is also a VectorI or MatrixI is walked by its
		// iterator instead.
		if(o instanceof Iterable) {
			Iterable<?> iter = (Iterable<?>) o;
			for(Object eo : iter) {
				doArg(eo);
			}
		} else if(o.getClass().isArray()) {
			// we have an array
			int length = Array.getLength(o);
			for(int i=0;i<length;++i) {
				doArg(Array.get(o, i));
			}
		} else if(o instanceof VectorI) {
			VectorI v = (VectorI)o;
			for(int i=0;i<v.getNEles(); ++i) {
				doArg(v.getEle(i));
			}
		} else if( o instanceof MatrixI) {
			MatrixI m = (MatrixI)o;
			// Elements are visited row by row, and any element that is itself a container is
			// expanded further.
			for(int i=0; i<m.getNRows(); ++i) {
				for(int j=0; j<m.getNCols(); ++j) {
					doArg(m.getEle(i,j));
				}
			}
		} else {
			doSingleArg(o);
		}

	}

	/**
	 * Process a single object.
	 * @param o an object to process
	 * @throws EvaluationException 
	 */
	protected abstract void doSingleArg(Object o) throws EvaluationException;

}
