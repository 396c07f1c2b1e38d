package com.brarovel.jep.bigdecimal;

import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.bigdecimal.functions.BigDecAbs;
import com.brarovel.jep.bigdecimal.functions.BigDecAdd;
import com.brarovel.jep.bigdecimal.functions.BigDecDiv;
import com.brarovel.jep.bigdecimal.functions.BigDecRound;
import com.brarovel.jep.bigdecimal.functions.BigDecRoundSigFig;
import com.brarovel.jep.bigdecimal.functions.BigDecSignum;
import com.brarovel.jep.bigdecimal.functions.BigDecTieBreakComparative;
import com.brarovel.jep.functions.Average;
import com.brarovel.jep.functions.If;
import com.brarovel.jep.functions.MinMax;

import java.math.MathContext;
import java.math.RoundingMode;

/**
 * Function table for big decimals.
 */
public class BigDecFunctionTable extends FunctionTable{

  
  private static final long serialVersionUID = 300L;
  
  /**
   * mc reaches only the avg functions, and only when they are built in the constructor. Changing
   * it later does not update those already-created instances.
   */
  MathContext mc;

  /**
   * Initialise the table with the Big Decimal functions.
   * @param mc MathContext to use when calculating
   */
  public BigDecFunctionTable(MathContext mc) {
    super();
    this.mc = mc;
    
    addFunction("if", new If()); //$NON-NLS-1$
    addFunction("abs", new BigDecAbs()); //$NON-NLS-1$
    addFunction("signum", new BigDecSignum()); //$NON-NLS-1$

    // min and max of any number of inputs
    addFunction("min", new MinMax(new BigDecTieBreakComparative(0))); //$NON-NLS-1$
    addFunction("max", new MinMax(new BigDecTieBreakComparative(1))); //$NON-NLS-1$
    // average
    addFunction("avg", new Average(new BigDecAdd(mc), new BigDecDiv(mc))); //$NON-NLS-1$


    // rounding
    addFunction("round",new BigDecRound()); //$NON-NLS-1$
    // HALF_EVEN sends ties to the even neighbour. Rounding to a whole number, 2.5 gives 2 and 3.5
    // gives 4, while CEILING and FLOOR always go up or down.
    addFunction("rint",new BigDecRound(RoundingMode.HALF_EVEN)); //$NON-NLS-1$
    addFunction("ceil",new BigDecRound(RoundingMode.CEILING)); //$NON-NLS-1$
    addFunction("floor",new BigDecRound(RoundingMode.FLOOR)); //$NON-NLS-1$
    addFunction("roundSF",new BigDecRoundSigFig(RoundingMode.HALF_UP)); //$NON-NLS-1$
    
  }
  
  /**
   * Initialise the table with the Big Decimal functions, for fixed point numbers:
   * avg gives its results with the given scale.
   * @param mc MathContext to use when calculating
   * @param scale scale of the results of avg
   */
  public BigDecFunctionTable(MathContext mc, int scale) {
    this(mc);
    addFunction("avg", new Average(new BigDecAdd(mc), new BigDecDiv(mc, scale))); //$NON-NLS-1$
  }

  /**
   * Constructor used when copying table
   * @param mc MathContext to use when calculating
   * @param tbl see {@link FunctionTable#FunctionTable(java.util.Map)}
   */
  protected BigDecFunctionTable(MathContext mc, java.util.Map<String, PostfixMathCommandI> tbl)
  {
    super(tbl);
    this.mc = mc;
  }

  /**
   * Gets the Big Decimal math context
   * @return the MathContext
   */
  public MathContext getMathContext() {
    return mc;
  }

  /**
   * Sets the Big Decimal math context
   * @param mc the MathContext
   */
  public void setMathContext(MathContext mc) {
    this.mc = mc;
  }



  /* (non-Javadoc)
   * @see com.brarovel.jep.FunctionTable#shallowCopy()
   */
  @Override
  public FunctionTable shallowCopy() {
    java.util.Map<String,PostfixMathCommandI> newMap = threadSafeMapCopy();
    // The copy keeps this table's MathContext and stays a BigDecFunctionTable, so callers can
    // still reach getMathContext.
    return new BigDecFunctionTable(mc, newMap);
  }


}
