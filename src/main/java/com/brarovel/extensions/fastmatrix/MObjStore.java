package com.brarovel.extensions.fastmatrix;

import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The data storage in Jep is replaced by an instance of MObjStore.
 * This contains stacks for Variables, Constants and Stack objects.
 * Specialisation of this class allow these stacks to contain objects
 * of differing types.
 * Each instance is specific to a set of FastVariables and Constants requiring
 * and evaluation stack of the specified depth.
 * 
 */
abstract class MObjStore implements Serializable {

  private static final long serialVersionUID = 330L;
  
  // Static variables.
  /** string to contain the line separator for the current OS*/
  protected static final String ls;
  static {
    // Read once when the class loads and used for every line break in toString.
    ls = System.getProperty("line.separator");
  }
  
  // Variable objects
  /** A list of JepVariables Objects corresponding to MFastVariables */
  List<Variable> jepVarIndex;

  // Private variables
  /** This contains the current position of the stack pointer.*/
  int sp = 0; // stack pointer, or depth
  /** This is the maximum allocated stackpointer possition */
  int stackMax = 0; // max allocated stack depth
  /** points to a position in the heap*/
  protected int hp; 
  /** all available positions in the heap*/
  int heapMax = 0; // max allocated heap depth
  
  /** Reference to MrpEval, need to access convertResult*/
  MrpEval mrpe;
  
  /**
   * Storage of scalars in arrays
   */
  protected MScalarStore scalarStore;

  /**
   * @param mRpEval the evaluator this store belongs to
   */
  MObjStore(MrpEval mRpEval) {
    super();
    this.jepVarIndex = new ArrayList<>();
    this.mrpe = mRpEval;
    // Reads the evaluator's scalarStore field once; later changes to that field are not seen by
    // this store.
    this.scalarStore = this.mrpe.scalarStore;
  }

  MObjStore(int sm, int hm, ArrayList<Variable> jvars) {
    // Used when duplicating; the given list is held directly, not copied.
    super();
    stackMax = sm;
    heapMax = hm;
    jepVarIndex = jvars;
  }

  /** Increments stack pointer */
  final void incStack() {
    // stackMax is a high-water mark that alloc uses to size the stack, so pushes counted before
    // alloc set the capacity.
    sp++;
    if (sp > stackMax)
      stackMax = sp;
  }

  /** Decrements stack pointer 
   * @throws ParseException if the stack pointer drops below its start position */
  void decStack() throws ParseException {
    // sp is decremented before the check, so it is left at -1 when the exception is thrown.
    sp--;
    if (sp < 0)
      throw new ParseException("RPEval: stack error");
  }

  /** Increments heap pointer */
  void incHeap() {
    hp++;
    if (hp > heapMax)
      heapMax = hp;
  }

  /** Reset the stack and heap pointers to start positions */
  void rewind() {
    // Only the pointers are reset; values, stackMax and heapMax are kept.
    sp = 0;
    hp = 0;
  }

  /**
   * Allocates the stacks for the current maximum stack depth
   */
  abstract void alloc();

  // memory manipulations ==================================================

  

  /**
   * Add a variable to the list of variables.
   * If a variable with that JepVariable already exists then it is not added,
   * but the dimensions checked and modified if necessary.
   * The variable value is set if hasValidValue()
   * @param uVar the variable to add
   * @param dims the dimension of the variable
   * @return the position in the list of variables of the added varible
   * @throws ParseException if dimensions are not consistent
   */
  final int addVar(Variable uVar, Dimensions dims) throws ParseException {
    // Lookup uses Variable.equals, so adding the same variable again returns its existing index
    // instead of a new slot.
    int index = jepVarIndex.indexOf(uVar);
    if (index == -1) {
      // there is no variable
      // Add new variable
      index = expandVarArray(dims);
      // expandVarArray must return jepVarIndex.size() for both lists to stay aligned; List.add
      // throws if the index is beyond the size.
      jepVarIndex.add(index, uVar);
      // A value is copied only when it is valid and non-null; otherwise the new slot keeps its
      // default.
      if (uVar.hasValidValue() && uVar.getValue()!=null) {
        try {
          copyFromJepVar(index, uVar);
        } catch (EvaluationException e) {
          // EvaluationException is rewrapped because this method declares only ParseException.
          throw new ParseException(e);
        }
      }
    } else {
      // check dimensions are the same
      MrpRes var = getVarValue(index);
      // An existing variable with equal dimensions is left untouched. When dimensions differ,
      // copying a value takes precedence over modifyVarDim.
      if (!var.getDimensions().equals(dims)) {
        if(uVar.hasValidValue() && uVar.getValue()!=null) {
          // if value set then copy it on to
          // change dimension of variable
          try {
            copyFromJepVar(index,uVar);
          } catch (EvaluationException e) {
            throw new ParseException(e);
          }            
        } else {
          // if no value then just change dimensions
          modifyVarDim(index,dims);
        }
      }
    }
    return index;
  }

  /**
   * Modify the dimension of the given fastVariable
   * @param index the index of the variable to modify
   * @param dims the new dimensions
   */
  abstract void modifyVarDim(int index, Dimensions dims); 

  
  /**
   * Remove all references to the given jepVariable.
   * The object is only removed during cleanup
   * @param var variable to remove
   */
  void removeVariable(Variable var) {
    int pos = jepVarIndex.indexOf(var);
    // The slot is nulled rather than removed so later indices do not shift. If var is absent, pos
    // is -1 and set throws IndexOutOfBoundsException.
    jepVarIndex.set(pos,null);
    removeVarAt(pos);
  }
  
  /**
   * Clears the value of the variable
   * @param pos position of the variable to remove
   */
  abstract void removeVarAt(int pos);
  
  /**
   * Copy values of MFastVariables to JepVariables
   * @throws EvaluationException if something goes wrong in copying the values
   */
  void updateToJepVariables() throws EvaluationException {
    int len = jepVarIndex.size();
    for(int i=0;i<len;++i)
    {
      Variable jepVar = jepVarIndex.get(i);
      if(jepVar!=null) {
        Object jepVal = jepVar.getValue();
        MrpRes rpeVal = getVarValue(i);
        // The conversion and setValue run only when MrpRes.equals reports a difference from the
        // Jep value.
        if(!rpeVal.equals(jepVal)) {
          // if the jep variable value has changed convert MRpRes to object
          Object newVal = mrpe.convertResult(rpeVal);
          // and set the jep variable value
          jepVar.setValue(newVal);
        }
      }
    }
  }

  /**
   * Update the variables based on the value of JepVariables
   * @throws EvaluationException if a variable has no dimension set or its value cannot be copied
   */
  void updateFromJepVariables() throws EvaluationException {
    // Update local variables
    int len = jepVarIndex.size();
    for(int i=0;i<len;++i)
    {
      Variable jepVar = jepVarIndex.get(i);
      if(jepVar!=null) {
        Object jepVal = jepVar.getValue();
        MrpRes rpeVal = getVarValue(i);
        
        // check that dimensions are the same
        Dimensions jepDim = (Dimensions) jepVar.getHook( DimensionVisitor.DIM_KEY );
        // Every listed variable must carry a DIM_KEY hook; one without it stops the whole update.
        if(jepDim==null) {
          throw new EvaluationException("Variable "+jepVar+" has no dimension set");
        }
        Dimensions rpeDim = rpeVal.getDimensions();
        if(!jepDim.equals(rpeDim)) {
          // On a dimension mismatch the entry is nulled, so this and later update loops skip that
          // variable from now on.
          System.out.println("Jep variable ("+jepVar+") dim "+jepDim+" different dimensions to MRp variable "+rpeDim);
          jepVarIndex.set(i,null);
        } else {
        
          if(!rpeVal.equals(jepVal)) {
            // if the jep variable value has changed - Copy it over
            copyFromJepVar(i,jepVar);
          }
        }
      }
    }
  }



  /**
   * Copy the value in an JepVariable to the corresponding MFastVariable
   * @param i position in the list of JepVariables
   * @param var the jepVariable
   * @throws EvaluationException if the value cannot be copied
   */
  abstract void copyFromJepVar(int i, Variable var) throws EvaluationException;
  
  /**
   * Add an extra element to the arrays storing the variables
   */
  abstract int expandVarArray(Dimensions dims);

  /**
   * @param ref index of the variable
   * @return the JepVariable corresponding to the given ld ref     
   */
  final Variable getJepVariable(int ref) {
    return jepVarIndex.get(ref);
  }

  /**
   * @param ref index of the variable
   * @return the value of the ref^th variable
   */
  abstract MrpRes getVarValue(int ref);
   
  /**
   * @return the number of variables
   */
  abstract int getNVars();

  /**
   * Deletes all stored variables and constants
   */
  abstract void cleanUp();

  // stack operations >>>>>>>>>>>>>>>>>>>>

  /**
   * Push the contents of an MFastVariable onto the stack
   * @param i index
   */
  abstract void pushVariable(int i); 
  
  /**
   * Push a constant onto the stack
   * @param i index
   */
  abstract void pushConstant(int i); 
  
  abstract void eq();
  abstract void ne();

  abstract void assign(int i);

  /**
   * @return a short descriptor of the implementation
   */
  public abstract String getDescription();
  
  //display methods >>>>>>>>>>>>>>>>>>
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Store ").append( getDescription() );
    
    sb.append("Stack size ").append(stackMax);
    sb.append(" Heep size ").append(heapMax);
    
    int len = getNVars();
    if (len > 0)
      sb.append(ls).append("Variables");
    else 
      sb.append("\t no variables");
    sb.append(ls);
    for (int i = 0; i < len; ++i) {
      sb.append(i);
      sb.append('\t');
      Variable jepVariable = getJepVariable(i);
      if(jepVariable!=null)
        sb.append( jepVariable.getName() );
      else
        sb.append( "null" );
      sb.append('\t');
      sb.append( getVarValue(i) );
      sb.append(ls);
    }
    
    return sb.toString();
  }


  /**
   * Duplicate all the Jep Varibles but do not duplicate the references to fast variables
   * @param newJep the Jep to use
   * @return list of the new variables
   */
  ArrayList<Variable> duplicateJepVars(Jep newJep) {
    ArrayList<Variable> res=new ArrayList<>(jepVarIndex.size());
    for(Variable oldvar:jepVarIndex) {
      // removed variables are kept as null entries
      Variable newvar = oldvar == null ? null : newJep.addVariable(oldvar.getName());
      res.add(newvar);
    }
    return res;
  }

  /**
   * Duplicate all the Jep Varibles but do not duplicate the references to fast variables
   * and do not copy values
   * @return list of null entries, one per variable
   */
  ArrayList<Variable> duplicateJepVars() {
    ArrayList<Variable> res=new ArrayList<>(jepVarIndex.size());
    // One null per entry keeps the list the same length as the variable arrays.
    jepVarIndex.forEach(var -> res.add(null));
    return res;
  }

}
