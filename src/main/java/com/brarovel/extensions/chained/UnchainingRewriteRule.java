/*
 * Rewrites a chaining-operator node whose right operand is a chained function call into a plain
 * call of that function's inner function, passing the operator's left operand in as an extra
 * argument. test picks out such nodes, then apply builds the replacement, choosing where the
 * chained value goes from the kind of chained function.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.rewrite.AbstractRewrite;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

import java.io.Serial;
import java.util.ArrayList;
import java.util.List;

public class UnchainingRewriteRule extends AbstractRewrite {

  @Serial
  private static final long serialVersionUID = 410L;

  @Override
  public boolean test(ASTFunNode node, List<Node> children) throws ParseException {
    // Only the PFMC types are checked here; apply relies on this when it casts the right child's
    // PFMC to ChainedFunctionI.
    return (node.getPFMC() instanceof ChainingOpPfmc)
        && (node.jjtGetChild(1).getPFMC() instanceof ChainedFunctionI);
  }

  @Override
  public Node apply(ASTFunNode node, List<Node> children) throws ParseException {
    // lhs is the value being chained in; the new node takes its name from rhs, so the chaining
    // operator itself disappears.
    Node lhs = node.jjtGetNumChildren() > 0 ? node.jjtGetChild(0) : null;
    Node rhs = node.jjtGetChild(1);
    ChainedFunctionI rhsPfmc = (ChainedFunctionI) rhs.getPFMC();
    Node rhsLhs = rhs.jjtGetNumChildren() > 0 ? rhs.jjtGetChild(0) : null;
    return switch (rhsPfmc) {
      case ChainedUnaryFunction cuf -> {
        UnaryFunction inner = cuf.getInner();
        yield nf.buildFunctionNode(rhs.getName(), inner, lhs);
      }
      case ChainedBinaryFunction cbf -> {
        BinaryFunction inner = cbf.getInner();
        // The chained value goes last: with lhs x and rhs f(y), the result is f(y, x); the swapped
        // case below gives f(x, y).
        yield nf.buildFunctionNode(rhs.getName(), inner, rhsLhs, lhs);
      }
      case ChainedBinaryFunctionSwapped cbfs -> {
        BinaryFunction inner = cbfs.getInner();
        yield nf.buildFunctionNode(rhs.getName(), inner, lhs, rhsLhs);
      }
      case ChainedGeneralFunction cgf -> {
        PostfixMathCommandI inner = cgf.getInner();
        var children2 = new ArrayList<Node>();
        for (int i = 0; i < rhs.jjtGetNumChildren(); i++) {
          children2.add(rhs.jjtGetChild(i));
        }
        // The call's own arguments keep their order and the chained value is appended after them,
        // so g(a, b) becomes g(a, b, x).
        children2.add(lhs);
        yield nf.buildFunctionNode(rhs.getName(), inner, children2);
      }
      case ChainedNaryFunction cnf -> {
        PostfixMathCommandI inner = cnf.getInner();
        var children2 = new ArrayList<Node>();
        for (int i = 0; i < rhs.jjtGetNumChildren(); i++) {
          children2.add(rhs.jjtGetChild(i));
        }
        children2.add(lhs);
        yield nf.buildFunctionNode(rhs.getName(), inner, children2);
      }
      default ->
          throw new ParseException("Unsupported chained function: " + rhsPfmc.getClass().getName());
    };
  }
}
