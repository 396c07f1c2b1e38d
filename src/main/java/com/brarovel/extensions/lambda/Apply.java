/*
 * Calls the function given as first argument on all remaining arguments by pushing them onto a
 * fresh stack and running it, then returns the value it leaves on top.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Stack;

public class Apply extends NaryFunction implements JepComponent {
  private static final long serialVersionUID = 400L;
  ListProcessor lp;

  @Override
  public void init(Jep jep) {
    this.lp = jep.getAdditionalComponent(ListProcessor.class);
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return new Apply();
  }

@Override
public Object eval(Object[] param) throws EvaluationException {
  
  PostfixMathCommandI fn = asType(PostfixMathCommandI.class, 0, param[0]);

  Stack<Object> stack = new Stack<Object>();
  // Arguments go on in order, so apply(f,2,3) leaves [2,3] with 3 on top, and the parameter count
  // is set to 2 before run.
  for(int i=1;i<param.length;i++) {
    stack.push(param[i]);
  }
  fn.setCurNumberOfParameters(param.length-1);
  fn.run(stack);
  return stack.pop();
}
}
