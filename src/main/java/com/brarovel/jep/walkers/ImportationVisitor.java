package com.brarovel.jep.walkers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

/**
 * Imports expressions from another parser or during deserialization.
 * As functions and operators are unique to each instance of the jep object they can't be 
 * copied. 
 * Builds a new tree with the same structure but 
 * <ul>
 * <li>No functions with PFMCs from a different function table.
 * <li>No operators from a different operator table
 * <li>Variables rebuilt by name
 * </ul>
 * <br>The functions and operators are replaced based on their names using the functions and operator table of this
 * parse instance.
 */
public class ImportationVisitor extends DeepCopyVisitor {
  private static final long serialVersionUID = 350L;

  /**
   * Constructor
   * @param j parser to load variable, operator and function table.
   */
  public ImportationVisitor(Jep j) {
    super(j);
  }

  /**
   * Imports an expression: builds a copy of the tree for this parser.
   * @param node the top node of the expression
   * @return the top node of the imported expression
   * @throws ParseException if the tree cannot be built
   */
  public Node importEqn(Node node) throws ParseException {
    return deepCopy(node);
  }
  /**
   * Rebuilds variables by name using this parser's node factory.
   */
  @Override
  public Object visit(ASTVarNode node, Object data) throws ParseException {
    // Only the name is carried over. Hooks on the original variable node are not copied, unlike in
    // DeepCopyVisitor.
    return nf.buildVariableNode(node.getName());
  }
  
  /**
   * Rebuilds functions using the PFMC of the same name in this parser's function table.
   */
  @Override
  public Object visit(ASTFunNode node, Object data) throws JepException {
    // The function is looked up by name in this parser. The same PFMC instance means a plain deep
    // copy, hooks included.
    PostfixMathCommandI pfmc = jep.getFunctionTable().getFunction(node.getName());
    if (pfmc == node.getPFMC()) return super.visit(node, data);
    
    Node[] children = visitChildren(node, data); 
    // The rebuilt node gets this parser's PFMC; the original node's hooks are not carried over.
    Node res = nf.buildFunctionNode(node.getName() , pfmc, children);
    return res;
  }
  
  @Override
  public Object visit(ASTOpNode node, Object data) throws JepException {
    Operator oldOp = node.getOperator();
    // The operator is matched by name only, then compared by identity.
    Operator newOp = jep.getOperatorTable().getOperatorsByName(oldOp.getName());
    
    // An operator already from this table is copied as usual, hooks included; otherwise the node
    // is rebuilt without hooks.
    if( oldOp==newOp) return super.visit(node, data);
    Node[] children = visitChildren(node, data);
    Node res = nf.buildOperatorNode(newOp, children);
    return res;
  }
}
