/*
 * Flattens nested uses of the same associative operator into one node with many children, while
 * deep-copying everything else. Children are visited before their parent, so by the time a node is
 * handled its same-operator children are already flat. For example, ((a+b)+(c+d))+(e+f) first
 * becomes a+b+c+d and e+f, then the top node lifts both into six children.
 */
package com.brarovel.jep.walkers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Consolidates trees of same operator.
 * e.g. ((a+b)+(c+d))+(e+f) => a+b+c+d+e+f
 */
public class ExpressionConsolidator extends DeepCopyVisitor {

  private static final long serialVersionUID = 340L;
  protected final List<Operator> ops = new ArrayList<Operator>();
  public ExpressionConsolidator(Jep j) {
    super(j);
    // ot is filled in by super(j), which is why the operator list can only be seeded after that
    // call.
    ops.add(ot.getAdd());
    ops.add(ot.getMultiply());
  }

  public Node consolidate(Node node) throws JepException {
    return visit(node);
  }

  protected Node[] consolidateChildren(Operator op, Node[] children) {
    List<Node> res = new ArrayList<Node>();
    for(Node child : children) {
      // A child with the same operator is replaced by its own children; for (a+b)+c the result is
      // [a, b, c].
      if(op.equals(child.getOperator())) {
        for (Node subchild : child.children()) {
          res.add(subchild);
        }
      } else {
        res.add(child);
      }
    }
    return res.toArray(new Node[0]);
  }

  @Override
  public Object visit(ASTOpNode node, Object data) throws JepException {
    Operator op = node.getOperator();
    if(ops.contains(op)) {
      Node[] children = visitChildren(node, data);
      Node[] newChildren = consolidateChildren(op, children);
      // Three children against the original two counts as a change, so a new node is built through
      // the node factory.
      return copyChildrenIfNeeded(node,newChildren);
    }
    else {
      // Operators not in ops are copied unchanged in shape by DeepCopyVisitor.
      return super.visit(node, data);
    }
  }

  /**
   * Adds an operator to be consolidated.
   */
  public boolean add(Operator op) {
    return ops.add(op);
  }

  /**
   * List of operators consolidated.
   * @return list of operators consolidated.
   */
  public List<Operator> getOps() {
    // Returns the live list, so changes to it alter which operators later visits merge.
    return ops;
  }

}
