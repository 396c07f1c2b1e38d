package com.brarovel.extensions.fastreal;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;

import java.util.Map;
import java.util.Stack;

/**
 * Evaluation stack for purely scalar values.
 */
final class ScalarStore extends ObjStore {
    private static final long serialVersionUID = 400L;


    private double[] stack = new double[0];			// the stack

    /** values of the variables - indexed by index number assigned in {@link jepVarIndex} */
    private double[] vars = new double[0];			// array of variables

    // vector of values for constants
    private double[] constVals = new double[0];

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#reset()
     */
    public void reset(){
        // sp is the index of the top element, so -1 means empty and the first push writes slot 0.
        sp=-1;
    }


    public void decStack() throws ParseException {
        --sp;
        // Dropping below -1 means more values were popped than pushed.
        if(sp<-1) {
            throw new ParseException("RPEval: stack error");
        }
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#alloc()
     */
    public void alloc(){
        // stackMax is the highest index sp may reach, so it needs one more slot; stackMax 2 gives
        // slots 0 to 2.
        stack = new double[stackMax+1];
    }

    /**
     * sets the size of the arrays that hold variables.
     * @param n number of elements needed
     */
    public void expandVarArray(int n) {
        // n must be at least vars.length, or the copy throws IndexOutOfBoundsException. Existing
        // values keep their indices.
        double[] nvars = new double[n]; 
        System.arraycopy(vars, 0, nvars, 0, vars.length);
        vars = nvars;
    }


    /**
     * copy from the local array back into Jep Variables.
     */
    public void updateJepVariables() {
        int n = jepVarIndex.length;
        for(int i=0; i<n; ++i) {
            Variable v = jepVarIndex[i];
            if(v==null) continue;
            Object val = v.getValue();
            double dval = vars[i];
            // Only changed values are written back. NaN never equals itself, so a NaN value is
            // always written.
            if(val instanceof Number && ((Number)val).doubleValue()==dval) {
                // ignore
            } else {
                v.setValue(dval);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#copyFromVar(int, com.brarovel.jep.Variable)
     */
    public void copyFromVar(int index, Variable v) throws ParseException {
        // A variable without a valid value leaves its slot holding whatever it held before.
        if(v.hasValidValue()) {
            Object val = v.getValue();
            if(val instanceof Number) {
                vars[index]=((Number)val).doubleValue();
            }else{
                throw new ParseException("Variable value cannot be converted to a double "+val);
            }
        }
    }

    /**
     * Push a double value onto the stack.
     * @param d the value
     */
    public void pushDouble(double d){
        // No bounds check: pushes rely on alloc having sized the stack from stackMax, and pushing
        // past it throws ArrayIndexOutOfBoundsException.
        stack[++sp] = d;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#pushObject(java.lang.Object)
     */
    public void pushObject(Object res) throws EvaluationException{
        if(res instanceof Number) {
            stack[++sp]=((Number)res).doubleValue();
        } else {
            throw new EvaluationException("Result must be a Double "+ res);
        }
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#popObject()
     */
    public Object popObject(){
        // The double is returned boxed as a Double.
        return stack[sp--];
    }

    /**
     * Pop a double value from the stack.
     * @return the value on the top of the stack
     */
    public double popDouble(){
        return stack[sp--];
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#pushVariable(int)
     */
    public void pushVariable(int index){
        stack[++sp] = vars[index];
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#pushConstant(int)
     */
    public void pushConstant(int index) {
        stack[++sp] = constVals[index];
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#add()
     */
    public void add(){
        // Binary operations pop the right operand and combine it into the left one in place, so
        // the stack shrinks by one; [5, 3] after sub is [2].
        double a2 = stack[sp--];
        stack[sp] += a2;
    }
    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#sub()
     */
    public void sub(){
        double a2 = stack[sp--];
        stack[sp] -= a2;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#neg()
     */
    public void neg(){
        double d = stack[sp];
        stack[sp] = -d;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#reciprocal()
     */
    public void reciprocal() {
        double d = stack[sp];
        // Double arithmetic, so 1/0 gives Infinity rather than throwing.
        stack[sp] = 1/d;
    }



    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#mul()
     */
    public void mul(){
        double a2 = stack[sp--];
        stack[sp] *= a2;
    }
    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#div()
     */
    public void div() {
        double a2 = stack[sp--];
        stack[sp] /= a2;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#mod()
     */
    public void mod() {
        double a2 = stack[sp--];
        stack[sp] %= a2;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#pow()
     */
    public void pow(){
        double p = stack[sp--];
        // Exponents that are whole numbers in short range, apart from -32768, use repeated
        // multiplication. A value out of range changes when cast, fails the equality test and goes
        // to Math.pow, as do -32768 and fractional exponents.
        short p2 = (short) p;
        if(p == (double)p2 && p2 != Short.MIN_VALUE) {
            if(p>=0)
                powN(p2);
            else {
                // A negative exponent computes the positive power and then inverts it; 2^-3 gives
                // 8, then 0.125.
                powN((short)-p2);
                reciprocal();
            }
        } else {
            double a2 = stack[sp];
            stack[sp] = Math.pow(a2,p);
        }
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#powN(short)
     */
    public void powN(short s){
        // split out the common cases to reduce the
        // number of multiplications where they occur
        double t1 = stack[sp];
        // s is expected to be non-negative. Powers up to 8 are unrolled to use as few
        // multiplications as possible; case 0 gives 1 for every base.
        switch(s){
        case 0:
            t1=1;break;
        case 1:  break; // skip
        case 2:  t1=t1*t1;break;
        case 3:  t1=t1*t1*t1;break;
        case 4:  {
            double t2=t1*t1;  //  1
            t1=t2*t2;
        } break;
        case 5:  {
            double t2=t1*t1;  //  1
            t1 *= t2*t2;
        } break;
        case 6:  {
            double t2=t1*t1;  //  1  
            t1= t2*(t2*t2);
        } break;
        case 7: {
            double t2=t1*t1;  //  1
            t1 *= t2*(t2*t2);
        } break;
        case 8:     {
            double t2=t1*t1;   //  1
            double t3=t2*t2;  
            t1=t3*t3;
        } break;
        default:
            // exponentiation by squaring
            double di = t1;
            // Example s=10 (binary 1010): t1 starts at 1, and the loop squares di to x^2, x^4,
            // x^8, multiplying in x^2 and x^8 to give x^10.
            t1 = (s&1)!=0 ? t1 : 1; // start accumulator
            s = (short) (s>>>1);
            for(;s!=0; s>>>=1) {
                di=di*di; 
                if((s&1)!=0) {
                    t1 *= di;
                }
            }
            break;
        }
        // store result
        stack[sp]=t1;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#assign(int)
     */
    public void assign(int index){
        // The value stays on the stack, so an assignment also yields the assigned value.
        vars[index] = stack[sp];
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#and()
     */
    public void and(){
        double a2 = stack[sp--];
        // Any non-zero value counts as true, including NaN; logical results are always 1.0 or 0.0.
        if(stack[sp]!=0.0 && a2!=0.0) 
            stack[sp] = 1.0;
        else
            stack[sp] = 0.0;            
    }
    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#or()
     */
    public void or(){
        double a2 = stack[sp--];
        if(stack[sp]==0.0 && a2==0.0) 
            stack[sp] = 0.0;
        else
            stack[sp] = 1.0;    
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#not()
     */
    public void not(){
        if(stack[sp]==0.0) 
            stack[sp] = 1.0;
        else
            stack[sp] = 0.0;    
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#lt()
     */
    public void lt(){
        double a2 = stack[sp--];
        // A comparison with NaN yields 0.0 here and in gt, le, ge and eq; ne yields 1.0.
        if(stack[sp]<a2)
            stack[sp] = 1.0;
        else
            stack[sp] = 0.0;            
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#gt()
     */
    public void gt(){
        double a2 = stack[sp--];
        if(stack[sp]>a2)
            stack[sp] = 1.0;
        else
            stack[sp] = 0.0;            
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#le()
     */
    public void le(){
        double a2 = stack[sp--];
        if(stack[sp]<=a2)
            stack[sp] = 1.0;
        else
            stack[sp] = 0.0;            
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#ge()
     */
    public void ge(){
        double a2 = stack[sp--];
        if(stack[sp]>=a2)
            stack[sp] = 1.0;
        else
            stack[sp] = 0.0;            
    }
    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#eq()
     */
    public void eq(){
        double a2 = stack[sp--];
        if(stack[sp]==a2)
            stack[sp] = 1.0;
        else
            stack[sp] = 0.0;            
    }
    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#ne()
     */
    public void ne(){
        double a2 = stack[sp--];
        if(stack[sp]!=a2)
            stack[sp] = 1.0;
        else
            stack[sp] = 0.0;            
    }

    /** 
     * Make a deep copy of this store
     * 
     * @return a deep copy of this store
     */
    public ScalarStore duplicate() {
        ScalarStore rpe2 = new ScalarStore();
        rpe2.sp = sp;
        rpe2.stackMax = stackMax;

        // Arrays are cloned so evaluating in the copy does not change this store's stack,
        // variables or constants.
        rpe2.stack = stack.clone();
        rpe2.vars = vars.clone();
        rpe2.constVals = constVals.clone();

        return rpe2;
    }

    /**
     * Make a copy of this store whose variables are taken from another Jep instance.
     * @param j2 the Jep instance providing the variables
     * @return the copy
     */
    public ScalarStore duplicate(Jep j2) {

        ScalarStore rpe2 = new ScalarStore();
        rpe2.sp = sp;
        rpe2.stackMax = stackMax;

        // each new evaluator has its own variable map. 
        rpe2.jepVarIndex = new Variable[jepVarIndex.length];
        // Each variable is added to j2 by name and kept at the same index, so compiled variable
        // indices remain valid in the copy.
        for(Map.Entry<Variable, Integer> e: varRefs.entrySet()) {
            Variable ovar = e.getKey();
            Variable v2 = j2.addVariable(ovar.getName());
            Integer n = e.getValue();
            rpe2.varRefs.put(v2, n);
            rpe2.jepVarIndex[n] = v2;
        }

        rpe2.stack = stack.clone();
        rpe2.vars = vars.clone();
        rpe2.constVals = constVals.clone();

        return rpe2;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#addConstant(java.lang.Object)
     */
    public short addConstant(Object con) throws ParseException {

        if(con instanceof Double) {    
            double d = (Double)con;

            // search to see if constant already exists.
            for(short i=0; i<constVals.length; ++i) {
                // Constants are deduplicated with ==, so 0.0 and -0.0 share a slot while each NaN
                // adds a new one.
                if( d==constVals[i]) {
                    return i;
                }
            }

            // Expand array
            double[] nCon = new double[constVals.length+1];
            System.arraycopy(constVals, 0, nCon, 0, constVals.length);
            nCon[constVals.length]=d;
            constVals=nCon;
            return (short) (constVals.length-1);
        } else
            throw new ParseException("RpeEval: only constants of double type allowed");

    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#getConstant(int)
     */
    public Object getConstant(int index) {
        return constVals[index];
    }

    /**
     * Set the value of a variable.
     * @param index index of the variable
     * @param value the new value
     */
    public void setVarValue(int index, double value){
        vars[index] = value;
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#getVarValue(int)
     */
    public Double getVarValue(int index){
        return vars[index];
    }

    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#popN(int, java.util.Stack)
     */
    public void popN(int n, Stack<Object> toStack){
        // The n top values move to toStack in their original order; [a, b, c] with n=2 pushes b
        // then c.
        sp-=n;
        for(int i=1; i<=n; ++i) {
            toStack.push(stack[sp+i]);
        }        
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#getNConst()
     */
    public int getNConst() {
        return constVals.length;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#getNVars()
     */
    public int getNVars() {
        return vars.length;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#getVarArraySize()
     */
    protected int getVarArraySize() {
        return vars.length;
    }


    /* (non-Javadoc)
     * @see com.brarovel.extensions.fastreal.ObjStore#cleanUp()
     */
    public void cleanUp() {
        super.cleanUp();
        // After clean-up getNVars returns 0 until the variable array is expanded again.
        vars = new double[0];
    }

    /**
     * updates the RPE variables from the values in the corresponding JEP variables
     *
	 * @throws EvaluationException if a variable's value is not a number
     */
    public void updateFromJepVariables() throws EvaluationException {
        int n = jepVarIndex.length;
        for(int i=0; i<n; ++i) {
            Variable v = jepVarIndex[i];
            // Null entries are indices with no Jep variable and are skipped.
            if(v!=null) {
            	Object ob = v.getValue();
            	if(ob instanceof Number) {
            		setVarValue(i, ((Number)ob).doubleValue());
            	} else {
            		// Variables before index i have already been updated when this is thrown.
            		throw new EvaluationException("Can't set value of variable no " +i + " ");
            	}
            }
        }
    }



}
