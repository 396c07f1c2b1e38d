/*
 * Reads and writes elements of nested Vector values by position, serving both as an expression
 * function and as an assignable target. Evaluation goes through eval to ele(Object[]), which picks
 * a single-index, row-and-column or general walk by argument count. Assignment goes through set,
 * which evaluates the index children itself and, for several indices, rebuilds the path with
 * setEle. Every path subtracts indexShift from user indices and adds it back in out-of-range
 * messages, so reading and writing share the one-based or zero-based convention chosen at
 * construction.
 */
package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

/**
 * Return an element from an array.
 * The list of index's start at
 * 1 unless javaIndex is true when they start at 0.
 *
 */
public class Ele extends NaryFunction implements LValueI {
	private static final long serialVersionUID = 340L;
	/**
	 * Amount subtracted from each user index before it reaches the Vector: 1 for one-based
	 * indices, 0 for Java-style indices.
	 */
	protected final int indexShift;

	public Ele() {
		// Leaves the fixed count at -1 so that checkNumberOfParameters decides which counts are
		// accepted.
		numberOfParameters=-1;
		indexShift = 1;
	}
	
	public Ele(boolean javaIndex) {
		numberOfParameters=-1;
		indexShift = javaIndex ? 0 : 1;
	}

	/* Tell the parser that the number of arguments
	 * specifying the coordinates of the element
	 * should be no less than 2.
	 */
	/**
	 * @return boolean
	 */
	public boolean checkNumberOfParameters(int n) {
		// The array counts as one of the n, so ele(v, 2) gives n = 2, the smallest accepted call.
		if(n>=2) return true;
		return false;
	}
		
	/**
	 * @see com.brarovel.jep.functions.LValueI#set(Evaluator, Node, Object)
	 */
	public void set(Evaluator pv,Node node,Object value) throws EvaluationException {
		// Child 0 is the array being assigned into; it must be a plain variable because the new
		// value is stored back with setValue.
		Node lhsNode = node.jjtGetChild(0);
		if(!(lhsNode instanceof ASTVarNode)) {
			throw new EvaluationException(JepMessages.getString("functions.Ele.LhsMustBeAVariable"));
		}
		Variable var = getVariable(pv, (ASTVarNode)lhsNode);
		// Two children means one index; any other count takes the multi-index path, where each
		// index must evaluate to a Number.
		if(node.jjtGetNumChildren() != 2) {
			int indices[] = new int[node.jjtGetNumChildren()-1];
			for(int i=0;i<indices.length;++i) {
				Object o = pv.eval(node.jjtGetChild(i+1));
				if(!(o instanceof Number)) {
					throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.IndexShouldBeAnInteger"), o.toString()));
				}
				// With one-based indexing, an index expression of 3 becomes position 2.
				indices[i] = ((Number)o).intValue() - indexShift;
			}
			Object oldVarVal = var.getValue();
			if(!(oldVarVal instanceof Vector<?>)) {
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.VariableMustBeAVector"), var.getName(), oldVarVal.toString()));
			}
			// setEle returns a rebuilt Vector instead of editing the old one, so the variable is
			// updated only after every level has been resolved without error.
			Object newVal = setEle(oldVarVal,indices,0,value);
			var.setValue(newVal);
			return;
		}
		
		Object rhs = pv.eval(node.jjtGetChild(1));
		// findIndex also accepts a one-element list, so v[[2]] = x writes the same slot as v[2] =
		// x.
		int index=findIndex(rhs);

		Object oldVarVal = var.getValue();
		if(!(oldVarVal instanceof java.util.List<?>)) {
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.VariableMustBeAVector"), var.getName(), oldVarVal.toString()));
		}
		// The slot is set on a copy, so the previous value object itself is left unchanged and is
		// replaced whole.
		Vector<Object> newVarVal = new Vector<Object>((java.util.List<?>)oldVarVal);
		try {
			newVarVal.set(index, value);
		}catch(java.lang.ArrayIndexOutOfBoundsException e) {
			// Adds indexShift back so the message shows the index as the user wrote it.
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.IndexOutOfRange"), index+indexShift));
		}
		var.setValue(newVarVal);
	}

	/**
	 * Recursive function used set a value
	 * @param o
	 * @param indices
	 * @param pos
	 * @param value 
	 * @return Object
	 * @throws EvaluationException 
	 */
	@SuppressWarnings("unchecked")
	Object setEle(Object o,int[] indices,int pos,Object value) throws EvaluationException {
		// This level is copied before it is changed, and the recursion copies each level along the
		// index path, while sub-vectors off the path are shared between the old and new values.
		Vector<Object> v2 = new Vector<Object>((Vector<Object>)o);
		int index = indices[pos];
		try {
			// The last index writes the value; earlier ones descend into the sub-vector at that
			// slot and put the rebuilt copy back, so indices {0,1} give an outer copy whose slot 0
			// is an inner copy holding value at slot 1.
			if(pos == indices.length-1) 
				v2.set(index,value);
			else {
				Object o2 = setEle(v2.get(index), indices, pos+1, value);
				v2.set(index,o2);
			}
		}catch(java.lang.ArrayIndexOutOfBoundsException e) {
			// Reports the index at the depth where the lookup failed, shifted back to the user's
			// convention.
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.IndexOutOfRange"), index + indexShift));
		}
		return v2;
	}
	
	/**
	 * @see com.brarovel.jep.functions.EvaluationFunction#eval(java.lang.Object[])
	 */
	public Object eval(Object[] args) throws EvaluationException {
        return ele(args);
	 }

	/**
	 * Retrieve the element.   Uses {@link #ele(Object, Object)}
	 * etc depending on how many arguments there are.
	 * leading to nested vectors.
	 * @param args 
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object ele(Object[] args) throws EvaluationException {
		// Two and three arguments go to dedicated overloads; other counts pass everything after
		// the array to the general walk.
		switch(args.length) {
		case 2:
	        return ele(args[0],args[1]);
		case 3:
			return ele(args[0],args[1],args[2]);
		default:
			Object indices[] = new Object[args.length-1];
			System.arraycopy(args, 1, indices, 0, indices.length);
			return ele(args[0],indices);
		}
	}

	/**
	 * Retrieve a single element
	 * @param vec 
	 * @param indexObject 
	 * @return Object
	 * @throws EvaluationException 
	 */
	@SuppressWarnings("unchecked")
	public Object ele(Object vec,Object indexObject)
	throws EvaluationException
	{
		// Accepts any List here, while the other read overloads require a Vector.
		if(vec instanceof java.util.List<?>) {
			java.util.List<Object> vector = (java.util.List<Object>)vec;
			int index = findIndex(indexObject);
			try {
				return vector.get(index);
			} catch(java.lang.ArrayIndexOutOfBoundsException e) {
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.IndexOutOfRange"), (index + indexShift)));
			}
		}
		
		// The message names the class of the argument that is not a list, or "null".
		throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.LhsMustBeAVector"), vec==null ? "null" : vec.getClass().getSimpleName()));
	}

	/**
	 * @param indexObject
	 * @return int
	 * @throws EvaluationException 
	 * @throws IllegalParameterException
	 */
	private int findIndex(Object indexObject) throws EvaluationException, IllegalParameterException {
		int index;
		// A one-element list is unwrapped to its number; a longer or empty list is rejected, and
		// so is a non-numeric element.
		if(indexObject instanceof java.util.List<?>) {
			java.util.List<?> indexVector = (java.util.List<?>)indexObject;
			if(indexVector.size()!=1)
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.OnlySingleDimArraysSupported"), indexObject.toString()));
			if(!(indexVector.get(0) instanceof Number))
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.RhsMustBeANumber"), indexVector.toString()));
			index = ((Number)indexVector.get(0)).intValue() - indexShift;
		}
		else 
			index = asStrictInt(2, indexObject)-indexShift;
		return index;
	}

	/**
	 * Retrieve a 2-d element
	 * @param mat 
	 * @param row the row
	 * @param col the column 
	 * @return Object
	 * @throws EvaluationException 
	 */
	@SuppressWarnings("unchecked")
	public Object ele(Object mat,Object row, Object col)
	throws EvaluationException
	{
		if(!(mat instanceof Vector<?>)) {
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.LhsMustBeAVector"), mat.toString()));
		}
		// Both indices are shifted before use: with one-based indexing ele(m, 2, 3) reads
		// m.elementAt(1).elementAt(2).
		int rindex = asStrictInt(1, row)-indexShift;
		int cindex = asStrictInt(2, col)-indexShift;
		try {
			Object vec = ((Vector<Object>)mat).elementAt(rindex);
			// The inner catch reports the column and the outer one the row; the check inside the
			// inner block throws an EvaluationException, which the outer catch does not relabel.
			try {
				if(!(vec instanceof Vector<?>)) {
					throw new EvaluationException(JepMessages.getString("functions.Ele.LhsMustBeAVectorOfVectors"));
				}

				return ((Vector)vec).elementAt(cindex);
			}catch(java.lang.ArrayIndexOutOfBoundsException e){
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.IndexOutOfRange"), cindex+indexShift));
			}
		}catch(java.lang.ArrayIndexOutOfBoundsException e){
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.IndexOutOfRange"), rindex+indexShift));
		}
	}

	/**
	 * Retrieve a multi-dimensional element
	 * @param mat 
	 * @param args 
	 * @return Object
	 * @throws EvaluationException 
	 */
	@SuppressWarnings("unchecked")
	public Object ele(Object mat,Object[]args)
	throws EvaluationException
	{
		Object obj = mat;
		// Each argument descends one level; meeting a non-Vector before the indices run out means
		// the array and the index list differ in dimensions.
		for(int i=0;i<args.length;++i) {
			if(!(obj instanceof Vector<?>)) {
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.MissMatchInDimensions"), mat.toString(), Arrays.toString(args)));
			}
			int index = asStrictInt(i+1, args[i])-indexShift;
			try {
				Vector<Object> v = (Vector)obj;
				obj = v.elementAt(index);
			}catch(java.lang.ArrayIndexOutOfBoundsException e) {
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.IndexOutOfRange"), index+indexShift));
			}
		}
		// Can still be a Vector when fewer indices than dimensions are given, in which case a
		// whole sub-array is returned.
		return obj;
	}


	/**
	 * Resolves the variable behind the assigned node; the evaluator argument is not used here.
	 */
	protected Variable getVariable(Evaluator pv, ASTVarNode node) {
		return node.getVar();
	}


}
