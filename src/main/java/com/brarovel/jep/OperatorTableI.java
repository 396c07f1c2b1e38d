package com.brarovel.jep;

import java.util.Collection;
import java.util.List;

/**An interface to provide syntax and precedence information for operators.
 *
 *  Implementations associate operator keys with specific {@link Operator} instances.
 *  An empty version is provided by {@link com.brarovel.jep.EmptyOperatorTable}.
 */

public interface OperatorTableI extends JepComponent {
  
  /**
   * Several operators can share one symbol, so this returns a list. In OperatorTable2, "-" is used
   * by both subtraction and unary minus, and "+" by both addition and unary plus.
   */
  List<Operator> getOperatorsBySymbol(String name);
  /**
   * Returns a single operator. A name such as UMinus tells apart operators that share a symbol.
   */
  Operator getOperatorsByName(String name);

  /**
   * Returns the operator with the given name, as {@link #getOperatorsByName(String)} does.
   * @param name the name of the operator
   * @return the operator or null if there is none
   */
  default Operator getOperatorByName(String name) {
    return getOperatorsByName(name);
  }
  
  Collection<Operator> getOperators();

  /** Gets the no operation operator - does nothing.
   * Only available via the key PsudoOperators.NOP
   * @return the operator */
  Operator getNop();
  /** Gets the add operator (x+y).
   * @return the operator */
  Operator getAdd();
  /** Gets the subtract operator (x-y).
   * @return the operator */
  Operator getSubtract();
  /** Gets the unary minus operator (-x).
   * @return the operator */
  Operator getUMinus();
  /** Gets the unary plus operator (+x).
   * @return the operator */
  Operator getUPlus();
  /** Gets the multiply operator.
   * @return the operator */
  Operator getMultiply();
  /** Gets the divide operator.
   * @return the operator */
  Operator getDivide();
  /** Gets the mod operator.
   * @return the operator */
  Operator getMod();
  /** Gets the un-divide operator (1/x).
   * @return the operator */
  Operator getUDivide();
  /** Gets the power operator (x^y).
   * @return the operator */
  Operator getPower();
  /** Gets the greater than operator (x>y).
   * @return the operator */
  Operator getGT();
  /**Gets the less than operator (x<y).
   * @return the operator */
  Operator getLT();
  /**Gets the less than or equal operator (x<=y).
   * @return the operator */
  Operator getLE();
  /**Gets the greater than or equal operator (x>=y).
   * @return the operator */
  Operator getGE();
  /**Gets the not equal operator (x!=y).
   * @return the operator */
  Operator getNE();
  /**Get the equal operator (x==y).
   * @return the operator */
  Operator getEQ();
  /**Gets the logical and operator.
   * @return a Operator object */
  Operator getAnd();
  /**Gets the logical or operator (||).
   * @return a Operator object */
  Operator getOr();
  /**Gets the logical not operator (!).
   * @return a Operator object */
  Operator getNot();
  /**Gets the assignment operator (a=b).
   * @return a Operator object */
  Operator getAssign();
  /**Gets the dot product operator.
   * @return a Operator object */
  Operator getDot();
  /**Gets the cross product operator.
   * @return a Operator object */
  Operator getCross();
  /**Gets the list operator.
   * @return a Operator object */
  Operator getList();
  /**Gets the element access operator. Eg. a[0]
   * @return a Operator object */
  Operator getEle();
  
  /**Gets the range operator.
   * @return a Operator object */
  Operator getRange();

  
  /**
   * OperatorTable2 implements this by wrapping a thread-safe copy of its map in a new table,
   * without repeating the default setup.
   */
  OperatorTableI shallowCopy();
}
