package com.brarovel.extensions.djep;

import com.brarovel.extensions.xjep.EquationExtractor;
import com.brarovel.extensions.xjep.XAssign;
import com.brarovel.extensions.xjep.XVariable;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.io.Serial;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>The EquationExtractor is used to replace
 * instances of a variable by an expression. And to expand any
 * partial derivatives in the expression</p>
 *
 */

public class DEquationExtractor extends EquationExtractor<DEquationExtractor.Type> {

  @Serial
  private static final long serialVersionUID = 350L;

  public DEquationExtractor() {
  }

  public DEquationExtractor(DJep jep) {
    super(jep);
  }

  @Override
  public Node visit(Node n) throws ParseException {
    // A plain visit expands every XVariable, the same as replaceVariableByExpressions.
    return visit(n, Type.AllXVariables);
  }

  /**
   * Recursively replace all variables represented by {@link XVariable} objects with their
   * expression. This will create a tree that contains no XVariable objects. However care should
   * be exercised because if expressions are included multiple times in a tree, calling this
   * function will simply duplicate the expression. This can cause problems because two separate
   * variable objects will now represent the {@link ASTVarNode} objects in the tree.
   * Once replaced by expressions those expressions are no longer connected to the variable object
   * from which they came. Futher modifications to the variable's expression will not alter the
   * objects inserted in the tree.
   *
   * @param node the tree in which to replace XVariable objects with tree's
   * @return the new tree
   * @throws ParseException if there is a problem with the parse tree.
   */
  @Override
  public Node replaceVariableByExpressions(Node node) throws ParseException {
    return this.visit(node, Type.AllXVariables);
  }

  /**
   * Replace all partial derivatives by expressions. In the case where the node is not
   * a PartialDerivative, and does not contain PartialDerivative nodes the same expression
   * is returned. However, if the expression contains XVariable objects and the
   * partial derivatives reference these expanded expressions these expressions will not be
   * replaced.
   * 
   * @param node the tree 
   * @return a new tree with partial derivatives expanded
   * @throws ParseException if there is a problem with the parse tree.
   */
  public Node replacePartialDerivativeByExpressions(Node node) throws ParseException {
    return this.visit(node, Type.PartialDerivatives);
  }

  /**
   * Replace all variables in the RHS of assignments by equations.
   * 
   * @param node the tree 
   * @return a new tree with variables on the right hand side of equations expanded
   * @throws ParseException if there is a problem with the parse tree.
   */
  @Override
  @SuppressWarnings("unchecked")
  public Node replaceRHSVariablesByEquations(Node node) throws ParseException {
    if (node instanceof ASTFunNode afn
        && node.getPFMC() instanceof XAssign) {
      // The left side of the assignment is kept as it is, so the target stays a variable. Only the
      // right side is expanded, using the AllXVariables mode.
      List<Node> ll = new ArrayList<>(2);
      ll.add(node.jjtGetChild(0));
      ll.add(visit(node.jjtGetChild(1)));
      return copyChildrenIfNeeded(afn, ll);
    } else {
      return this.visit(node, Type.AllXVariables);
    }
  }


  /**
   * Visit a varable node and replace it with its equation if it has one, otherwise
   * keep the node unchanged.
   */
  @Override
  public Node visit(ASTVarNode node, Type data) throws ParseException {
    Variable v = node.getVar();
    // In PartialDerivatives mode only PartialDerivative variables are expanded. In AllXVariables
    // mode every variable is cast to XVariable, so the variable table must hold only XVariable
    // instances or the cast fails.
    if (data.equals(Type.AllXVariables)
        || (v instanceof PartialDerivative)) {
      /* cast the variable to an XVariable */
      var xv = (XVariable) v;
      /* find out if there is an expression */
      if (xv.hasEquation()) {
        /* return the expression associated with the variable */
        return visit(xv.getEquation(), data);
      }
    }
    /* there is no expression associated, so return a copy of the node */
    return nf.buildVariableNode(node);
  }

  /**
   * Selects which variables the visit expands: every XVariable that has an equation, or only
   * partial derivatives.
   */
  public enum Type {AllXVariables, PartialDerivatives}
}
