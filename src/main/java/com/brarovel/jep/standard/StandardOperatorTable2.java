/*
 * Attaches the standard evaluators (PFMCs) to operators that the OperatorTable2 parent already
 * defines, looking each one up by a key from BasicOperators, SpecialOperators or PsudoOperators.
 * Both public constructors run the same three setters in order: basic, special, then pseudo. The
 * protected map constructor skips them and is used by shallowCopy. Subclasses can override any
 * setter to change one group.
 */
package com.brarovel.jep.standard;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.Assign;
import com.brarovel.jep.functions.Comparative;
import com.brarovel.jep.functions.Cross;
import com.brarovel.jep.functions.Divide;
import com.brarovel.jep.functions.Dot;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.functions.Identity;
import com.brarovel.jep.functions.LazyLogical;
import com.brarovel.jep.functions.List;
import com.brarovel.jep.functions.Modulus;
import com.brarovel.jep.functions.Multiply;
import com.brarovel.jep.functions.Not;
import com.brarovel.jep.functions.Power;
import com.brarovel.jep.functions.Subtract;
import com.brarovel.jep.functions.UMinus;

import java.util.Map;

/**
 * Operator table which sets the standard PFMCs on the operators
 * of an OperatorTable2.
 */
public class StandardOperatorTable2 extends OperatorTable2 {
  private static final long serialVersionUID = 300L;

  /**
   * Builds an operator table containing all the standard operators.
   */
  public StandardOperatorTable2() {
    setBasicPfmcs();
    setSpecialPfmcs();
    setPsudoPfmcs();
  }

  /**
   * Adds the standard operators to an existing operator table.
   * 
   * @param oldTable The old table
   */
  public StandardOperatorTable2(OperatorTable2 oldTable) {
    // After the parent constructor has taken oldTable, the same three setters run, so the standard
    // PFMCs replace any evaluator already set for these keys.
    super(oldTable);
    setBasicPfmcs();
    setSpecialPfmcs();
    setPsudoPfmcs();
  }

  /**
   * Used to implement the shallowClone methods
   * 
   * @param ops map from opkeys to operators
   */
  protected StandardOperatorTable2(Map<EmptyOperatorTable.OperatorKey,Operator> ops) {
    super(ops);
  }

  /**
   * Each key must resolve to an operator, because getOperator's result is dereferenced directly; a
   * missing one gives a NullPointerException.
   */
  protected void setBasicPfmcs() {
    getOperator(BasicOperators.ADD).setPFMC(new Add());
    getOperator(BasicOperators.SUB).setPFMC(new Subtract());
    getOperator(BasicOperators.NEG).setPFMC(new UMinus());
    getOperator(BasicOperators.MUL).setPFMC(new Multiply());
    getOperator(BasicOperators.DIV).setPFMC(new Divide());
    getOperator(BasicOperators.MOD).setPFMC(new Modulus());
    getOperator(BasicOperators.POW).setPFMC(new Power());
    // The Comparative arguments pair with the same symbols as in StandardOperatorTable, for
    // example 1 for greater-than and 5 for equality.
    getOperator(BasicOperators.GT).setPFMC(new Comparative(1));
    getOperator(BasicOperators.LT).setPFMC(new Comparative(0));
    getOperator(BasicOperators.EQ).setPFMC(new Comparative(5));
    getOperator(BasicOperators.LE).setPFMC(new Comparative(2));
    getOperator(BasicOperators.GE).setPFMC(new Comparative(3));
    getOperator(BasicOperators.NE).setPFMC(new Comparative(4));
    getOperator(BasicOperators.AND).setPFMC(new LazyLogical(LazyLogical.AND));
    getOperator(BasicOperators.OR).setPFMC(new LazyLogical(LazyLogical.OR));
    getOperator(BasicOperators.NOT).setPFMC(new Not());

  }
  /**
   * These operators use evaluators of their own rather than arithmetic ones.
   */
  protected void setSpecialPfmcs() {
    getOperator(SpecialOperators.ASSIGN).setPFMC(new Assign());
    getOperator(SpecialOperators.DOT).setPFMC(new Dot());
    getOperator(SpecialOperators.CROSS).setPFMC(new Cross());
    getOperator(SpecialOperators.LIST).setPFMC(new List());
    getOperator(SpecialOperators.ELEMENT).setPFMC(new Ele());
  }

  protected void setPsudoPfmcs() {
    // Unary plus gets Identity here, unlike the Add evaluator that StandardOperatorTable uses for
    // its UPlus.
    getOperator(PsudoOperators.UPLUS).setPFMC(new Identity());
  }



  @Override
  public OperatorTableI shallowCopy() {
    // The copy is built through the protected constructor, so the PFMC setters do not run again on
    // it.
    Map<EmptyOperatorTable.OperatorKey,Operator> map = threadSafeMapCopy();
    return new StandardOperatorTable2(map);
  }

}
