/*
 * Wraps a one-argument function so that it is written with empty parentheses, as in vsqrt(), and
 * applied to the chained left value. apply ignores the evaluator and the node and passes that
 * value straight to the wrapped function, while the nullary eval throws.
 */
package com.brarovel.extensions.chained;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;

public class CurryiedUnaryFunction extends NullaryFunction implements CurryiedFunction, JepComponent {
  private static final long serialVersionUID = 1L;
  
  UnaryFunction inner;
  
  public CurryiedUnaryFunction(UnaryFunction inner) {
    this.inner = inner;
  }

  @Override
  public Object eval() throws EvaluationException {
    throw new EvaluationException("eval method should not be called");
  }
  
  @Override
  public Object apply(Evaluator ev, Node node, Object lhs) throws EvaluationException {
    //then apply the unary function
    return inner.eval(lhs);
  }

  @Override
  public void init(Jep jep) {
    // Initialization is forwarded only when the wrapped function is itself a component.
    if(inner instanceof JepComponent) {
      ((JepComponent)inner).init(jep);
    }
  }

  @Override
  public JepComponent getLightWeightInstance() {
    return null;
  }
}
