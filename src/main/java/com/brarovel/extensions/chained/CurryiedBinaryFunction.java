/*
 * Turns a two-argument function into a call with one written argument, joined by the chained left
 * value: apply evaluates that argument from the call node and passes both values to the wrapped
 * function. The plain eval throws, so the function only works through apply.
 */
package com.brarovel.extensions.chained;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;

public class CurryiedBinaryFunction extends UnaryFunction implements CurryiedFunction, JepComponent {
  private static final long serialVersionUID = 410L;
  
  BinaryFunction inner;
  
  public CurryiedBinaryFunction(BinaryFunction inner) {
    this.inner = inner;
  }

  @Override
  public Object eval(Object arg) throws EvaluationException {
    throw new EvaluationException("eval method should not be called");
  }

  @Override
  public Object apply(Evaluator ev, Node node, Object lhs) throws EvaluationException {
    //process the child node to get the second arg
    Node innernode = node.jjtGetChild(0);
    // Child 0 is the written argument, such as the lambda in map(x=>x^2); the evaluated argument
    // goes first to the wrapped function and the left value second.
    Object innerval = ev.eval(innernode);
    //then apply the inner binary function
    Object res = inner.eval(innerval, lhs);
    return res;
  }

  @Override
  public void init(Jep jep) {
    if(inner instanceof JepComponent) {
      ((JepComponent)inner).init(jep);
    }
  }

  @Override
  public JepComponent getLightWeightInstance() {
    return null;
  }
}
