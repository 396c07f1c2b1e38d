/*
 * Applies a Java function to each element of a stream-like argument, returning the lazily mapped
 * Stream. The argument is converted by the StreamListProcessor fetched in init, which must
 * therefore precede eval.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.function.Function;
import java.util.stream.Stream;

public class ExternalMap extends UnaryFunction implements JepComponent {

  private static final long serialVersionUID = 410L;

  final Function<Object,Object> map;

  StreamListProcessor lp;

  public ExternalMap(Function<Object,Object> map) {
    this.map = map;
  }

  public ExternalMap(UnaryFunction fun) {
    // An EvaluationException for one element yields null in that position instead of ending the
    // whole stream.
    map = t-> {
      try {
        return fun.eval(t);
      } catch (EvaluationException e) {
        return null;
      }};
  }

  @Override
  public Object eval(Object arg) throws EvaluationException {
    Stream<Object> s = lp.argAsStream(arg); 
    // Because Stream.map is lazy, the function is invoked only when the result is consumed.
    Stream<Object> res = s.map(map);
    return res;
  }

  @Override
  public void init(Jep jep) {
    lp = jep.getAdditionalComponent(StreamListProcessor.class);
  }

  @Override
  public JepComponent getLightWeightInstance() {
    // Shares the mapping function, while lp stays unset until init is called on the copy.
    return new ExternalMap(map);
  }
}
