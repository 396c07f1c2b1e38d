package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;

import java.util.ArrayList;
import java.util.List;

/**
 * Matrix store for the evaluator. The stack holds references only. Heap slots are result buffers
 * chosen at parse time by short index. vars and cnst hold variable and constant values.
 */
final class MatStore extends MObjStore {

	private static final long serialVersionUID = 350L;

	MatObj[] stack;
	List<MatObj> heap = new ArrayList<MatObj>();
	
	MatObj[] vars = new MatObj[0];
	MatObj[] cnst = new MatObj[0];

	MatStore(MrpEval ev) {
		super(ev);
		alloc();
	}
	
	private MatStore(int stackMax, int heapMax, MatObj[] stack, List<MatObj> heapObj, MatObj[] vars, MatObj[] cnst, ArrayList<Variable> jepVarIndex) {
		super(stackMax, heapMax, jepVarIndex);
		this.stack = stack;
		this.heap = heapObj; 
		this.vars = vars;
		this.cnst = cnst;
	}

	/**
	 * Heap slots are scratch results, so only their shapes are rebuilt. Variables and constants
	 * are copied, and the new stack starts empty with the same length.
	 */
	MatStore duplicate(Jep jep) {
		ArrayList<MatObj> newHeap = new ArrayList<>(heap.size());
		heap.forEach(mo -> newHeap.add(new MatObj(mo.rows, mo.cols)));
		
		MatObj[] newVars = new MatObj[vars.length];
		for (int i=0; i<vars.length; i++) newVars[i] = vars[i]==null ? null : vars[i].duplicate(); 
		MatObj[] newCnst = new MatObj[cnst.length];
		for (int i=0; i<cnst.length; i++) newCnst[i] = cnst[i].duplicate(); 
	
		ArrayList<Variable> vl = jep==null ? duplicateJepVars() : duplicateJepVars(jep);
		return new MatStore(stackMax, heapMax, new MatObj[stack.length], newHeap, newVars, newCnst, vl); 
	}
	

	@Override
	void copyFromJepVar(int index, Variable var) {
		// A variable with no valid value leaves its slot's contents unchanged.
		if (!var.hasValidValue()) return;
		setVarValue(index, (MatrixI) var.getValue() );
	}

	@Override
	void alloc() {
		this.stack = new MatObj[stackMax];
	}

	@Override
	int expandVarArray(Dimensions d) {
		MatObj[] newVars;
		// Grows by exactly one slot per call. The returned index is that new slot.
		newVars = new MatObj[vars.length+1];
		System.arraycopy(vars, 0, newVars, 0, vars.length);
		newVars[vars.length] = new MatObj(d.getFirstDim(),d.getLastDim());
		vars = newVars;
		return vars.length-1;
	}
	
	@Override
	void cleanUp() {
		jepVarIndex.clear();
		vars = new MatObj[0];
		cnst = new MatObj[0];
		stackMax = 0;
		heapMax = 0;
		heap.clear();
		// The stack is null after this, so alloc must run before anything is pushed again.
		stack = null;
	}

	void add(short r) {
		// get the two arguments
		MatObj r1 = stack[--sp]; // right operand is on top of the stack
		MatObj r2 = stack[--sp];
		// The result is written into the heap buffer fixed for this instruction. The pushed object
		// is overwritten the next time the instruction runs.
		MatObj rs = heap.get(r & 0xFFFF);

		// add the values in the arrays
		// must be same size so only iterate over r2 & rs.
		for (int i=0; i<r2.len; i++) rs.data[i] = r2.data[i] + r1.data[i];

		// put the result back on the stack
		stack[sp++] = rs;
	}

	void sub(short r) {
		// get the two arguments
		MatObj r1 = stack[--sp]; // right operand is on top of the stack
		MatObj r2 = stack[--sp];
		MatObj rs = heap.get(r & 0xFFFF);

		// must be same size so only iterate over r2 & rs.
		for (int i=0; i<r2.len; i++) rs.data[i] = r2.data[i] - r1.data[i];

		// put the result back on the stack
		stack[sp++] = rs;
	}


	void neg(short r) {
		// get the argument
		MatObj r1 = stack[--sp];
		MatObj rs = heap.get(r & 0xFFFF);

		// negate the values in the array
		for (int i=0; i<r1.len; i++) rs.data[i] = -r1.data[i];

		// put the result back on the stack
		stack[sp++] = rs;
	}

	void mulS(short r) {
		// get the two arguments
		MatObj r1 = stack[--sp];
		// The matrix comes off the matrix stack and the scalar off the scalar store, so the two
		// stacks are popped independently.
		double d = scalarStore.popDouble();
		MatObj rs = heap.get(r & 0xFFFF);

		// multiply the values in the array by the scalar
		for (int i=0; i<r1.len; i++) rs.data[i] = d * r1.data[i];

		// put the result back on the stack
		stack[sp++] = rs;
	}

	void divS(short r) {
		// get the two arguments
		MatObj r1 = stack[--sp];
		double d = scalarStore.popDouble();
		MatObj rs = heap.get(r & 0xFFFF);

		// divide the values in the array by the scalar
		for (int i=0; i<r1.len; i++) rs.data[i] = r1.data[i] / d;

		// put the result back on the stack
		stack[sp++] = rs;
	}

	@Override
	void assign(int vi) {
		// Peeks rather than pops, so the assigned value stays on the stack as the expression's
		// result. r1.len elements go into the variable's existing array.
		MatObj r1 = stack[sp-1];
		MatObj r2 = vars[vi];
		if(r1.len>=0) // not sure if this is neccessary
			System.arraycopy(r1.data, 0, r2.data, 0, r1.len);
	}

	@Override
	void eq() {
		// get the two arguments
		MatObj r1 = stack[--sp];
		MatObj r2 = stack[--sp];

		// Only r1.len elements are compared, and both operands must have that many. Two
		// zero-length operands compare equal.
		for (int i=0; i<r1.len; i++) {
			if (r2.data[i]!=r1.data[i]) {
				scalarStore.pushDouble(0);
				return;
			}
		}
		scalarStore.pushDouble(1);
	}

	@Override
	void ne() {
		MatObj r1 = stack[--sp];
		MatObj r2 = stack[--sp];

		for (int i=0; i<r1.len; i++) {
			if (r2.data[i]!=r1.data[i]) {
				scalarStore.pushDouble(1);
				return;
			}
		}
		scalarStore.pushDouble(0);
	}





	@Override
	MatObj getVarValue(int i) {
		return vars[i];
	}

	@Override
	int getNVars() {
		return vars.length;
	}

	void setVarValue(int i, MatrixI m) {
		vars[i].fromMat(m);
	}

	void setVarValue(int i, double[][] m) {
		vars[i].fromMat(m);
	}

	@Override
	void removeVarAt(int index) {
		// Leaves a null slot, so the indices of later variables do not shift.
		vars[index] = null;
	}

	@Override
	void modifyVarDim(int index, Dimensions d) {
		vars[index] = new MatObj(d.getFirstDim(),d.getLastDim());
	}

	@Override
	void pushVariable(int i) {
		stack[sp++] = vars[i];
	}

	short addConstant(MatrixI m) {
		int nrows = m.getNRows();
		int ncols = m.getNCols();
		MatObj tmo = new MatObj(nrows, ncols);
		tmo.fromMat(m);
		int idx = cnst.length;
		MatObj[] newCnst = new MatObj[idx+1];
		System.arraycopy(cnst, 0, newCnst, 0, idx);
		newCnst[idx] = tmo;
		cnst = newCnst;
		return (short) (idx);
	}


	@Override
	void pushConstant(int i) {
		stack[sp++] = cnst[i];
	}




	MatObj popMatObj() {
		return stack[--sp];
	}

	MatObj nextMatObj() {
		throw new UnsupportedOperationException("nextMatObj is not defined for MnnStore and should not b called");
	}

	void pushMatObj(MatObj t) {
		stack[sp++] = t;
	}

	@Override
	void incHeap() {
		throw new IllegalStateException("incHeap should be called with a specified length");
	}


	short incHeap(int nrows, int ncols) throws ParseException {
		heapMax++;
		// heapMax counts every allocation made through here. The 65536th fails the parse.
		if (heapMax>65535) throw new ParseException("Matrix heap overflow");
		MatObj o = new MatObj(nrows, ncols);
		heap.add(o);
		return (short) (heap.size()-1);
	}

	MatObj getHeapObj(short index) {
		return heap.get(index & 0xFFFF);
	}

	public String getDescription() {
		return "Matrix";
	}
}
