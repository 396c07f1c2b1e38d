package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Stack;

/**
 * Return the first element of a list that satisfies the predicate,
 * the default otherwise. Acts like a filter, first and then a ternary
 * operator to return the first element that matches the predicate or the
 * default. (Similar to  'Filter' but does not return an empty list.)
 * Call with: {@code firstMatchOr( predicate(x),default,list )}. <br/>
 * eg {@code firstMatchOr( {x&gt;5}, 0, [1,2,5,10,20] )} returns {@code 10}
 * 
 */
public class FirstMatchOr extends NaryFunction implements JepComponent 
{
  private static final long serialVersionUID = 400L;
  
  ListProcessor lp;

  public FirstMatchOr() { 
    super(3);
  }
  
  @Override
  public Object eval(Object[] param) throws EvaluationException {
    PostfixMathCommandI fn = asType(PostfixMathCommandI.class, 0, param[0]);

    // Argument order is predicate, default, list.
    Object def = param[1];
    
    Iterable<?> ls = lp.fromArgs(param[2]);

    Stack<Object> stack = new Stack<Object>();
    // Stops at the first match, so later elements are never tested. With x>5 over [1,2,5,10,20],
    // the predicate runs four times and 10 is returned.
    for(Object o: ls) {
      fn.setCurNumberOfParameters(1);
      stack.push(o);
      fn.run(stack);
      // The predicate must leave a Boolean on the stack. Any other result fails on the cast.
      Boolean keep = (Boolean) stack.pop();
      if(keep) {
        return o;
      }
    }
    // The default is returned for an empty list or when nothing matches. It is passed back without
    // any check.
    return def;
  }

  @Override
  public void init(Jep jep) {
    this.lp = jep.getAdditionalComponent(ListProcessor.class);
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return new FirstMatchOr();
  }
}
