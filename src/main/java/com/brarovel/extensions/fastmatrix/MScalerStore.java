/*
 * Evaluates compiled expressions on plain doubles, using an operand stack, an array of variable
 * slots and a pool of constants. Each RPN operation works on the top of the stack through the
 * inherited pointer sp: a binary operation pops its right operand and overwrites the left one, and
 * a unary operation rewrites the top in place. Slot i of vars pairs with entry i of the inherited
 * jepVarIndex list; copyFromJepVar pulls values in and updateToJepVariables pushes them back.
 * After cleanUp the stack is null, so alloc must run again before anything is pushed.
 */
package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 
 *         Class to hold stacks, variables and constants for RPE Nodes
 * 
 */
final class MScalerStore extends MObjStore{
	private static final long serialVersionUID = 330L;
	private double[] stack = new double[0];
	double[] vars = new double[0];
	private double[] cnst = new double[0];
	
	MScalerStore(MrpEval mrpe) {
		super(mrpe);
		alloc();
	}
	/**
	 * Used only by duplicate; it adopts the given arrays directly instead of allocating new ones.
	 */
	private MScalerStore(int sm,int hm,double[] stack1,double[] vars1,double[] cnst1,ArrayList<Variable> jvars) {
		super(sm,hm,jvars);
		stack = stack1;
		vars = vars1;
		cnst = cnst1;
	}
	
	/** reduces the size of the stack */
	final void decStack() throws ParseException {
		// Moves the pointer only, leaving the array untouched; an sp of -1 is the empty stack, so
		// going any lower is an error.
		--sp;
		if(sp<-1) throw new ParseException("RPEval: stack error");
	}

   
	@Override
	final void alloc() {
		stack = new double[stackMax+1];
	}

	@Override
	final int expandVarArray(Dimensions dims) {
		// The array grows by one slot on every call and dims is not used, so a store with 3
		// variables returns index 3.
		double[] newvars = new double[vars.length+1];
		System.arraycopy(vars,0,newvars,0,vars.length);
		vars = newvars;
		return vars.length-1;
	}
	
	@Override
	void cleanUp() {
		jepVarIndex.clear();
		vars = new double[0];
		cnst = new double[0];
		stackMax=0;
		heapMax=0;
		stack = null;
	}

	@Override
	void updateToJepVariables() {
		int len = jepVarIndex.size();
		for(int i=0;i<len;i++) {
			Variable jepVar = jepVarIndex.get(i);
			// removed variables leave a null entry
			if(jepVar==null) continue;
			Object jepVal = jepVar.getValue();
			double rpeVal = vars[i];
			
			// Writes back only when needed; because NaN never equals itself, a NaN slot is written
			// back every time.
			if(jepVal==null||!(jepVal instanceof Number)||((Number)jepVal).doubleValue()!=rpeVal)
				jepVar.setValue(rpeVal);
		}
	}
	   
	@Override
	final void copyFromJepVar(int index,Variable var) throws EvaluationException {
		// An invalid Jep value leaves the slot holding its previous double.
		if(!var.hasValidValue()) {
			return;
		}
		Object oval = var.getValue();
		if(oval instanceof Number) {
			vars[index] = ((Number)oval).doubleValue();
		} else {
			throw new EvaluationException("Variable value cannot be converted to a double "+oval);
		}
	}

	final void pushDouble(double val) {
		stack[++sp] = val;
	}
	final double popDouble()
	{
		return stack[sp--];
	}
	
	// RPN operations
	 final void pushVariable(int pos) {
		stack[++sp] = vars[pos];
	 }
	 
	 final void pushConstant(int ref) {
		 stack[++sp] = cnst[ref];
	 }
	     
	 final void add() {
		 // The right operand is on top, so for a stack holding 5 then 2, sub leaves 3.
		 double r = stack[sp--];
		 stack[sp] += r;
	 }
	
	 final void sub() {
		 double r = stack[sp--];
		 stack[sp] -= r;
	 }
	 
	 final void neg() {
		 double r = stack[sp];
		 stack[sp] = - r;
	 }
	 
     final void recroprical() {
    	 double r = stack[sp];
    	 stack[sp] = 1.0/r;
     }
     
	 final void mulS() {
		 double r = stack[sp--];
		 stack[sp] *= r;
	 }
	 
	 final void divS() {
		 double r = stack[sp--];
		 stack[sp] /= r;
	 }
	 
	 final void mod() {
		 double r = stack[sp--];
		 // Java's % keeps the sign of the dividend, so -7 % 3 gives -1.
		 stack[sp] %= r;
	 }
	 
	 final void pow() {
		 double r = stack[sp--];
		 // An exponent that survives the short cast unchanged takes the integer path; for 2^-3,
		 // powN(3) gives 8 and the reciprocal gives 0.125, while 70000 fails the cast test and
		 // goes to Math.pow.
		 short s = (short)r;
		 if(r==s) {
			 if(r>=0) powN(s);
			 else { powN((short)-s); recroprical(); }
			 return;
		 }
		 
		 double l = stack[sp];
		 stack[sp] = Math.pow(l,r);
	 }
		  
	 final void powN(short n) {
		 double r = stack[sp];
		 
		 switch(n) {
		 case 0: r = 1; break;
		 case 1: break; // unity
		 case 2:  r = r*r;  break;
		 case 3:  r = r*r*r; break;
		 case 4:  { double sq = r*r; r = sq*sq; break; }
		 case 5:  { double sq = r*r; r *= sq*sq; break; }
		 case 6:  { double sq = r*r; double qu = sq*sq; r=sq*qu; break; }
		 case 7:  { double sq = r*r; double qu = sq*sq; r *= sq*qu; break; }
		 case 8:  { double sq = r*r; double qu = sq*sq; r=qu*qu; break; }
		 default: 
			 // Masking reads the short as unsigned, then squares and multiplies: for n=10 (binary
			 // 1010) the result gathers r^2 and r^8, giving r^10.
			 int bitMask = n & 0xFFFF;
			 double evenPower = r;
			 double result = ( (bitMask & 1) !=0) ? r : 1;
			 for (bitMask >>>= 1; bitMask != 0; bitMask >>>= 1) {
			 	evenPower = evenPower * evenPower;
			 	if ( (bitMask & 1) != 0) {
			 	   result *= evenPower;
			 	}
			 }
			 r = result;
		 }
		 stack[sp] = r;
	 }
		    
	 final void assign(int pos) {
		 // The value stays on the stack after being stored.
		 vars[pos] = stack[sp];
	 }
     
     final void and() {
    	 double r = stack[sp--];
    	 double l = stack[sp];
    	 // Any nonzero operand, NaN included, counts as true, and the result is always 1 or 0.
    	 if(l!=0&&r!=0)
    		 stack[sp] = 1;
    	 else
    		 stack[sp] = 0;
     }
     
     final void or() {
    	 double r = stack[sp--];
    	 double l = stack[sp];
    	 if(l!=0||r!=0)
    		 stack[sp] = 1;
    	 else
    		 stack[sp] = 0;
     }
     
     final void not() {
    	 double r = stack[sp];
    	 if(r==0) stack[sp] = 1;
    	 else stack[sp] = 0;
     }
     
     
     final void lt() {
    	 double r = stack[sp--];
    	 double l = stack[sp];
    	 // If either side is NaN this comparison, like gt, le, ge and eq, yields 0, while ne
    	 // yields 1.
    	 if(l<r)stack[sp] = 1;
    	 else stack[sp] = 0;
     }
     
     final void gt() {
       	 double r = stack[sp--];
       	 double l = stack[sp];
       	 if(l>r)stack[sp] = 1;
       	 else stack[sp] = 0;
     }
    
     
     final void le() {
    	 double r = stack[sp--];
    	 double l = stack[sp];
    	 if(l<=r)stack[sp] = 1;
    	 else stack[sp] = 0;
     }
     
     final void ge() {
    	 double r = stack[sp--];
    	 double l = stack[sp];
    	 if(l>=r)stack[sp] = 1;
    	 else stack[sp] = 0;
     }
    
     final void eq() {
    	 double r = stack[sp--];
    	 double l = stack[sp];
    	 if(l==r)stack[sp] = 1;
    	 else stack[sp] = 0;
     }

     final void ne() {
    	 double r = stack[sp--];
    	 double l = stack[sp];
    	 if(l!=r)stack[sp] = 1;
    	 else stack[sp] = 0;
     }
 
	 short addConstant(double val) {
		int i;
		// Equal values share one slot, so 0.0 and -0.0 map to the same index, but each NaN adds a
		// new one.
		for(i=0;i<cnst.length;i++) {
			if(val==cnst[i])
				return (short)i;
		}
		
		double[] newConst = new double[cnst.length+1];
		System.arraycopy(cnst,0,newConst,0,cnst.length);
		newConst[cnst.length] = val;
		cnst = newConst;
		return (short)(cnst.length-1);
	 }
     
	 double getConstant(int i) {
		 return cnst[i];
	 }

	 void setVarValue(int index,double val) {
		 vars[index] = val;
	 }
	 
	@Override
	void removeVarAt(int pos) {
		// set to NaN, not much else can be done
		vars[pos] = Double.NaN;
	}
     
     @Override
	MrpRes getVarValue(int i) {
    	 // A new ScalerObj wraps the value on every call.
    	 return new ScalerObj(vars[i]);
     }

	@Override
	void modifyVarDim(int index,Dimensions dims) {
		// single value variables have no allocated space
	}
     
     int getNConst() {return cnst.length;}
     
	int getNVars() {return vars.length;}
	
	public String toString()
	{
		StringBuilder sb = new StringBuilder(super.toString());
		sb.append("Constants");
		sb.append(ls);
		int len = getNConst();
		for(int i=0;i<len;i++) {
			sb.append(i);
			sb.append('\t');
			sb.append(getConstant((short)i));
			sb.append(ls);
		}
		return sb.toString();
	}
	
	void popN(int en,Stack<Object> pfmcStack) { 
		// Values are copied upward from the new top, so with a, b, c stacked and en=2, b is pushed
		// before c.
		sp-=en;
		for(int i=1;i<=en;i++) {
			pfmcStack.push(stack[sp+i]);
		}
	}

	@Override
	public String getDescription() {
		return "Scaler";
	}

	/**
	 * @param newjep Jep instance for the new variables, or null to leave them unset
	 * @return a copy of this store
	 */
	MScalerStore duplicate(Jep newjep) {
		// Without a Jep instance the no-argument overload copies the variables; either way the
		// arrays are cloned, so the copy shares no arrays with this store.
		ArrayList<Variable> jvars;
		if(newjep==null) {
			jvars = duplicateJepVars();
		} else {
			jvars = duplicateJepVars(newjep);
		}
		MScalerStore res = new MScalerStore(
				this.stackMax,this.heapMax, 
				this.stack.clone(),this.vars.clone(),this.cnst.clone(),
				jvars);
		return res;
	}
}
