/*
 * Converts its single argument into a Stream through the StreamListProcessor registered with the
 * Jep instance, so later stream functions can consume it.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

public class StreamFromArray extends UnaryFunction implements JepComponent {
  
  private static final long serialVersionUID = 410L;
  
  StreamListProcessor lp;
  
  @Override
  public Object eval(Object arg) throws EvaluationException {
    return lp.argAsStream(arg);
  }
  
  @Override
  public void init(Jep jep) {
    // Until init has run, lp is null and eval cannot convert anything.
    lp = jep.getAdditionalComponent(StreamListProcessor.class);
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return new StreamFromArray();
  }
}
