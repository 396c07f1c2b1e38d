package com.brarovel.jep.walkers;

import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParserVisitor;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * Default visitor which does nothing.
 * <p>
 * Ensures that if a child of a node is modified then the node will be replaced
 * with a node of the same type with the children modified.
 *
 */
public class DoNothingVisitor implements ParserVisitor, JepComponent {

  private static final long serialVersionUID = 340L;
  /**
   * These fields are set only by myInit and stay null after the no-arg constructor until init
   * runs.
   */
  protected Jep jep;
  protected NodeFactory nf;
  protected VariableTable vt;
  protected FunctionTable ft;
  protected OperatorTableI ot;

  /**
   * Constructor.
   */
  public DoNothingVisitor() {
  }

  /**
   * Constructor.
   * 
   * @param j the parser to load the function and operator tables
   * from
   */
  public DoNothingVisitor(Jep j) {
    myInit(j);
  }

  /**
   * Returns this, so a later init on the returned instance rebinds the tables for every holder of
   * it.
   */
  @Override
  public JepComponent getLightWeightInstance() {
    return this;
  }
  
  @Override
  public void init(Jep j) {
    myInit(j);
  }

  /**
   * j must be non-null; every table and the node factory come from it.
   */
  private void myInit(Jep j) {
    jep = j;
    ft = j.getFunctionTable();
    nf = j.getNodeFactory();
    ot=j.getOperatorTable();
    vt=j.getVariableTable();
  }

  /**
   * Convenience method for calling visitNode with null data.
   * 
   * @param node the node to be walked
   * @return the new node
   * @throws JepException thrown if there is a problem during the walk
   */
  public Node visit(Node node) throws JepException {
    // Data is passed down as null.
    return visitNode(node, null);
  }

  /**
   * The main method used to walk the parse tree. Calls the relevant node visit method
   * based on the type.
   * 
   * @param node the node to be walked
   * @param data the data to give this node as the user defines it
   * @return the resulting node
   * @throws JepException thrown if there is a problem during the walk
   */
  public Node visitNode(Node node, Object data) throws JepException
  {
    // A null node makes the pattern switch throw NullPointerException. Any node type not listed
    // raises a JepException naming its simple class name.
    return (Node) switch(node)
    {
      case ASTConstant cn -> visit(cn, data);
      case ASTVarNode vn -> visit(vn,data);
      case ASTOpNode on -> visit(on, data);
      case ASTFunNode fn -> visit(fn, data);
      default -> throw new JepException(MessageFormat.format(JepMessages.getString("IllegalNodeTypeEncountered"), node.getClass().getSimpleName())); //$NON-NLS-1$
      
    };
  }

  /**
   * Calls the visitNode method for each child of the given node and builds a new array
   * of children from the results. This allows re-building trees when the 
   * nodes are modified.
   * @param node
   * @param data
   * @return the array of newly copied children
   * @throws JepException
   */
  protected Node[] visitChildren(Node node, Object data) throws JepException {
    // Children are visited in index order, and the array length equals the child count. A node
    // with no children yields an empty array.
    final int n = node.jjtGetNumChildren();
    Node[] children = new Node[n];
    for(int i=0; i<n; i++)
      children[i] = visitNode(node.jjtGetChild(i), data);
    return children;
  }

  /**
   * Default implementation for node type visit. Discards the data and does nothing.
   * Does not visit children.
   * @param node
   * @param data
   * @return the node
   * @throws JepException
   */
  @Override
  public Object visit(ASTConstant node, Object data) throws JepException {
    // Leaves are returned as the same instance, which childrenHaveChanged then treats as
    // unchanged.
    return node;
  }
  /**
   * Default implementation for node type visit. Discards the data and does nothing.
   * Does not visit children.
   * @param node
   * @param data
   * @return the node
   * @throws JepException
   */
  @Override
  public Object visit(ASTVarNode node, Object data) throws JepException {
    return node;
  }

  /**
   * Default implementation for node type visit. Visits the children and
   * rebuilds the node only if a child has changed.
   * @param node
   * @param data
   * @return the node or a copy with the new children
   * @throws JepException
   */
  @Override
  public Object visit(ASTFunNode node, Object data) throws JepException {
    // Children are always visited, so subclass overrides of leaf visits reach the whole tree.
    Node[] children = visitChildren(node, data);
    return copyChildrenIfNeeded(node, children);
  }

  /**
   * Default implementation for node type visit. Visits the children and
   * rebuilds the node only if a child has changed.
   * @param node
   * @param data
   * @return the node or a copy with the new children
   * @throws JepException
   */
  @Override
  public Object visit(ASTOpNode node, Object data) throws JepException {
    Node[] children = visitChildren(node, data);
    return copyChildrenIfNeeded(node, children);
  }

  /**
   * Checks if children have been modified and if so creates a new 
   * new node using the NodeFactory and returns it. Avoids having to 
   * modify the tree. 
   * 
   * @param node the original node
   * @param children the new (possibly modified) children of the node
   * @return either the node itself or a new node of the same type. 
   * @throws JepException
   */
  protected Node copyChildrenIfNeeded(Node node, Node[] children) throws JepException {
    // An unchanged node is returned itself, so untouched subtrees are shared between the old and
    // the new tree.
    boolean modified = childrenHaveChanged(node, children);

    if(!modified) return node;

    // Any node that is not an ASTOpNode is cast to ASTFunNode, so only operator or function nodes
    // may be passed when children differ.
    if(node instanceof ASTOpNode) {
      return nf.buildOperatorNode(((ASTOpNode)node).getOperator(), children);
    }
    else {
      return nf.buildFunctionNode((ASTFunNode)node, children);
    }
  }

  /**
   * Children are compared by identity, so a new but equal child counts as a change. A different
   * length also counts as a change, which ExpressionConsolidator relies on when it flattens
   * children.
   */
  protected boolean childrenHaveChanged(Node node, Node[] children) {
    // check each of the children to see if they have changed
    boolean modified = false;
    int n = node.jjtGetNumChildren();
    if( n == children.length) {
      for(int i=0; i<n; i++) {
        Node nd = node.jjtGetChild(i);
        if(nd!=children[i]) modified=true;
      }
    } else modified = true;
    return modified;
  }

  /**
   * Returns a NodeFactory the subclass should used for building the new nodes.
   * @return the nodeFactory used to build the nodes
   */
  public NodeFactory getNodeFactory() {
    // Returns null until init or the Jep constructor has run; the same holds for the other
    // getters.
    return nf;
  }

  /**
   * Returns the operator table.
   * @return the operator table.
   */
  public OperatorTableI getOperatorTable() {
    return ot;
  }

  /**
   * Returns the variable table
   * @return the variable table
   */
  public VariableTable getVariableTable() {
    return vt;
  }

  /**
   * Returns the function table
   * 
   * @return the function table
   */
  public FunctionTable getFunctionTable() {
    return ft;
  }

}
