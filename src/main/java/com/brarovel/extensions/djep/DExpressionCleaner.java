/*
 * Cleans expression trees like ExpressionCleaner, but a PartialDerivative variable with an
 * equation has that equation cleaned and stored back while the variable node itself is returned
 * unchanged.
 */
package com.brarovel.extensions.djep;

import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.io.Serial;

/**
 * <p>The ExpressionCleaner is used to reduce constants in
 * an expression tree to numericalValues
 *
 */

public class DExpressionCleaner extends ExpressionCleaner {

  @Serial
  private static final long serialVersionUID = 350L;

  @Override
  public Object visit(ASTVarNode node, Object data) throws JepException {
    if (node.getVar() instanceof PartialDerivative pd) {
      if (pd.hasEquation()) {
        // Later uses of the derivative see the reduced equation; other variables go to the parent.
        pd.setEquation(visitNode(pd.getEquation(), null));
        return node;
      }
    }
    return super.visit(node, data);
  }
}
