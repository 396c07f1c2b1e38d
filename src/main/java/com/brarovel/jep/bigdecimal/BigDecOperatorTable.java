package com.brarovel.jep.bigdecimal;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.bigdecimal.functions.BigDecAdd;
import com.brarovel.jep.bigdecimal.functions.BigDecDiv;
import com.brarovel.jep.bigdecimal.functions.BigDecMod;
import com.brarovel.jep.bigdecimal.functions.BigDecMul;
import com.brarovel.jep.bigdecimal.functions.BigDecNegate;
import com.brarovel.jep.bigdecimal.functions.BigDecPow;
import com.brarovel.jep.bigdecimal.functions.BigDecRelational;
import com.brarovel.jep.bigdecimal.functions.BigDecSub;
import com.brarovel.jep.functions.LazyLogical;
import com.brarovel.jep.functions.Not;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.math.MathContext;

/**
 * Operator table for Big Decimals.
 */
public class BigDecOperatorTable extends StandardOperatorTable2{
    
  private static final long serialVersionUID = 300L;

  MathContext mc;
  
  BigDecAdd BD_ADD;
  BigDecSub BD_SUB;
  BigDecNegate BD_NEG;
  BigDecMul BD_MUL;
  BigDecDiv BD_DIV;
  BigDecMod BD_MOD;
  BigDecPow BD_POW;
  
  /**
   * Constructor setting the MathContext.
   * @param mc MathContext
   */
  public BigDecOperatorTable(MathContext mc) {
    super();
    // mc must be assigned before setBDPfmcs, because the BD_ objects are built from it.
    this.mc = mc;
    setBDPfmcs();
    // setMathContext dereferences every BD_ field, so it must run after setBDPfmcs has created
    // them.
    setMathContext(mc);
  }
  
  /**
   * Copy constructor.
   * @param oldTable OperatorTable2 to copy from
   * @param mc MathContext to set
   */
  public BigDecOperatorTable(OperatorTable2 oldTable, MathContext mc)
  {
    super(oldTable);
    this.mc = mc;
    setBDPfmcs();
    setMathContext(mc);
  }
  
  /**
   * Constructor allowing a choice of the StringAllowed flag.
   * @param mc  MathContext
   * @param strAllowed true if strings are allowed
   */
  public BigDecOperatorTable(MathContext mc, boolean strAllowed) {
    this(mc);
    setAllowStrings(strAllowed);
  }
  
 
  /**
   * Constructor used when copying.
   * @param mc MathContext to set
   * @param tbl map of operators
   */
  protected BigDecOperatorTable(MathContext mc, java.util.Map<EmptyOperatorTable.OperatorKey, Operator> tbl)
  {
    super(tbl);
    // Operators are taken from tbl as they are, and setBDPfmcs is not run here.
    this.mc = mc;
    BD_ADD = pfmcOf(OperatorTable2.BasicOperators.ADD, BigDecAdd.class);
    BD_SUB = pfmcOf(OperatorTable2.BasicOperators.SUB, BigDecSub.class);
    BD_NEG = pfmcOf(OperatorTable2.BasicOperators.NEG, BigDecNegate.class);
    BD_MUL = pfmcOf(OperatorTable2.BasicOperators.MUL, BigDecMul.class);
    BD_DIV = pfmcOf(OperatorTable2.BasicOperators.DIV, BigDecDiv.class);
    BD_MOD = pfmcOf(OperatorTable2.BasicOperators.MOD, BigDecMod.class);
    BD_POW = pfmcOf(OperatorTable2.BasicOperators.POW, BigDecPow.class);
  }

  private <T> T pfmcOf(OperatorTable2.BasicOperators key, Class<T> cls) {
    Operator op = getOperator(key);
    Object p = op == null ? null : op.getPFMC();
    return cls.isInstance(p) ? cls.cast(p) : null;
  }
  
  /**
   * Basic pfmcs not set as should be using Big Decimal ones.
   * BigDecimals version will be set later
   */
  protected void setBasicPfmcs() {
  }

  /**
   * Sets the PFMCs to Big Decimal versions.
   */
  protected void setBDPfmcs() {
    BD_ADD = new BigDecAdd(mc);
    BD_SUB = new BigDecSub(mc);
    BD_NEG = new BigDecNegate(mc);
    BD_MUL = new BigDecMul(mc);
    BD_DIV = new BigDecDiv(mc);
    BD_MOD = new BigDecMod(mc);
    BD_POW = new BigDecPow(mc);
    
    // Each comparison gets its own BigDecRelational, which is why setAllowStrings has to set the
    // flag on each one separately.
    getOperator(OperatorTable2.BasicOperators.GT).setPFMC(new BigDecRelational(1));
    getOperator(OperatorTable2.BasicOperators.LT).setPFMC(new BigDecRelational(0));
    getOperator(OperatorTable2.BasicOperators.EQ).setPFMC(new BigDecRelational(5));
    getOperator(OperatorTable2.BasicOperators.LE).setPFMC(new BigDecRelational(2));
    getOperator(OperatorTable2.BasicOperators.GE).setPFMC(new BigDecRelational(3));
    getOperator(OperatorTable2.BasicOperators.NE).setPFMC(new BigDecRelational(4));

    // The logical operators are replaced as well, so every basic operator in this table gets a
    // PFMC created here.
    getOperator(OperatorTable2.BasicOperators.AND).setPFMC(new LazyLogical(LazyLogical.AND));
    getOperator(OperatorTable2.BasicOperators.OR).setPFMC(new LazyLogical(LazyLogical.OR));
    getOperator(OperatorTable2.BasicOperators.NOT).setPFMC(new Not());


    // The operators hold the same objects as the BD_ fields, so setMathContext, working through
    // the fields, reaches the live operators.
    getOperator(OperatorTable2.BasicOperators.ADD).setPFMC(BD_ADD);
    getOperator(OperatorTable2.BasicOperators.SUB).setPFMC(BD_SUB);
    getOperator(OperatorTable2.BasicOperators.NEG).setPFMC(BD_NEG);
    getOperator(OperatorTable2.BasicOperators.MUL).setPFMC(BD_MUL);
    getOperator(OperatorTable2.BasicOperators.DIV).setPFMC(BD_DIV);
    getOperator(OperatorTable2.BasicOperators.MOD).setPFMC(BD_MOD);
    getOperator(OperatorTable2.BasicOperators.POW).setPFMC(BD_POW);
  }

  /**
   * Gets the MathContext.
   * @return Math Context
   */
  public MathContext getMathContext() {
    return mc;
  }

  /**
   * Sets the MathContext.
   * @param mc Math Context
   */
  public void setMathContext(MathContext mc) {
    this.mc = mc;
    // NEG is included as well. The relational and logical PFMCs take no MathContext.
    BD_ADD.setMathContext(mc);
    BD_SUB.setMathContext(mc);
    BD_MUL.setMathContext(mc);
    BD_DIV.setMathContext(mc);
    BD_MOD.setMathContext(mc);
    BD_POW.setMathContext(mc);
    BD_NEG.setMathContext(mc);
  }
  
  /**
   * Sets whether strings are allowed in the relational
   * operators and in addition.
   * @param strAllowed true if allowed
   */
  public void setAllowStrings(boolean strAllowed)
  {
    // Operators which support strings
    ((BigDecRelational)getOperator(OperatorTable2.BasicOperators.EQ).getPFMC()).setAllowStrings(strAllowed);
    ((BigDecRelational)getOperator(OperatorTable2.BasicOperators.NE).getPFMC()).setAllowStrings(strAllowed);

    ((BigDecRelational)getOperator(OperatorTable2.BasicOperators.LE).getPFMC()).setAllowStrings(strAllowed);
    ((BigDecRelational)getOperator(OperatorTable2.BasicOperators.LT).getPFMC()).setAllowStrings(strAllowed);
    ((BigDecRelational)getOperator(OperatorTable2.BasicOperators.GE).getPFMC()).setAllowStrings(strAllowed);
    ((BigDecRelational)getOperator(OperatorTable2.BasicOperators.GT).getPFMC()).setAllowStrings(strAllowed);
   
    // Among the arithmetic operators, only addition is told about strings. The casts above require
    // the relational PFMCs to still be BigDecRelational.
    BD_ADD.setAllowStrings(strAllowed);
    
  }
  
  /**
   * Copy method overridden to return class of correct type.
   */
  public OperatorTableI shallowCopy() {
    java.util.Map<EmptyOperatorTable.OperatorKey,Operator> map = threadSafeMapCopy();
    // The copy keeps this table's MathContext and type, but it is built through the map
    // constructor above.
    return new BigDecOperatorTable(mc,map);
  }
  
}
