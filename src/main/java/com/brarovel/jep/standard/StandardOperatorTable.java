/*
 * Builds the standard operator table, where each operator is stored under a fixed id constant and
 * carries a symbol, an evaluator (PFMC) and an integer of property flags. The public constructor
 * sizes the table, registers every operator, installs a precedence table and then calls
 * setStandardOperatorRelations, in that order. The protected constructor skips all of that and is
 * used only by shallowCopy to wrap an existing operator array.
 */
package com.brarovel.jep.standard;

import com.brarovel.jep.Jep;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.Assign;
import com.brarovel.jep.functions.Comparative;
import com.brarovel.jep.functions.Cross;
import com.brarovel.jep.functions.Divide;
import com.brarovel.jep.functions.Dot;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.functions.LazyLogical;
import com.brarovel.jep.functions.List;
import com.brarovel.jep.functions.Modulus;
import com.brarovel.jep.functions.Multiply;
import com.brarovel.jep.functions.Not;
import com.brarovel.jep.functions.Power;
import com.brarovel.jep.functions.Subtract;
import com.brarovel.jep.functions.UMinus;

/**
 * Operator table containing the standard operators.
 * Does nothing for the init method.
 */
public class StandardOperatorTable extends OperatorTable {
  private static final long serialVersionUID = 300L;

  @Override
  public void init(Jep j) {
    // no action
  }

  /** Builds an operator table containing all the standard operators. */
  public StandardOperatorTable() {
    // The size matches the 23 addOperator calls that follow, so adding or removing an operator
    // here means changing this count with it.
    setNumOps(23);
    // operator ids are the first argument, property flags the last
    addOperator(OP_GT, new Operator(">", new Comparative(1), 128 + 128 + 6));
    // The Comparative argument selects the comparison; the same argument goes with the same symbol
    // in StandardOperatorTable2.
    addOperator(OP_LT, new Operator("<", new Comparative(0), 128 + 128 + 6));
    addOperator(OP_EQ, new Operator("==", new Comparative(5), 256 + 128 + 64 + 6));
    addOperator(OP_LE, new Operator("<=", new Comparative(2), 128 + 128 + 64 + 6));
    addOperator(OP_GE, new Operator(">=", new Comparative(3), 128 + 128 + 64 + 6));
    addOperator(OP_NE, new Operator("!=", new Comparative(4), 128 + 6));

    addOperator(OP_AND, new Operator("&&", new LazyLogical(LazyLogical.AND), 8192 + 54));
    addOperator(OP_OR, new Operator("||", new LazyLogical(LazyLogical.OR), 32 + 16 + 4 + 2));
    addOperator(OP_NOT, new Operator("!", new Not(), 2048 + 512 + 8 + 1));

    addOperator(OP_ADD, new Operator("+", new Add(), 48 + 6));
    addOperator(OP_SUBTRACT, new Operator("-", new Subtract(), 8192 + 4096 + 6));
    addOperator(OP_NEGATE,
        new Operator("UMinus", "-", new UMinus(), 2048 + 512 + 8 + 1));
    // Unary plus is evaluated with the same Add class as binary plus, whereas
    // StandardOperatorTable2 gives its UPLUS an Identity evaluator.
    addOperator(OP_UPLUS, new Operator("UPlus", "+", new Add(), 512 + 8 + 1));

    addOperator(OP_MULTIPLY, new Operator("*", new Multiply(), 16 + 32 + 6));
    addOperator(OP_DIVIDE, new Operator("/", new Divide(), 4096 + 6));
    addOperator(OP_MOD, new Operator("%", new Modulus(), 4 + 2));
    // This operator is registered with a null PFMC, so this constructor attaches no evaluator to
    // it.
    addOperator(OP_RECIP, new Operator("UDivide", "^-1", null, 16384 + 2048 + 512 + 8 + 1));

    addOperator(OP_POWER, new Operator("^", new Power(), 8 + 2));

    addOperator(OP_ASSIGN, new Operator("=", new Assign(), 10));

    addOperator(OP_DOT, new Operator(".", new Dot(), 6));
    addOperator(OP_CROSS, new Operator("^^", new Cross(), 6));

    addOperator(OP_LIST, new Operator("LIST", new List(), 16384 + 8 + 2 + 1));
    addOperator(OP_ELEMENT, new Operator("[]", new Ele(), 16384 + 8 + 2 + 1));

    // precedence table for standard operators
    setPrecedenceTable(new int[][] {
        { OP_POWER }, { OP_NEGATE, OP_UPLUS, OP_NOT }, { OP_MULTIPLY, OP_DIVIDE, OP_MOD, OP_DOT, OP_CROSS },
        { OP_ADD, OP_SUBTRACT }, { OP_LT, OP_LE, OP_GT, OP_GE },
        { OP_EQ, OP_NE }, { OP_AND }, { OP_OR },
        { OP_ASSIGN } });

    // Runs only after every operator and the precedence table are in place.
    setStandardOperatorRelations();
  }

  /**
   * Used to implement the shallowClone methods
   * 
   * @param ops array of operators indexed by id
   */
  protected StandardOperatorTable(Operator[] ops) {
    super(ops);
  }

  @Override
  public OperatorTableI shallowCopy() {
    // Goes through the protected constructor, so none of the addOperator calls run again; the new
    // table is built from whatever threadSafeMapCopy returns for ops.
    OperatorTableI tbl = new StandardOperatorTable(threadSafeMapCopy(ops));
    return tbl;
  }

}
