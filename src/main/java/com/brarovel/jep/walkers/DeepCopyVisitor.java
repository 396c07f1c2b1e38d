package com.brarovel.jep.walkers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

/**
 * Default implementation of the ParseVisitor.
 * <p>
 * This builds a new tree containing copies of the nodes of the original tree.
 * Each node is the same type by the new instances are different to the old
 * ones..
 * 
 *
 */
public class DeepCopyVisitor extends DoNothingVisitor {

  private static final long serialVersionUID = 340L;

  /**
   * Construct.
   * 
   * @param j parser to load function and operator tables from
   */
  public DeepCopyVisitor(Jep j) {
    super(j);
  }

  /**
   * Leaves nf null; init(Jep) must run before any visit, or building nodes fails.
   */
  public DeepCopyVisitor() {
    super();
  }

  /**
   * Create a copy. This is just a convenience method to call deepCopy on the
   * top of the tree.
   * 
   * @param node the node to copy
   * @return the node copy
   * @throws ParseException if thrown by visitNode method
   */
  public Node deepCopy(Node node) throws ParseException {
    // A ParseException passes through unchanged, and any other JepException is wrapped. Callers
    // therefore see only ParseException.
    try {
      Node res = visitNode(node, null);
      return res;
    } catch (ParseException pe) {
      throw pe;
    } catch (JepException e) {
      throw new ParseException(e);
    }
  }

  @Override
  public Object visit(ASTConstant node, Object data) throws JepException {
    // Hooks are copied key by key onto the new node, with the values as returned by getHook.
    Node res = nf.buildConstantNode(node);

    for (Node.HookKey key : node.hookKeys()) {
      res.setHook(key, node.getHook(key));
    }

    return res;
  }

  @Override
  public Object visit(ASTFunNode node, Object data) throws JepException {
    // Children are copied first. Unlike DoNothingVisitor, a new node is always built, even when no
    // child changed.
    Node[] children = visitChildren(node, data);
    Node res = nf.buildFunctionNode(node, children);
    for (Node.HookKey key : node.hookKeys()) {
      res.setHook(key, node.getHook(key));
    }
    return res;
  }

  @Override
  public Object visit(ASTOpNode node, Object data) throws JepException {
    Node[] children = visitChildren(node, data);
    // The new node reuses the original Operator object; only the node is new.
    Node res = nf.buildOperatorNode(node.getOperator(), children);
    for (Node.HookKey key : node.hookKeys()) {
      res.setHook(key, node.getHook(key));
    }
    return res;
  }

  @Override
  public Object visit(ASTVarNode node, Object data) throws JepException {
    Node res = nf.buildVariableNode(node);
    for (Node.HookKey key : node.hookKeys()) {
      res.setHook(key, node.getHook(key));
    }
    return res;
  }

}
