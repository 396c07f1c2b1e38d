/*
 * Applies a Java UnaryFunction to each element of a list by calling its eval directly, without a
 * stack, and returns the results in order as a new list.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.List;

public class ExternalMap extends UnaryFunction implements JepComponent {
  private static final long serialVersionUID = 410L;

  private ListProcessor lp = null;
  final UnaryFunction inner;
  
  public ExternalMap(UnaryFunction inner) {
    this.inner = inner;
  }

 
  public Object eval(Object l) throws EvaluationException {
    Iterable<?> ls;
    try {
      ls = lp.fromArgs(l);
    } catch(NullPointerException npe){
      if(lp==null)
          throw new EvaluationException("list processor not set");
      throw npe;
    }
    
    List<Object> lo = lp.makeList();
    for(Object o: ls) {
      Object n = inner.eval(o);
      lo.add(n);
    }
    
    return lp.fromList(lo);
  }
  
  @Override
  public void init(Jep jep) {
    this.lp = jep.getAdditionalComponent(ListProcessor.class);
    // An inner function that is itself a component needs the same Jep to initialise, so init
    // passes it on.
    if(inner instanceof JepComponent) {
      ((JepComponent) inner).init(jep);
    }
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    PostfixMathCommandI fn = inner;
    // Component inner functions are copied too, and the copy must still be a UnaryFunction for the
    // cast below.
    if(inner instanceof JepComponent) {
      fn = (PostfixMathCommandI) ((JepComponent)inner).getLightWeightInstance();
    }
    return new ExternalMap((UnaryFunction) fn );
  }
  
  public Object getInner() {
    return inner;
  }
}
