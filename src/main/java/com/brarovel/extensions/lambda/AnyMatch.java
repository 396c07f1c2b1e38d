package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Stack;

/**
 * Check if the ANY / ALL / NONE of the elements in a list match the predicate. 
 * <p>Parameters include the function to apply to each list item and the list.
 * Returns the boolean result of the predicate applied to all of the elements
 * <p>The quantifier type is set in the constructor.
 */
public class AnyMatch extends BinaryFunction implements JepComponent
{
  private static final long serialVersionUID = 400L;
  public static enum Type {ALL, ANY, NONE};
  
  ListProcessor lp;
  final Type type;
  
  public AnyMatch(Type type) {
    super();
    this.type = type;
  }
  
  @Override
  public Object eval(Object func, Object list) throws EvaluationException {
    PostfixMathCommandI fn = asType(PostfixMathCommandI.class, 0, func);
    Iterable<?> ls = lp.fromArgs(list);
   
    Stack<Object> stack = new Stack<Object>();
    for(Object o: ls) {
      // The predicate takes one argument, the current item.
      fn.setCurNumberOfParameters(1);
      stack.push(o);
      fn.run(stack);
      boolean b = asBool(0,stack.pop(),true);
      // ALL stops at the first false, ANY at the first true, and NONE at the first true, where it
      // returns false.
      switch(type) {
      case ALL:
        if(!b)
          return false;
        break;
      case ANY:
        if(b)
          return true;
        break;
      case NONE:
        if(b)
          return false;
      }
    }
    
    // Reached only when no element ended the loop early, which includes an empty list. ALL and
    // NONE then give true and ANY gives false.
    switch(type) {
    case ALL:
      return true;
    case ANY:
      return false;
    case NONE:
      return true;
    default:
      throw new EvaluationException("Unknown type: "+type);
    }
  }

  @Override
  public void init(Jep jep) {
    this.lp = jep.getAdditionalComponent(ListProcessor.class);
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return new AnyMatch(type);
  }

  @Override
  public String getDescription() {
    // The message key includes the quantifier, so each type has its own description.
    return getDescription("com.brarovel.extensions.lambda.AnyMatch."+type.name()+".description");
  }
}
