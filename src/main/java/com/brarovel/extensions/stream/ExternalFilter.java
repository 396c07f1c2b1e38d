/*
 * Filters the elements of a stream-like argument with a Java predicate during expression
 * evaluation. The argument is turned into a Stream by the shared StreamListProcessor obtained in
 * init, so init must run before eval.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.function.Predicate;
import java.util.stream.Stream;

public class ExternalFilter extends UnaryFunction implements JepComponent {

  private static final long serialVersionUID = 410L;

  final Predicate<Object> filter;

  StreamListProcessor lp;

  public ExternalFilter(Predicate<Object> filter) {
    this.filter = filter;
  }

  public ExternalFilter(UnaryFunction fun) {
    // A failing evaluation counts as false, so that element is silently dropped rather than
    // aborting the stream.
    filter = t-> {
      try {
        return (Boolean) fun.eval(t);
      } catch (EvaluationException e) {
        return false;
      }};
  }

  @Override
  public Object eval(Object arg) throws EvaluationException {
    Stream<Object> s = lp.argAsStream(arg); 
    // Filtering is lazy: the predicate runs only when a later operation consumes the returned
    // stream.
    Stream<Object> res = s.filter(filter);
    return res;
  }

  @Override
  public void init(Jep jep) {
    lp = jep.getAdditionalComponent(StreamListProcessor.class);
  }

  @Override
  public JepComponent getLightWeightInstance() {
    // The copy reuses the same predicate and gets its processor only when its own init runs.
    return new ExternalFilter(filter);
  }

}
