package com.brarovel.extensions.fastreal;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The base class for what forms the stack used by the Evaluator(s).
 * Responsible for managing stack commands and ensuring the stack size is
 * sufficient.
 */
abstract class ObjStore  implements Serializable {
	private static final long serialVersionUID = 400L;

	/** Current stack pointer, index of the next free.
	 * an object is pushed by setting the current value of a stack element indexed by sp
	 * and then incrementing sp
	 */
	protected int sp=0;

	/**
	 * This stack is up/down sized as required. If stackMax<stack.length
	 * then code is correct.  
	 */
	protected int stackMax = 0;


	/**
	 * Returns the size required for the variable array.
	 */
	protected abstract int getVarArraySize();
	
	/** Map from a JEP Variable to an index in the stacks. */
	protected final Map<Variable,Integer> varRefs = new HashMap<Variable,Integer>();

	/** Map from an index to a JEP variable. */
	protected Variable jepVarIndex[] = new Variable[0];
	
	
	/**
	 * Increases the stack size, monitoring the max.
	 */
	public final void incStack() {
		// Used while compiling to track the deepest stack reached. stackMax then sizes the stack
		// that alloc creates.
		sp++;
		if( sp > stackMax ) {
			stackMax = sp;
		}
	}

	/**
	 * Decrease the stack size.
	 * Shouldn't need to be used
	 * @throws ParseException 
	 */
	public void decStack() throws ParseException {
		// sp is decremented before the check, so it is left at -1 when the exception is thrown.
		sp--;
		if( sp < 0 ) throw new ParseException("RPEval: stack error");
	}

	/**
	 * Resets the stack pointer.
	 */
	public void reset() { 

		sp = 0; 
	}


	/**
	 * Abstract for allocating the actual stack
	 * this needs to be done after initial compile to enable it to be sized
	 * correctly
	 */
	protected abstract void alloc();

	/**
	 * Abstract method for adding a constant.
	 * @param constant the value to add.
	 * @return the reference for the constant.
	 * @throws ParseException
	 */
	protected abstract short addConstant(Object constant) 
			throws ParseException;

	/**
	 * Return the constant with index i
	 */
	protected abstract Object getConstant(int i);


	protected abstract int getNConst();

	/**
	 * A new variable's reference is the current count, so references run 0, 1, 2 and so on in the
	 * order variables are added.
	 */
	public int addVar(Variable v) throws ParseException {
		Integer ref = varRefs.get(v);
		if( ref==null ){
			int nVar = varRefs.size();
			// The map, the value array and jepVarIndex must all have the same size, otherwise the
			// new reference would not line up.
			if((nVar != getVarArraySize())
					|| (nVar != jepVarIndex.length))
				throw new ParseException("Mismatch in sizes of variable storage. Don't use addVariable(Variable) in light weight instances");
			
			// The slot must exist before copyFromVar writes into it.
			expandVarArray(nVar+1);
			varRefs.put(v,nVar);

			//Update the JepVars array, which is indexed by our refs
			Variable vNew[] = new Variable[nVar+1];
			System.arraycopy(jepVarIndex,0,vNew,0,nVar);
			vNew[nVar] = v;
			jepVarIndex = vNew;
			copyFromVar(nVar,v);
			return nVar;
		}
		else {
			// Just update the Variable!
			jepVarIndex[ref]=v;
			return ref;
		}
	}

	/**
	 * Sets the current value of the Jep variable.
	 * This should be called by the evaluator after each eval().
	 */
	public void updateJepVariables() {
		// Only changed values are written back, as judged by equals on the stored value. That
		// value must not be null.
		int nVar = jepVarIndex.length;
		for( int i=0; i<nVar; i++ ) {
			Variable varI = jepVarIndex[i];
			Object cv = varI.getValue();
			Object vo = getVarValue(i);
			if( !vo.equals(cv) ) {
				varI.setValue(vo);
			}
		}
	}

	/**
	 * Copy the value of the Jep variable into the evaluator.
	 * Called on initialisation only.
	 * Note that allocate must already have been called
	 * so that the stacks will already have been the correct size.
	 * @param i -- evaluator reference to the variable.
	 * @param v -- corresponding Jep Variable.
	 * @throws ParseException if the vars contain illegal vlaues
	 */
	protected abstract void copyFromVar(int i, Variable v) throws ParseException;


	/**
	 * Expand the var array to hold at least the given number of elements.
	 */
	protected abstract void expandVarArray(int minimumNewSize);

	/**
	 * Return the current Jep variable for a given index.
	 */
	public final Variable getJepVariable(int i) {
		// Returns null past the end. A negative index is not handled and throws.
		if( i>= jepVarIndex.length ) return null;
		else return jepVarIndex[i];
	}

	/**
	 * Returns the value of a particular variable.
	 */
	protected abstract Object getVarValue(int ref);

	protected abstract int getNVars();

	/**
	 * Deletes interfaces so that the evaluator can be garbage collected.
	 */
	public void cleanUp() {
		// Clearing both structures breaks the links to Jep Variables.
		varRefs.clear();
		/* Finally the JEP links */
		jepVarIndex = new Variable[0];		
	}



	protected abstract ObjStore duplicate() throws CloneNotSupportedException;

	/**
	 * Push a variable onto the stack
	 */
	protected abstract void pushVariable(int var);

	/**
	 * Push a constant onto the stack
	 */
	protected abstract void pushConstant(int cn);

	protected abstract void assign(int var);

	/* Binary ops */	
	protected abstract void add();
	protected abstract void sub();
	protected abstract void neg();
	protected abstract void mul();

	protected abstract void div();
	protected abstract void mod();
	protected abstract void reciprocal();
	protected abstract void pow();
	protected abstract void powN(short n);

	/* Logical ops */
	protected abstract void and();
	protected abstract void or();
	protected abstract void not();

	protected abstract void eq();
	protected abstract void ne();
	protected abstract void lt();
	protected abstract void gt();
	protected abstract void le();
	protected abstract void ge();

	/** removes and returns the top stack value */
	protected abstract Object popObject();

	/**
	 * pops n items into the array ars so that the items
	 * are in the same order as in the stack.
	 * @param n the number of objects to push onto args
	 * @param args the argument stack
	 */
	protected abstract void popN(int n, Stack<Object> args);

	/**
	 * Pushes the object onto the stack
	 */
	protected abstract void pushObject(Object obj) throws EvaluationException;

	/**
	 * Creates a description of the stack.
	 * Could print out the stack contents but I don't
	 * want to alter the stack
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Stack size ").append(stackMax);
		sb.append("Variables");
		sb.append(ls);
		int nVar = getNVars();
		for( int i=0; i<nVar; i++ ) {
			sb.append(i); sb.append('\t');
			sb.append(getJepVariable(i).getName());
			sb.append('\t');
			sb.append(getVarValue(i));
			sb.append(ls);
		}
		sb.append("Constants");
		sb.append(ls);
		// Constants are listed by index from 0 to getNConst()-1.
		int nConst = getNConst();
		for( int i=0; i<nConst; i++ ) {
			sb.append(i); sb.append('\t');
			sb.append(getConstant((short)i));
			sb.append(ls);
		}
		return sb.toString();
	}
	
	protected static final String ls = System.getProperty("line.separator");

}
