package com.brarovel.jep.walkers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Imports expressions from another parser or during deserialization.
 * This is very similar to the ImportationVistor except that nodes with PFMCs that aren't
 * JepComponents are considered to be valid imports.
 * Builds a new tree with the same structure but 
 * <ul>
 * <li>Functions with PFMCs that are JepComponents get a light weight instance initialised with this parser.
 * <li>Functions that don't have PFMCs are looked up in the current function table
 * <li>Operators are looked up by name in the current operator table, and kept if not found
 * <li>Variables rebuilt by name
 * </ul>
 */
public class LightWeightImportationVisitor extends DeepCopyVisitor {
  private static final long serialVersionUID = 350L;

  /** Operator PFMCs whose light weight instances are being made, per thread. */
  private static final ThreadLocal<Set<PostfixMathCommandI>> IMPORTING =
      ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

  /**
   * Constructor
   * @param j parser to load variable, operator and function table.
   */
  public LightWeightImportationVisitor(Jep j) {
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
    // Only the name is carried over; hooks on the original variable node are not copied.
    return nf.buildVariableNode(node.getName());
  }

  /**
   * Rebuilds functions whose PFMC is a JepComponent or missing.
   */
  @Override
  public Object visit(ASTFunNode node, Object data) throws JepException
  {
    // PFMCs that are not JepComponents are kept as they are and count as valid imports.
    PostfixMathCommandI pfmc = node.getPFMC();
    // always take a light weight instance to remove interdependencies
    if (pfmc instanceof JepComponent) {
      // The light weight instance is initialised with this parser, not with the one the node came
      // from.
      pfmc = (PostfixMathCommandI) ((JepComponent)pfmc).getLightWeightInstance();
      if (pfmc != null) ((JepComponent) pfmc).init(jep);
    }

    // if there wasn't already a component look it up by name
    if (pfmc==null)
    {
      // Only nodes without any PFMC, or whose component gave no light weight instance, are looked
      // up by name in this parser's function table.
      pfmc = jep.getFunctionTable().getFunction(node.getName());
    }

    // This matches only when pfmc was kept unchanged, including when getLightWeightInstance
    // returned the same object; such nodes get a plain deep copy with hooks.
    if (pfmc == node.getPFMC()) return super.visit(node, data);

    Node[] children = visitChildren(node, data); 
    // Rebuilt nodes get the new PFMC but lose the original node's hooks.
    Node res = nf.buildFunctionNode(node.getName() , pfmc, children);
    return res;
  }

  @Override
  public Object visit(ASTOpNode node, Object data) throws JepException {
    Operator oldOp = node.getOperator();
    Operator newOp = jep.getOperatorTable().getOperatorsByName(oldOp.getName());

    // Unlike ImportationVisitor, an operator whose name is absent here is kept rather than
    // replaced with null.
    Node res;
    if( oldOp==newOp || newOp==null) res = (Node) super.visit(node, data);
    else {
      Node[] children = visitChildren(node, data);
      res = nf.buildOperatorNode(newOp, children);
    }
    // A node whose PFMC differs from its operator's, as set by an overload resolver, keeps it,
    // taken as for function nodes.
    PostfixMathCommandI pfmc = node.getPFMC();
    if (pfmc != oldOp.getPFMC()) {
      // One already being imported further up (an overload whose lambda body uses the same
      // operator) is kept as it is, which stops an endless recursion.
      if (pfmc instanceof JepComponent && IMPORTING.get().add(pfmc)) {
        PostfixMathCommandI orig = pfmc;
        try {
          pfmc = (PostfixMathCommandI) ((JepComponent)pfmc).getLightWeightInstance();
          ((JepComponent) pfmc).init(jep);
        } finally {
          IMPORTING.get().remove(orig);
        }
      }
      ((ASTOpNode) res).setFunction(node.getName(), pfmc);
    }
    return res;
  }
}
