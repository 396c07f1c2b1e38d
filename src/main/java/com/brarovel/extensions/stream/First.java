/*
 * Returns the first element of an argument turned into a stream, or null when that stream is
 * empty, using a StreamListProcessor fetched from the Jep instance in init.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Optional;
import java.util.stream.Stream;

public class First extends UnaryFunction implements JepComponent {
private static final long serialVersionUID=410L;

  /**
   * Stays null until init runs, so eval depends on init having been called first.
   */
  StreamListProcessor lp;
  
  @Override
  public Object eval(Object arg) throws EvaluationException {
    Stream<Object> s = lp.argAsStream(arg);
    Optional<Object> res = s.findFirst();
    if(res.isPresent()) return res.get();
    return null;
  }
  
  @Override
  public void init(Jep jep) {
    lp = (StreamListProcessor) jep.getAdditionalComponent(StreamListProcessor.class);
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    // The fresh instance has no processor until its own init is called.
    return new First();
  }

}
