/*
 * Keeps the elements of a list for which a one-argument closure returns true, running the closure
 * on a shared stack once per element and collecting kept elements in a ListProcessor list.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.List;
import java.util.Stack;

/**
 * Filter a list of elements applying a single parameter closure as a filter.
 * This one is evaluated on the list items.
 */
public class Filter extends BinaryFunction implements JepComponent
{
  private static final long serialVersionUID = 400L;
  ListProcessor lp;

  @Override
  public Object eval(Object func, Object list) throws EvaluationException {
    PostfixMathCommandI fn = asType(PostfixMathCommandI.class, 0, func);
    Iterable<?> ls = lp.fromArgs(list);

    List<Object> lo = lp.makeList();

    Stack<Object> stack = new Stack<Object>();
    for(Object o: ls) {
      // The count is set before each run so the closure takes exactly one value from the stack.
      fn.setCurNumberOfParameters(1);
      stack.push(o);
      fn.run(stack);
      // The result must be a Boolean; popping it leaves the stack empty for the next element.
      Boolean keep = (Boolean) stack.pop();
      if(keep) {
        lo.add(o);
      }
    }
    
    return lp.fromList(lo);
  }

  @Override
  public void init(Jep jep) {
    this.lp = jep.getAdditionalComponent(ListProcessor.class);
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return new Filter();
  }
}
