package com.brarovel.extensions.fastreal;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;

import java.util.Map;
import java.util.Stack;

/** Provides a version of the stack implementation based on storing double values
 * as primitive types.
 */
final class ScalerStore extends ObjStore {
	
	/** for serialable */
	private static final long serialVersionUID = 400L;

	// the area of memory into which the results are to be stored
	private double[] stack = new double[0];

	/** The variables */
	private double vars[] = new double[0];

	/** The constants */
	private double constVals[] = new double[0];

	/** Reset the stack pointer to -1 */
	@Override
	public void reset() {
		// Here sp indexes the top element, so -1 means empty and the first push writes stack[0].
		sp=-1;
	}
	
	@Override
	public void decStack() throws ParseException {
		// To match the -1 base, only going below -1 is an error.
		if(--sp<-1) throw new ParseException("RPEval: stack error");
	}
	
	@Override
	public final void alloc() {
		// sp can reach stackMax, so stackMax+1 slots are needed.
		stack = new double[stackMax+1];
	}

	@Override
	public final void expandVarArray(int size) {
		// Existing values keep their positions, and new slots start at 0.0.
		double[] newvars = new double[size]; 
		System.arraycopy(vars,0,newvars,0,vars.length);
		vars=newvars;
	}
	
	/** {@inheritDoc} 
	 * This version of the method checks for equality before updating
	 */
	@Override
	public void updateJepVariables() {
		int len = jepVarIndex.length;
		for(int i=0; i<len; i++) {
			Variable jepVar = jepVarIndex[i];
			if(jepVar==null) continue;
			Object jepVal = jepVar.getValue();
			double rpeVal = vars[i];
			// The value is written back when the Jep value is null, not a Number, or a different
			// double. A NaN always differs, so it is always written.
			if((jepVal==null) || 
					! (jepVal instanceof Number) || 
					((double) ((Number) jepVal).doubleValue())!=rpeVal) {
				jepVar.setValue(rpeVal,this);
			}
		}
	}




	@Override
	public final void copyFromVar(int index,Variable var) throws JepException {
		// A variable without a valid value leaves the stored double unchanged, which is 0.0 for a
		// new slot.
		if(var.hasValidValue()){
			Object oval = var.getValue();
			if(!(oval instanceof Number)) {
				throw new JepException("Variable value cannot be converted to a double "+oval);
			}
			vars[index] = ((Number)oval).doubleValue();
		}
	}


	/** put something on the stack */
	public final void pushDouble(double r) {
		// The pre-increment means that with sp at -1, the first value goes to index 0.
		stack[++sp]=r;
	}



	/** put something on the stack */
	@Override
	public void pushObject(Object obj) throws EvaluationException {
		if(obj instanceof Number) {
			stack[++sp]=((Number)obj).doubleValue();
		}
		else {
			throw new EvaluationException("Result must be a Double "+obj);
		}
	}

	/** take something off the stack */
	@Override
	public final Object popObject() {
		// The double is returned boxed as a Double.
		return stack[sp--];
	}

	/** take something off the stack */
	public final double popDouble() {
		return stack[sp--];
	}


	@Override
	public final void pushVariable(int ref) {
		stack[++sp]=vars[ref];
	}

	@Override
	public final void pushConstant(int ref) {
		stack[++sp]=constVals[ref];
	}

	@Override
	public final void add(){
		// Binary operations pop the right operand and overwrite the left one in place. For
		// example, sub on [5,3] leaves [2].
		double r = stack[sp--];
		stack[sp]+=r;		
	}

	/** pops the top two values from the stack,
	 * subtracts them and pushes the result
	 */
	@Override
	public final void sub() {
		double r = stack[sp--];
		stack[sp]-=r;
	}

	@Override
	public final void neg() {
		// Unary operations replace the top value in place and leave sp unchanged.
		double r=stack[sp];
		stack[sp]=-r;
	}

	@Override
	public final void recroprical(){
		double r= stack[sp];
		stack[sp]=1/r;
	}

	@Override
	public final void mul() {
		double r = stack[sp--];
		stack[sp]*=r;		
	}

	@Override
	public final void div() {
		double r = stack[sp--];
		stack[sp]/=r;		
	}

	@Override
	public final void mod() {
		double r = stack[sp--];
		// Java % keeps the sign of the left operand, so -7 % 3 gives -1.
		stack[sp]%=r;		
	}

	@Override
	public final void pow() {
		double r = stack[sp--];
		// Whole exponents that fit in a short go through powN; for example, 2^-3 computes 8 and
		// then takes 1/8 = 0.125. Fractional exponents, larger ones, -32768 and NaN use Math.pow.
		short s = (short) r;
		if(r==s && s!=Short.MIN_VALUE) {
			if(r>=0) {
				powN(s);
				return;
			} else {
				powN((short) -s);
				recroprical();
				return;
			}
		}
		double l=stack[sp];
		stack[sp] = Math.pow(l,r);
	}

	@Override
	public final void powN(short n) {
		// Exponents 0 to 8 use fixed multiplication chains. Exponent 0 gives 1 even for a NaN
		// base.
		double r = stack[sp];
		double result;
		switch(n) {
		case 0:
			result=1;
			break;
		case 1:
			result=r;
			break;
		case 2:
			result=r*r;
			break;
		case 3:
			result=r*r*r;
			break;
		case 4:
			double sq = r*r;
			result=sq*sq;
			break;
		case 5:
			sq = r*r;
			result=r*(sq*sq);
			break;
		case 6:
			sq = r*r;
			double qu = sq*sq;
			result=sq*qu;
			break;
		case 7:
			sq = r*r;
			qu = sq*sq;
			result=r*(sq*qu);
			break;
		case 8:
			sq = r*r;
			qu = sq*sq;
			result=qu*qu;
			break;
		default:
			// square-and-multiply over the bits of n
			short bitMask = n;
			// For example, n=10 (binary 1010) starts with result 1, multiplies in r^2 and then
			// r^8, and ends with r^10.
			double evenPower = r;
			if((bitMask&0x1) != 0) 
				result=r;
			else
				result=1;
			bitMask=(short) (bitMask >>>1);
			while(bitMask != 0)
			{
				evenPower *= evenPower;
				if ((bitMask&0x1) !=0) result*=evenPower;
				bitMask=(short) (bitMask >>>1);
			}
			break;

		}
		stack[sp] = result;
	}

	@Override
	public final void assign(int ref) {
		// The value stays on the stack, so it is also the result of the expression.
		vars[ref] = stack[sp];
	}
	
	
	@Override
	public final void and() {
		double r = stack[sp--];
		double l = stack[sp];
		// Any non-zero value counts as true, NaN included. Results are always 1 or 0.
		if(l!=0 && r!=0) { 
			stack[sp]=1;
		}
		else{
			stack[sp]=0;
		}		
	}

	@Override
	public final void or() {
		double r = stack[sp--];
		double l = stack[sp];
		if(l==0 && r==0) { 
			stack[sp]=0;
		}
		else {
			stack[sp]=1;
		}		
	}

	@Override
	public final void not() {
		double r = stack[sp];
		if(r==0) {
			stack[sp]=1;
		}
		else
		{
			stack[sp]=0;
		}
	}
	
	@Override
	public final void lt() {
		double r = stack[sp--];
		double l = stack[sp];
		// Comparisons involving NaN give 0, except ne, which gives 1.
		if(l<r) { 
			stack[sp]=1;
		}
		else{
			stack[sp]=0;
		}		
	}
	
	@Override
	public final void gt() {
		double r = stack[sp--];
		double l = stack[sp];
		if(l>r) { 
			stack[sp]=1;
		}
		else{
			stack[sp]=0;
		}		
	}
	
	@Override
	public final void le() {
		double r = stack[sp--];
		double l = stack[sp];
		if(l<=r) { 
			stack[sp]=1;
		}
		else{
			stack[sp]=0;
		}		
	}
	
	@Override
	public final void ge() {
		double r = stack[sp--];
		double l = stack[sp];
		if(l>=r) { 
			stack[sp]=1;
		}
		else{
			stack[sp]=0;
		}		
	}
	
	@Override
	public final void eq() {
		double r = stack[sp--];
		double l = stack[sp];
		if(l==r) { 
			stack[sp]=1;
		}
		else{
			stack[sp]=0;
		}		
	}
	
	@Override
	public final void ne() {
		double r = stack[sp--];
		double l = stack[sp];
		if(l!=r) { 
			stack[sp]=1;
		}
		else{
			stack[sp]=0;
		}		
	}
	
	@Override
	public ScalerStore duplicate() {
		// The copy shares no arrays. Its varRefs and jepVarIndex are empty, so its values are not
		// linked to any Variable, and addVar on it fails the size check whenever vars is
		// non-empty.
		ScalerStore copy = new ScalerStore();
		copy.sp=sp;
		copy.stackMax=stackMax;
		copy.stack=stack.clone();
		copy.vars=vars.clone();
		copy.constVals=constVals.clone();
		return copy;
	}

	/** Duplicates while creating new Variable objects from the target instance of Jep.
	 * @param jep The Jep instance in which the duplicated Evaluator will operate.
	 * @return The duplicated RpEval object
	 */
	public ScalerStore duplicate(Jep jep) {
		ScalerStore copy = new ScalerStore();
		copy.sp=sp;
		copy.stackMax=stackMax;
		// Variables are looked up by name in the target Jep, keep their indexes and are observed
		// by the copy. Their values still come from the cloned vars.
		copy.jepVarIndex = new Variable[jepVarIndex.length];

		for(Map.Entry<Variable, Integer> ent : varRefs.entrySet()) {
			Variable oldVar = ent.getKey();
			Variable newVar = jep.addVariable(oldVar.getName());
			Integer index = ent.getValue();
			copy.varRefs.put(newVar,index);
			newVar.addObserver(copy);
			copy.jepVarIndex[index]=newVar;
		}

		copy.stack=stack.clone();
		copy.vars=vars.clone();
		copy.constVals=constVals.clone();
		return copy;
	}


	/** Add a constant, ensuring that only one instance of the constant
	 * object is stored.
	 * @param nc . 
	 */
	@Override
	public short addConstant(Object nc) throws ParseException {
		if(nc instanceof Double) {
			double val = ((Double)nc).doubleValue();
			// Matching uses ==, so 0.0 and -0.0 share one entry. NaN never matches, so each NaN
			// adds a new constant.
			for(short i = 0; i<constVals.length; i++) {
				if(val==constVals[i]) return i;
			}
			double[] newConst = new double[constVals.length+1];
			System.arraycopy(constVals,0,newConst,0,constVals.length);
			newConst[constVals.length]=val;
			constVals=newConst;
			// The index is cast to short to fit the 16 bit reference of RpCommand.
			return (short) (constVals.length-1);
		}
		else
		{
			// Other number types, such as Integer, are rejected.
			throw new ParseException("RpeEval: only constants of double type allowed");
		}

	}


	@Override
	public Object getConstant(int nc) {
		return constVals[nc];
	}

	public void setVarValue(int ref, double val) {
		vars[ref]=val;
	}

	@Override
	public Double getVarValue(int ref) {
		return vars[ref];
	}


	/** Pop a number of elements of the stack.
	 * They are pushed onto the given stack in 
	 * the order of the instruction stream.
	 * @param n number of elements to pop
	 * @param pfmcStack stack to place them on
	 */
	@Override
	public void popN(int n, Stack<Object> pfmcStack) {
		// The top n values are copied in stream order. With [a,b,c] and n=2, b is pushed and then
		// c, leaving c on top of pfmcStack.
		sp=sp-n;
		for(int i = 1; i<=n; i++) {
			pfmcStack.push(stack[sp+i]);
		}
	}

	@Override
	public int getNConst() {
		return constVals.length;
	}

	@Override
	public int getNVars() {
		return vars.length;
	}

	@Override
	protected int getVarArraySize() {
		return vars.length;
	}

	/** Reverses the structure generated by addVariable.
	 */
	@Override
	public void cleanUp() {
		super.cleanUp();
		vars=new double[0];
	}

	/** Copy the values from the JepVariables to update the
	 * internal storage.
	 * @throws EvaluationException 
	 */
	public void updateFromJepVariables() throws EvaluationException {
		int len = jepVarIndex.length;
		for(int i=0; i<len; i++) {
			Variable jepVar = jepVarIndex[i];
			// Null entries are skipped. A non-Number value stops the loop, but variables already
			// set keep their new values.
			if(jepVar==null) continue;
			Object jepVal = jepVar.getValue();
			if(!(jepVal instanceof Number))
				throw new EvaluationException("Can't set value of variable no "+i+" ");
			setVarValue(i,(double)((Number) jepVal).doubleValue());
		}
	}	


}
