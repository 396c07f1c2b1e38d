package com.brarovel.extensions.djep.diffRules;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.djep.DiffRulesI;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

/**
 * Defines the differentiation rule <code>diff(name(a,b,c,...),x) = 0 </code>.
 * For functions and operators which are constants.
 */
public class ZeroDiffRule implements DiffRulesI {

  /** For serialization */
  private static final long serialVersionUID = 340L;

  /** The name of the function */
  private final String name;
  /** The PostfixMathCommand used to represent the operator or function */
  private final PostfixMathCommandI pfmc;
  /** The nodefactory for creating new nodes */
  private NodeFactory nf;
  /** A number representing zero */
  Object zero;

  /**
   * Create a new ZeroDiffRule
   * 
   * @param djep the parent Jep object
   * @param inName  the name of the function
   */
  public ZeroDiffRule(DJep djep, String inName) {
    name = inName;
    // The function table lookup may find nothing, leaving pfmc null; toString reports that case
    // instead of failing.
    pfmc = djep.getFunctionTable().getFunction(name);
    nf = djep.getNodeFactory();
    zero = djep.getNumberFactory().getZero();
  }

  /**
   * Create a new ZeroDiffRule
   * @param djep the parent Jep object
   * @param inName the name of the function
   * @param inPfmc the associated PostfixMathCommand
   */
  public ZeroDiffRule(DJep djep, String inName, PostfixMathCommandI inPfmc) {
    name = inName;
    pfmc = inPfmc;
    nf = djep.getNodeFactory();
    zero = djep.getNumberFactory().getZero();
  }

  /**
   * Create a new ZeroDiffRule
   * @param djep the parent Jep object
   * @param op the associated Operator
   */
  public ZeroDiffRule(DJep djep, Operator op) {
    // The node factory and zero are set from djep here, and init replaces both whenever it is
    // called with a Jep.
    this(djep, op.getName(), op.getPFMC());
    nf = djep.getNodeFactory();
    zero = djep.getNumberFactory().getZero();
  }

  @Override
  public void init(Jep jep) {
    // Constants built later come from this Jep's node factory and hold its number factory's zero.
    nf = jep.getNodeFactory();
    zero = jep.getNumberFactory().getZero();
  }

  @Override
  public JepComponent getLightWeightInstance() {
    return null;
  }

  @Override
  public String toString() {
    if (pfmc == null)
      return name + " Pass through but no math command!";
    // The text depends only on the declared parameter count; counts above two, and any negative
    // count, use the general form.
    switch (pfmc.getNumberOfParameters()) {
    case 0:
      return "diff(" + name + ",x) -> 0";
    case 1:
      return "diff(" + name + "a,x) -> 0";
    case 2:
      return "diff(a" + name + "b,x) -> 0";
    default:
      return "diff(a" + name + "b" + name + "...,x) -> 0";
    }
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Node differentiate(ASTFunNode node,
      String var,
      Node[] children, Node[] dchildren) throws ParseException {
    // The same zero constant is returned whatever the node, variable or children; neither children
    // array is read.
    return nf.buildConstantNode(zero);
  }

}
