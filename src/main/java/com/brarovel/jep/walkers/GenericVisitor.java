package com.brarovel.jep.walkers;

import com.brarovel.jep.JepMessages;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Generic version of ParserVisitor as an interface.
 * Does the same thing as the ParserVisitor visitNode method
 * except allows different return types and throwing any exception.
 * 
 * @param <R> the class that the visitor returns
 * @param <D> the class of the data object that is passed to each visit method
 * @param <E> the type of Exception that can be thrown
 *
 */
public interface GenericVisitor<R,D,E extends Exception>
{

  @SuppressWarnings("unchecked")
  default R visit(Node node, D data) throws E
  {
    // Each case calls the typed overload, which already returns R. A null node throws
    // NullPointerException from the switch.
    return switch(node)
    {
      case ASTConstant cn -> visit(cn, data);
      case ASTVarNode vn -> visit(vn,data);
      case ASTOpNode on -> visit(on, data);
      case ASTFunNode fn -> visit(fn, data);
      // Unknown node types are reported through makeException, so the thrown type stays E.
      default -> throw makeException(node);
      
    };
  }
  
  /**
   * Results come back in child order, with one entry per child; a leaf gives an empty list.
   */
  default List<R> visitChildren(Node node, D data) throws E
  {
    List<R> res = new ArrayList<>(node.jjtGetNumChildren());
    for(Node child : node.children()) res.add(visit(child,data));
    return res;
  }
  
  R visit(ASTConstant node, D data) throws E;
  R visit(ASTFunNode node, D data) throws E;
  R visit(ASTVarNode node, D data) throws E;
  R visit(ASTOpNode node, D data) throws E;
  
  /**
   * Builds the IllegalNodeTypeEncountered message with the node's simple class name; implementers
   * supply only the String form.
   */
  default E makeException(Node n)
  {
    return makeException(MessageFormat.format(JepMessages.getString("IllegalNodeTypeEncountered"), n.getClass().getSimpleName())); //$NON-NLS-1$
  }
  
  /**
   * Must return the exception, not throw it; visit does the throwing.
   */
  E makeException(String message);
  
}
