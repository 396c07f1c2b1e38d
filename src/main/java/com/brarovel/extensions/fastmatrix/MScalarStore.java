package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The double implementation of the storage class
 */
final class MScalarStore extends MObjStore {

  private static final long serialVersionUID = 330L;
  /** This is the basic stack */
  private double[] stack;
  /** The values of the variables */
  double[] vars;
  /** The values of the constants */
  private double[] cnst;
  
  MScalarStore(MrpEval mRpEval) {
    super(mRpEval);
    // The arrays start empty; alloc then sizes the stack from stackMax, which gives length 1 when
    // stackMax is 0.
    stack = new double[0];
    vars = new double[0];
    cnst = new double[0];
    alloc();
  }

  private MScalarStore(int sm, int hm, double[] stk, double[] v, double[] consts, ArrayList<Variable> jvars) {
    super(sm,hm,jvars);
    // The arrays are used as given; duplicate passes clones.
    this.stack = stk;
    this.vars = v;
    this.cnst = consts;
  }

  @Override
  void decStack() throws ParseException {
    // sp may reach -1 here, one below the base class. Because pushes pre-increment, the next push
    // then writes stack[0].
    sp--;
    if (sp < -1)
      throw new ParseException("RPEval: stack error");
  }

  /** Allocate the stack */
  @Override
  void alloc() {
    // One slot beyond stackMax, because pushes pre-increment from sp = 0. For example stackMax 3
    // gives length 4, and indices 1..3 are used after rewind.
    stack = new double[stackMax + 1];
  }
 
  
  /**
   * Add an additional variable to the list of variables.
   * The list is expanded by creating a new array and copying in the old values.
   * @param dims dimensions of the variable, not used for scalars
   * @return the position in the list at which it is added
   */
  @Override
  int expandVarArray(Dimensions dims) {
    // The array grows by one per call and every value is copied. For example, 2 variables give
    // length 3 and the call returns 2.
    double[] newvars = new double[vars.length+1];
    System.arraycopy( vars,0,newvars,0,vars.length );
    vars = newvars;
    return vars.length-1;
  }
  
  
  /**
   * Delete all the variables constants etc.
   */
  @Override
  void cleanUp() {
    jepVarIndex.clear();
    vars = new double[0];
    cnst = new double[0];
    
    stackMax=0;
    heapMax=0;
    // With the stack null, alloc must run before the next push or before duplicate.
    stack = null;
  }

  /**
   * Modify the dimension of the given fastVariable
   * @param index the index of the variable to modify
   * @param dims the new dimensions
   */
  @Override
  void modifyVarDim(int index, Dimensions dims) {}
  
  
  /**
   * Copy values of MFastVariables to JepVariables
   */
  @Override
  void updateToJepVariables() {
    int len = jepVarIndex.size();
    for(int i=0;i<len;++i)
    {
      Variable jepVar = jepVarIndex.get(i);
      // removed variables are kept as null entries
      if(jepVar==null) continue;
      Object jepVal=jepVar.getValue();
      double rpeVal=vars[i];
      
      // Values that are not a Number, including null, are always overwritten. Since NaN != NaN, a
      // NaN variable is rewritten every time.
      if( jepVal instanceof Number) {
        if(((Number) jepVal).doubleValue()!=rpeVal) {
          jepVar.setValue(rpeVal);
        }
      } else {
        jepVar.setValue(rpeVal);
      }
    }
  }

  /**
   * Copy the value in an JepVariable to the corresponding MFastVariable
   * @param i position in the list of JepVariables
   * @param var the jepVariable
   * @throws EvaluationException if the value is not a number
   */
  @Override
  void copyFromJepVar(int i, Variable var) throws EvaluationException {
    // An invalid value leaves vars[i] unchanged.
    if(var.hasValidValue()) {
      Object oval = var.getValue();
      if(oval instanceof Number) {
        vars[i]=((Number) oval).doubleValue();
      } else {
        throw new EvaluationException("Variable value cannot be converted to a double "+oval);
      }
    }
  }
  
  void pushDouble(double r) {
    // Pre-increment: the top of the stack is always stack[sp].
    stack[++sp] = r;
  }

  double popDouble() {
    return stack[sp--];
  }

  @Override
  void pushVariable(int i) {
    stack[++sp] = vars[i];
  }

  @Override
  void pushConstant(int i) {
    stack[++sp] = cnst[i];
  }

  void add() {
    // Binary ops pop the right operand and overwrite the left in place, a net drop of one.
    double r = stack[sp--];
    stack[sp] += r;
  }

  void sub() {
    double r = stack[sp--];
    stack[sp] -= r;
  }

  void neg() {
    double r = stack[sp];
    stack[sp] = -r;
  }

  void reciprocal() {
    double r = stack[sp];
    stack[sp] = 1.0/r;
  }
  
  void mulS() {
    double r = stack[sp--];
    stack[sp] *= r;
  }

  void divS() {
    double r = stack[sp--];
    stack[sp] /= r;
  }

  void mod() {
    double r = stack[sp--];
    stack[sp] %= r;
  }

  void pow() {
    double r = stack[sp--];
    // Equal only when r is integral and within short range. For example 2.0 uses powN(2), -3.0
    // cubes then takes the reciprocal, and 2.5, 40000.0 or -32768.0 use Math.pow.
    short s = (short) r;
    
    if(r==s && s!=Short.MIN_VALUE) {
      if(r>=0) {
        powN(s);
      } else {
        powN((short)-s);
        reciprocal();
      }
    } else {
      double l = stack[sp];
      stack[sp] = Math.pow(l, r);
    }
  }



  /**
   * Raises the top of the stack to a non-negative integer power
   * @param n the power
   */
  void powN(short n) {
    double r = stack[sp];
    switch(n) {
      // may need to be updated if more special cases added
      case 0: 
        // x^0 gives 1.0 for every x, including 0 and NaN.
        r=1.0;
        break;
      case 1:
        break;
      case 2:
        r*=r;
        break;
      case 3:
        r*=r*r;
        break;
      case 4: {
          double sq = r*r;
          r=sq*sq;
        }
        break;
      case 5: {
          double sq = r*r;
          r*=sq*sq;
        }
        
        break;
      case 6: {
          double sq = r*r;
          double qu = sq*sq;
          r = sq*qu;
        }
        break;
      case 7: {
          double sq = r*r;
          double qu = sq*sq;
          r*=sq*qu;
        }
        break;
      case 8: {
          double sq = r*r;
          double qu = sq*sq;
          r=qu*qu;
        }
        break;
      default: {
        // exponentiation by squaring
        short bitMask = n;
        double evenPower = r;
        double result;
        if ((bitMask & 0x1) != 0) {
          result = r;
        } else {
          result = 1.0;
        }

        bitMask >>>= 1;
        while (bitMask != 0) {
          evenPower *= evenPower;
          if ((bitMask & 0x1) != 0) {
            result *= evenPower;
          }
          bitMask >>>= 1;
        }    
        r = result;
      }
    }
    stack[sp]=r;
  }

  /**
   * Copy the top of the stack to vars[i].
   * @param i position of jepVariable in list of Variables
   */
  @Override
  void assign(int i) {
    // The value stays on the stack after assignment.
    vars[i] = stack[sp];
  }

  void and() {
    double r = stack[sp--];
    double l = stack[sp];
    // Logical ops yield 1 or 0, and NaN counts as nonzero. With a NaN operand, lt, gt, le, ge and
    // eq give 0 and ne gives 1.
    if (l!=0 && r!=0) stack[sp]=1;
    else stack[sp]=0;
  }

  void or() {
    double r = stack[sp--];
    double l = stack[sp];
    if (l==0 && r==0) stack[sp]=0;
    else stack[sp]=1;
  }

  void not() {
    double r = stack[sp];
    if (r==0) stack[sp]=1;
    else stack[sp]=0;
  }

  void lt() {
    double r = stack[sp--];
    double l = stack[sp];
    if (l < r) stack[sp]=1;
    else stack[sp]=0;
  }

  void gt() {
    double r = stack[sp--];
    double l = stack[sp];
    if (l > r) stack[sp]=1;
    else stack[sp]=0;
  }

  void le() {
    double r = stack[sp--];
    double l = stack[sp];
    if (l <= r) stack[sp]=1;
    else stack[sp]=0;
  }


  void ge() {
    double r = stack[sp--];
    double l = stack[sp];
    if (l >= r) stack[sp]=1;
    else stack[sp]=0;
  }
  
  @Override
  void eq() {
    double r = stack[sp--];
    double l = stack[sp];
    if (l == r) stack[sp]=1;
    else stack[sp]=0;
  }
  
  @Override
  void ne() {
    double r = stack[sp--];
    double l = stack[sp];
    if (l != r) stack[sp]=1;
    else stack[sp]=0;
  }


  /**
   * Add a constant to the cannst array
   * The position of the constant is returned.
   * If the constant is already in the table then no additional element added
   * @param val the value of the constant
   * @return the position of the element in the table.
   */
  short addConstant(double val) {
    // First scan existing array
    // to see if the value already exists
    for(short i=0;i<cnst.length;++i) {
      // Matching uses ==, so every NaN gets its own new slot, while -0.0 and 0.0 share one.
      if(val==cnst[i]) return i;
    }
    
    double[] newConst = new double[cnst.length+1];
    System.arraycopy( cnst,0,newConst,0,cnst.length );
    newConst[cnst.length]=val;
    cnst = newConst;
    return (short) (cnst.length-1);
  }

  /**
   * @param ref index of the constant
   * @return the value of the ref^th constant
   */
  double getConstant(int ref) {
    return cnst[ref];
  }
  
  

  /**
   * Set the value of a variable
   * 
   * @param ref index of the variable
   * @param val the new value
   */
  void setVarValue(int ref, double val) {
    vars[ref] = val;
  }

  @Override
  void removeVarAt(int pos) {
    // The removed slot becomes NaN, and its jepVarIndex entry is null.
    vars[pos]=Double.NaN;
  }


  /**
   * @param ref index of the variable
   * @return the object representing the value of ref^Th variable
   */
  @Override
  MrpRes getVarValue(int ref) {
    // Creates a new ScalarObj on each call.
    return new ScalarObj(vars[ref]);
  }

  /**
   * @return number of constant objects in this MScalarStore
   */
  int getNConst() {
    return cnst.length;
  }

  /**
   * @return number of variables in this MScalarStore
   */
  @Override
  int getNVars() {
    return vars.length;
  }
  
  //display methods >>>>>>>>>>>>>>>>>>
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder( super.toString() );
    
    sb.append("Constants").append(ls);
    int len = getNConst();
    for (int i = 0; i < len; ++i) {
      sb.append(i);
      sb.append('\t');
      sb.append( getConstant((short) i) );
      sb.append(ls);
    }
    
    return sb.toString();
  }

  /**
   * @param n number to pop
   * @param pfmcStack to push onto
   */
  void popN(int n, Stack<Object> pfmcStack) {
    // values are pushed in stack order, from sp+1 to sp+n after the pointer is lowered
    sp-=n;
    // Example: sp=5, n=2 lowers sp to 3, then pushes stack[4] and then stack[5].
    for(int i=1;i<=n;++i) {
      pfmcStack.push( stack[sp+i] );
    }
  }

  @Override
  public String getDescription() {
    return "Scalar";
  }

  MScalarStore duplicate(Jep newjep) {
    // If no new jep is passed
    // duplicate the list of Jep Variables
    // But do not set values
    ArrayList<Variable> jvars;
    if(newjep==null) {
      // Without a Jep the duplicate's variable list is all null, so no Jep variables are attached.
      jvars = duplicateJepVars();
    } else {
      jvars = duplicateJepVars(newjep);
    }
    // Arrays are cloned so the copy evaluates independently; stack must be non-null, so this
    // cannot follow cleanUp unless alloc runs first.
    MScalarStore res=new MScalarStore(stackMax,heapMax,stack.clone(),vars.clone(),cnst.clone(),jvars);
    return res;
  }

  

}
