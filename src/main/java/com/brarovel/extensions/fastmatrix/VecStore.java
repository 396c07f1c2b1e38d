/*
 * Evaluates vector-valued steps of a compiled stack program using preallocated storage. Each
 * operation pops its operands from the vector stack and writes the result into a heap slot. The
 * slot is chosen by the short result index, and the operation then pushes that slot. Scalar
 * operands and comparison results pass through the evaluator's scalar store. Variables and
 * constants live in arrays indexed by their refs, and those refs stay fixed while the arrays grow
 * by one entry per addition. Heap slots are reused on every run, so a pushed result is overwritten
 * the next time the same step executes.
 */
package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;

import java.util.ArrayList;
import java.util.List;

final class VecStore extends MObjStore {
    private static final long serialVersionUID = 350L;

    /** stack used to process operations */
    /* sp-1 is the index of the top of the stack */
    VecObj stack[];
    /** Heap used to store results of row commands */
    List<VecObj> heap = new ArrayList<VecObj>();

    /** The values of the variables */
    VecObj vars[] = new VecObj[0];
    /** Cache for values of the constants */
    VecObj cnst[] = new VecObj[0];


    VecStore(MrpEval mrp) {
        super(mrp);
        // The stack is sized from stackMax as it stands after the superclass constructor has run.
        alloc();
    }

    private VecStore(int stackMax, int heapMax, VecObj stack[], List<VecObj> heap, VecObj vars[], VecObj cnst[], ArrayList<Variable> jepVarIndex) {
        super(stackMax, heapMax, jepVarIndex);
        this.stack = stack;
        this.heap = heap;
        this.vars = vars;
        this.cnst = cnst;
    }

    /**
     * Creates a light weight instance
     */
    VecStore duplicate(Jep newJep) {
        // Each heap slot becomes a fresh VecObj of the same length without its data, so the copy
        // has scratch space of its own.
        ArrayList<VecObj> heap2 = new ArrayList<VecObj>(heap.size());
        // copy heap but not data
        heap.forEach(obj -> heap2.add(new VecObj(obj.len)));

        VecObj vars2[] = new VecObj[vars.length];
        for (int i = 0; i < vars.length; i++) {
            // Null entries, left by removeVarAt, stay null in the copy.
            vars2[i] = vars[i] == null ? null : vars[i].duplicate();
        }

        VecObj cnst2[] = new VecObj[cnst.length];
        for (int i = 0; i < cnst.length; i++) {
            // Entries here are never null, because addConstant always stores an object.
            cnst2[i] = cnst[i].duplicate();
        }

        ArrayList<Variable> jepVarIndex2;
        // Picks the duplicateJepVars overload by whether a new Jep was given; duplicate() with no
        // argument passes null.
        if (newJep == null) {
            jepVarIndex2 = duplicateJepVars();
        } else {
            jepVarIndex2 = duplicateJepVars(newJep);
        }

        // The new stack has the same length, with every entry null until something is pushed.
        VecStore copy = new VecStore(stackMax, heapMax, new VecObj[stack.length], heap2, vars2, cnst2, jepVarIndex2);
        return copy;
    }

    /**
     * Creates a light weight instance
     */
    VecStore duplicate() {
        return duplicate(null);
    }

    @Override
    void alloc() {
        stack = new VecObj[stackMax];
    }


    void add(short result) {
        // b is popped first because it was pushed last, so for a - b the stack holds a below b.
        VecObj b = stack[--sp];
        VecObj a = stack[--sp];
        // Masking with 0xFFFF reads the short as unsigned, so -1 becomes slot 65535, matching the
        // indices handed out by incHeap(int).
        VecObj c = heap.get(result & 0xFFFF);
        // The loop length comes from a, so b and c must each hold at least that many elements.
        for (int i = 0; i < a.data.length; i++) {
            c.data[i] = a.data[i] + b.data[i];
        }
        stack[sp++] = c;
    }

    void sub(short result) {
        VecObj b = stack[--sp];
        VecObj a = stack[--sp];
        VecObj c = heap.get(result & 0xFFFF);
        for (int i = 0; i < a.data.length; i++) {
            c.data[i] = a.data[i] - b.data[i];
        }
        stack[sp++] = c;
    }

    void neg(short result) {
        VecObj a = stack[--sp];
        VecObj c = heap.get(result & 0xFFFF);
        for (int i = 0; i < a.data.length; i++) {
            c.data[i] = -a.data[i];
        }
        stack[sp++] = c;
    }

    void mulS(short result) {
        VecObj a = stack[--sp];
        // The scalar comes from the scalar store, so the vector stack and the scalar stack move
        // independently.
        double b = mrpe.scalarStore.popDouble();
        VecObj c = heap.get(result & 0xFFFF);
        for (int i = 0; i < a.data.length; i++) {
            c.data[i] = b * a.data[i];
        }
        stack[sp++] = c;
    }

    void divS(short result) {
        VecObj a = stack[--sp];
        double b = mrpe.scalarStore.popDouble();
        VecObj c = heap.get(result & 0xFFFF);
        for (int i = 0; i < a.data.length; i++) {
            // A zero divisor gives infinities or NaN under IEEE arithmetic rather than an
            // exception.
            c.data[i] = a.data[i] / b;
        }
        stack[sp++] = c;
    }

    void makeList(int n, short result) {
        VecObj blk = heap.get(result & 0xFFFF);
        // Filling runs from n-1 downward because the last element was pushed last; for example,
        // pushing 1, 2 and 3 with n=3 gives data [1, 2, 3].
        for (int i = n - 1; i >= 0; i--) {
            blk.data[i] = mrpe.scalarStore.popDouble();
        }
        stack[sp++] = blk;
    }

    @Override
    void assign(int ref) {
        // The top is read without popping, so the assigned value stays on the stack as the
        // expression's result.
        VecObj a = stack[sp - 1];
        VecObj b = vars[ref];
        System.arraycopy(a.data, 0, b.data, 0, a.data.length);
    }

    /**
     * checks to see if the stack vector elements are all equal
     */
    @Override
    void eq() {
        VecObj a = stack[--sp];
        VecObj b = stack[--sp];
        int i;
        // i reaches the length only if no element differs; a NaN element counts as differing, so
        // eq pushes 0.0.
        for (i = 0; i < a.data.length; i++) {
            if (b.data[i] != a.data[i]) {
                break;
            }
        }
        if (i == a.data.length) {
            mrpe.scalarStore.pushDouble(1.0);
        } else {
            mrpe.scalarStore.pushDouble(0.0);
        }
    }

    /**
     * checks to see if the stack vector elements are not all equal
     */
    @Override
    void ne() {
        VecObj a = stack[--sp];
        VecObj b = stack[--sp];
        int i;
        for (i = 0; i < a.data.length; i++) {
            if (b.data[i] != a.data[i]) {
                break;
            }
        }
        if (i != a.data.length) {
            mrpe.scalarStore.pushDouble(1.0);
        } else {
            mrpe.scalarStore.pushDouble(0.0);
        }
    }

    @Override
    VecObj getVarValue(int ref) {
        return vars[ref];
    }

    @Override
    int getNVars() {
        return vars.length;
    }

    @Override
    void pushVariable(int var) {
        // This pushes the variable's own VecObj, not a copy.
        stack[sp++] = vars[var];
    }

    void setVarValue(int var, VectorI v) {
        vars[var].fromVec(v);
    }

    void setVarValue(int var, double[] dv) {
        vars[var].fromArray(dv);
    }


    @Override
    void removeVarAt(int index) {
        vars[index] = null;
    }

    @Override
    void modifyVarDim(int index, Dimensions dims) {
        // The old value is dropped and replaced with a new vector whose length is the first
        // dimension.
        vars[index] = new VecObj(dims.getFirstDim());
    }

    short addConstant(VectorI v) {
        VecObj add = new VecObj(v.getNEles());
        add.fromVec(v);
        int s = cnst.length;
        // The array grows by one, and the returned index s is the position of the new constant.
        VecObj newC[] = new VecObj[s + 1];
        System.arraycopy(cnst, 0, newC, 0, s);
        newC[s] = add;
        cnst = newC;
        return (short) s;
    }

    @Override
    void copyFromJepVar(int index, Variable v) throws EvaluationException {
        // When the Jep variable has no valid value, the stored value is left unchanged.
        if (!v.hasValidValue()) return;
        Object value = v.getValue();
        VecObj vo = vars[index];
        // Only a VectorI whose element count equals the slot's length is accepted.
        if (!((value instanceof VectorI) && (((VectorI) value).getNEles() == vo.len))) {
            throw new EvaluationException("Variable (" + v + ") of wrong size");
        } else {
            setVarValue(index, (VectorI) value);
        }
    }


    @Override
    int expandVarArray(Dimensions d) {
        VecObj newVars[] = new VecObj[vars.length + 1];
        System.arraycopy(vars, 0, newVars, 0, vars.length);
        newVars[vars.length] = new VecObj(d.getFirstDim());
        vars = newVars;
        return vars.length - 1;
    }

    @Override
    void cleanUp() {
        jepVarIndex.clear();
        vars = new VecObj[0];
        cnst = new VecObj[0];
        stackMax = 0;
        heapMax = 0;
        heap.clear();
        stack = null;
    }

    @Override
    void pushConstant(int index) {
        stack[sp++] = cnst[index];
    }

    VecObj popVecObj() {
        return stack[--sp];
    }

    VecObj nextVecObj() {
        // Vector results always go to heap slots selected by result indices, so this method has no
        // use here.
        throw new UnsupportedOperationException("nextVecObj is not defined for VnStore and should not b called");
    }

    void pushVecObj(VecObj cs) {
        stack[sp++] = cs;
    }

    @Override
    void incHeap() {
        // Each heap slot needs a vector length, so only incHeap(int) can be used.
        throw new IllegalStateException("VecStore; incHeap should be called with a specified size");
    }

    short incHeap(int size) throws ParseException {
        // heapMax is increased before the check, which allows at most 65535 slots; an index above
        // 32767 is returned as a negative short and read back through & 0xFFFF.
        heapMax++;
        if (heapMax > 65535) {
            throw new ParseException("Vector heap overflow");
        }
        VecObj obj = new VecObj(size);
        heap.add(obj);
        return (short) (heap.size() - 1);
    }

    VecObj getHeapObj(short index) {
        return heap.get(index & 0xFFFF);
    }

    @Override
    void decStack() throws ParseException {
        // The pointer is decremented before the check, so an underflow leaves sp at -1 when the
        // exception is thrown.
        sp--;
        if (sp < 0) {
            throw new ParseException("RPEval: stack error");
        }
    }

    @Override
    public String getDescription() {
        return "Vector";
    }


}
