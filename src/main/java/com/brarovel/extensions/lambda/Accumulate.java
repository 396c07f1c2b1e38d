package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.List;
import java.util.Stack;

/**
 * Higher order function accumulate.
 * 
 * <p>Takes an initial value, a function taking two values and returning one value and a list.
 *   Returns the list of accumulated values using the function: [f(n0,v0), f(f(n0,v0),v1), ...]</p>
 * param[0] Initial value - n0
 * param[1] Function - f
 * param[2] List - [v0,v1..vn]
 * 
 * <p>Throws an exception:
 * <ul>
 *   <li> Wrong number of parameters in the function</li>
 *   <li> Arithmetic exception in underlying field</li>
 * </ul>
 * </p>
 * 
 * <p>Example:
 * <ul>
 *   <li><code>accumulate(0,sum,list)</code> - calculates the running sums of the elements of list</li>
 * </ul>
 * </p>
 */
public class Accumulate extends NaryFunction implements JepComponent {
  private static final long serialVersionUID = 400L;
  ListProcessor lp;

  /**
   * Constructor
   */
  public Accumulate(){
    super(3);
  }
  
  @Override
  public Object eval(Object[] param) throws EvaluationException {
    // check second parameter
    PostfixMathCommandI func = asType(PostfixMathCommandI.class, 1, param[1]);
    // The function must accept exactly two arguments, the running value and the current item, or
    // evaluation stops before the list is read.
    if(func.checkNumberOfParameters(2) == false) {
        throw new EvaluationException(JepMessages.format(
            "FunctionRequiresNArgumentsFoundN", func.getName(),  //$NON-NLS-1$
            2, func.getNumberOfParameters()));
    }
    // Set once, since every call below passes the same two arguments.
    func.setCurNumberOfParameters(2);
    
    // parse list
    Iterable<?> ls = lp.fromArgs(param[2]);
    
    List<Object> lo = lp.makeList();
    
    // run the function for each consecutive entry
    Stack<Object> stack = new Stack<Object>();
    // preload first value
    Object acc = param[0];
    // Each pass pushes the running value and then the item, so f sees (acc, v). With initial 0 and
    // sum over [1,2,3] the result is [1,3,6]. An empty list gives an empty list.
    for(Object o: ls) {
      stack.push(acc);
      stack.push(o);
      func.run(stack);
      acc = stack.pop();
      lo.add(acc);
    }
    
    // One result is popped per call, so any entries left over mean the function did not leave
    // exactly one value on the stack.
    if(stack.size()!=0) {
      throw new EvaluationException(JepMessages.format("functions.StackError", func.getName()));
    }
    
    return lp.fromList(lo);
  }

  @Override
  public void init(Jep jep) {
    this.lp = jep.getAdditionalComponent(ListProcessor.class);
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return new Accumulate();
  }
}
