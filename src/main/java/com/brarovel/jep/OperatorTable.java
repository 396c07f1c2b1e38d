/*
 * Stores Operator objects in an array indexed by integer key, with the OP_* constants reserving
 * keys 0 to 24 for the standard operators. The add, insert and append methods place an operator at
 * a key and grow the array as needed. Insert and append also shift the precedence of other
 * operators to make room for the new one. Lookups scan the array and skip null slots.
 * setStandardOperatorRelations links the standard slots for the simplifier. shallowCopy builds a
 * second table that shares operators, except those whose command is a JepComponent.
 */
package com.brarovel.jep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This is a part of the implementation of an operator factory design pattern.
 * It also allows the user to add and change the
 * operators available. Access is through the ops[]
 * array.
 * The precedence of the operators is changed by
 * altering the precedence rules in the parser.
 * The class makes use of the factory method design pattern.
 * 
 * @see Operator
 * @see OperatorSet
 *
 *
 */

public class OperatorTable implements OperatorTableI {
	private static final long serialVersionUID = 300L;

	/**
	 * Indexed by operator key; slots may be null if never filled or removed. Null until the first
	 * operator is added.
	 */
	protected Operator[] ops;

	protected final static int OP_NOP = 0;
	protected final static int OP_ADD = 1;
	protected final static int OP_SUBTRACT = 2;
	protected final static int OP_NEGATE = 3;
	protected final static int OP_UPLUS = 4;
	protected final static int OP_MULTIPLY = 5;
	protected final static int OP_DIVIDE = 6;
	protected final static int OP_MOD = 7;
	protected final static int OP_RECIP = 8;
	protected final static int OP_POWER = 9;
	protected final static int OP_GT = 10;
	protected final static int OP_LT = 11;
	protected final static int OP_EQ = 12;
	protected final static int OP_LE = 13;
	protected final static int OP_GE = 14;
	protected final static int OP_NE = 15;
	protected final static int OP_AND = 16;
	protected final static int OP_OR = 17;
	protected final static int OP_NOT = 18;
	protected final static int OP_ASSIGN = 19;
	protected final static int OP_DOT = 20;
	protected final static int OP_CROSS = 21;
	protected final static int OP_LIST = 22;
	protected final static int OP_ELEMENT = 23;
	protected final static int OP_RANGE = 24;
	/**
	 * One past the last standard key, which is 25. Because numOps starts here, addOperator(op) on
	 * an empty table puts the first operator at key 25 and leaves the standard slots free.
	 */
	protected final static int baseNumOps = OP_RANGE+1;
	protected int numOps = baseNumOps;

	/** Create an instance with no operators defined */
	public OperatorTable() {
	}

	public void init(Jep jep) {
	}

	/**
	 * After this call ops.length is at least size, so ops[size-1] can be written. The array only
	 * grows. For example, a length of 25 with size 26 gives a new array of 26 with the old entries
	 * copied. numOps follows the array length, not the highest key actually used.
	 */
	protected void setNumOps(int size) {
		if(ops==null) ops = new Operator[size];
		if(ops.length<=size) {
			Operator oldOps[] = ops;
			ops = new Operator[size];
			System.arraycopy(oldOps,0,ops,0,oldOps.length);
		}
		numOps = ops.length;
	}

	public int getNumOps() {
		return numOps;
	}

	/**
	 * Replaces whatever is already at this key and records the key on the operator. The array is
	 * grown first, so any key of zero or more fits.
	 */
	public Operator addOperator(int key, Operator op) {
		setNumOps(key+1);
		ops[key] = op;
		op.setKey(key);
		return op;
	}

	/**
	 * Once the array exists, getNumOps equals its length, so each call takes the next free key.
	 * For example, length 26 gives key 26 and grows the array to 27.
	 */
	public Operator addOperator(Operator op) {
		return addOperator(getNumOps(),op);
	}

	/**
	 * The precedence is copied after the operator is added. The new operator shares existingOp's
	 * level and no other precedences change.
	 */
	public Operator addOperator(int key,Operator op, Operator existingOp) {
		addOperator(key,op);
		op.setPrecedence(existingOp.getPrecedence());
		return op;
	}

	public Operator addOperator(Operator op, Operator existingOp) {
		addOperator(getNumOps(),op);
		op.setPrecedence(existingOp.getPrecedence());
		return op;
	}

	/**
	 * Every operator at or above existingOp's level moves up by one, existingOp included, and then
	 * op takes the freed level. With existingOp at 5 and another at 6, they become 6 and 7, and op
	 * gets 5. op itself may be bumped in the loop, but that is overwritten below.
	 */
	public Operator insertOperator(int key,Operator op, Operator existingOp) {
		addOperator(key,op);
		int prec = existingOp.getPrecedence();
		// adjust any high precedence operators up one
		for(Operator current:ops) 
			if(current!=null && current.getPrecedence()>=prec)
				current.setPrecedence(current.getPrecedence()+1);
		op.setPrecedence(prec);
		return op;
	}

	public Operator insertOperator(Operator op, Operator existingOp) {
		return insertOperator(getNumOps(),op,existingOp);
	}

	/**
	 * op takes the level just above existingOp, and only operators above existingOp shift. With
	 * existingOp at 5 and another at 6, op gets 6, the other becomes 7, and existingOp stays at 5.
	 */
	public Operator appendOperator(int key,Operator op, Operator existingOp) {
		addOperator(key,op);
		int prec = existingOp.getPrecedence()+1;
		// adjust any high precedence operators up one
		for(Operator current:ops) 
			if(current!=null && current.getPrecedence()>=prec)
				current.setPrecedence(current.getPrecedence()+1);
		op.setPrecedence(prec);
		return op;
	}

	public Operator appendOperator(Operator op, Operator existingOp) {
		return appendOperator(getNumOps(),op,existingOp);
	}

	/**
	 * Matches by identity. The slot becomes null, while the array length, numOps and the other
	 * keys stay unchanged.
	 */
	public void removeOperator(Operator op) {
		for(int i=0;i<numOps;++i) 
			if(ops[i]==op) ops[i] = null;
	}

	/**
	 * Every slot holding oldOp by identity gets op, along with that key and oldOp's precedence. If
	 * oldOp is not found, op is returned untouched.
	 */
	public Operator replaceOperator(Operator oldOp,Operator op) {
		for(int i=0;i<numOps;++i) 
			if(ops[i]==oldOp) {
				ops[i] = op;
				op.setKey(i);
				op.setPrecedence(oldOp.getPrecedence());
			}
		return op;
	}

	/**
	 * Returns null for a key beyond the array as well as for an empty slot.
	 */
	public Operator getOperator(int key) {
		if(ops==null) return null;
		if(ops.length<=key) return null;
		return ops[key];
	}

	/**
	 * Compares only the main symbol, not the alternative symbols. The result is empty, never null,
	 * when nothing matches.
	 */
	public List<Operator> getOperatorsBySymbol(String symbol) {
		List<Operator> res = new ArrayList<Operator>();
		if(ops==null) return res;
		for(Operator op: ops) 
			if(op!=null && op.getSymbol().equals(symbol))
				res.add(op);
		return res;
	}

	/**
	 * Returns the first match in key order, or null if there is none.
	 */
	public Operator getOperatorsByName(String name) {
		if(ops==null) return null;
		for(Operator op: ops) 
			if(op!=null && op.getName().equals(name))
				return op;
		return null;
	}

	public Collection<Operator> getOperators() {
		List<Operator> res = new ArrayList<Operator>();
		if(ops==null) return res;
		for(Operator op: ops) 
			if(op!=null)  
				res.add(op);
		return res;
	}

	/**
	 * Allows the precedence of all operators to be manually set.
	 * The key to the array must be the same as the operator key.
	 */
	public final boolean setPrecedenceTable(int[][] precArray) {
		boolean flag = true;
		Operator op;

		// The row index becomes the precedence. For example, {{1,2},{5}} gives keys 1 and 2
		// precedence 0 and key 5 precedence 1. An empty key makes the result false, but the
		// remaining keys are still set.
		for(int i=0;i<precArray.length;i++)
			for(int j=0;j<precArray[i].length;j++) {
				op=getOperator(precArray[i][j]);
				if (op != null) op.setPrecedence(i);
				else flag=false;
			}
		return flag;
	}

	/**
	 * Links the two only when both slots are filled. The same pattern is used by the three helpers
	 * below.
	 */
	protected boolean setInverseOp(int key1,int key2) {
		Operator op1 = getOperator(key1);
		Operator op2 = getOperator(key2);
		if(op1!=null && op2!=null) { 
			op1.setInverseOp(op2); 
			return true; 
		}
		return false;
	}

	protected boolean setBinaryInverseOp(int key1,int key2) {
		Operator op1 = getOperator(key1);
		Operator op2 = getOperator(key2);
		if(op1!=null && op2!=null) { 
			op1.setBinaryInverseOp(op2); 
			return true; 
		}
		return false;
	}

	protected boolean setRootOp(int key1,int key2) {
		Operator op1 = getOperator(key1);
		Operator op2 = getOperator(key2);
		if(op1!=null && op2!=null) { 
			op1.setRootOp(op2); 
			return true; 
		}
		return false;
	}

	protected boolean setDistributiveOver(int key1,int key2) {
		Operator op1 = getOperator(key1);
		Operator op2 = getOperator(key2);
		if(op1!=null && op2!=null) { 
			op1.setDistributiveOver(op2); 
			return true; 
		}
		return false;
	}

	/**
	 * Sets up standard simplification relationships
	 */
	protected void setStandardOperatorRelations() {
		// Subtract and negate get add as their root, while divide and reciprocal get multiply. Any
		// missing standard slot is skipped silently.
		setInverseOp(OP_ADD,OP_NEGATE);
		setBinaryInverseOp(OP_ADD,OP_SUBTRACT);
		setRootOp(OP_SUBTRACT,OP_ADD);
		setInverseOp(OP_SUBTRACT,OP_NEGATE);
		setRootOp(OP_NEGATE,OP_ADD);
		setBinaryInverseOp(OP_NEGATE,OP_SUBTRACT);
		setInverseOp(OP_MULTIPLY,OP_RECIP);
		setBinaryInverseOp(OP_MULTIPLY,OP_DIVIDE);
		setRootOp(OP_DIVIDE,OP_MULTIPLY);
		setInverseOp(OP_DIVIDE,OP_RECIP);
		setRootOp(OP_RECIP,OP_MULTIPLY);
		setBinaryInverseOp(OP_RECIP,OP_DIVIDE);

		setDistributiveOver(OP_NEGATE,OP_ADD);
		setDistributiveOver(OP_NEGATE,OP_SUBTRACT);
		setDistributiveOver(OP_MULTIPLY,OP_ADD);
		setDistributiveOver(OP_MULTIPLY,OP_SUBTRACT);
		setDistributiveOver(OP_MULTIPLY,OP_NEGATE);
	}

	/*===========================================*/
	/* Access methods for common operators		*/
	public Operator getNop() 		{ return ops[OP_NOP]; 		}
	/**
	 * These getters index the array directly. They return null for an emptied slot and throw if
	 * the array is null or shorter than the key.
	 */
	public Operator getAdd() 		{ return ops[OP_ADD]; 		}
	public Operator getSubtract() 	{ return ops[OP_SUBTRACT]; 	}
	public Operator getUMinus() 	{ return ops[OP_NEGATE]; 	}
	public Operator getUPlus() 		{ return ops[OP_UPLUS]; 	}
	public Operator getMultiply() 	{ return ops[OP_MULTIPLY]; 	}
	public Operator getDivide() 	{ return ops[OP_DIVIDE]; 	}
	public Operator getMod() 		{ return ops[OP_MOD]; 		}
	public Operator getUDivide() 	{ return ops[OP_RECIP]; 	}
	public Operator getPower() 		{ return ops[OP_POWER]; 	}
	public Operator getGT() 		{ return ops[OP_GT]; 		}
	public Operator getLT() 		{ return ops[OP_LT]; 		}
	public Operator getEQ() 		{ return ops[OP_EQ]; 		}
	public Operator getLE() 		{ return ops[OP_LE]; 		}
	public Operator getGE() 		{ return ops[OP_GE]; 		}
	public Operator getNE() 		{ return ops[OP_NE]; 		}
	public Operator getAnd() 		{ return ops[OP_AND]; 		}
	public Operator getOr() 		{ return ops[OP_OR]; 		}
	public Operator getNot() 		{ return ops[OP_NOT]; 		}
	public Operator getAssign() 	{ return ops[OP_ASSIGN]; 	}
	public Operator getDot() 		{ return ops[OP_DOT]; 		}
	public Operator getCross() 		{ return ops[OP_CROSS]; 	}
	public Operator getList() 		{ return ops[OP_LIST]; 		}
	public Operator getEle() 		{ return ops[OP_ELEMENT]; 	}
	public Operator getRange() 		{ return ops[OP_RANGE]; 	}
	/*===========================================*/

	/**
	 * For printing out operator table.
	 * @return String
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if(ops==null) return sb.toString();
		// Operators are listed by increasing precedence, and in key order within one level. If
		// there are no operators, min stays above max and the result is empty.
		int minprec = Integer.MAX_VALUE;
		int maxprec = Integer.MIN_VALUE;
		for(int i=0;i<numOps;i++) {
			if(ops[i]!=null) {
				int prec = ops[i].getPrecedence(); 
				if(prec<minprec) minprec=prec;
				if(prec>maxprec) maxprec=prec;
			}
		}
		for(int prec=minprec;prec<=maxprec;++prec) 
			for (int i = 0; i < numOps; i++) 
				if(ops[i]!=null && ops[i].getPrecedence()==prec) {
					sb.append(ops[i].toFullString()); 
					sb.append('\n');
				}
		return sb.toString();
	}

	/**
	 * Returns this same instance, so the table is shared rather than copied.
	 */
	public JepComponent getLightWeightInstance() {
		return this;
	}
	
	protected Operator[] threadSafeMapCopy(Operator[] srcOps) {
		Operator newOps[] = new Operator[srcOps.length];
        for(int i=0;i<srcOps.length; ++i) {
        	Operator op = srcOps[i];
        	// empty slots (e.g. removed operators) are copied as null
        	PostfixMathCommandI pfmc = op==null ? null : op.getPFMC();
        	// Only operators whose command is a JepComponent are duplicated and given the
        	// command's light-weight instance. duplicate keeps name, symbol, flags, precedence,
        	// key, print symbol and alternative symbols, but not inverse, root or distributive
        	// links.
        	if(pfmc instanceof JepComponent) {
        		PostfixMathCommandI newPfmc = (PostfixMathCommandI) ((JepComponent) pfmc).getLightWeightInstance();
        		Operator newOp = op.duplicate();
        		newOp.setPFMC(newPfmc);
        		newOps[i] = newOp;
        	}
        	else {
        		// Other operators are shared with the source table, so changing their flags or
        		// precedence affects both tables.
        		newOps[i] = op;
        	}
        }
		return newOps;
	}
	
	protected OperatorTable(Operator[] ops) {
		this.ops = ops;
		// numOps is taken from the array length, so the next addOperator(op) appends after the
		// copied slots.
		this.numOps = ops.length;
	}
	
	public OperatorTableI shallowCopy() {
		OperatorTable tbl = new OperatorTable(threadSafeMapCopy(ops));
		return tbl;
	}

}
