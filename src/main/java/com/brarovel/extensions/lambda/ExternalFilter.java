/*
 * Filters a list with a Java Predicate instead of an expression closure, collecting into a list
 * from the ListProcessor the elements for which the predicate returns true.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.List;
import java.util.function.Predicate;

/**
 * A filter function that takes a single element predicate
 * and returns the list of elements satisfying it.
 * An evaluation error in the predicate counts as not matching.
 */
public class ExternalFilter extends UnaryFunction implements JepComponent {
  private static final long serialVersionUID = 410L;
  private ListProcessor lp = null;
  final Predicate<Object> filter;

  public ExternalFilter(UnaryFunction inner) {
    // Wraps a UnaryFunction whose result is cast to Boolean; an EvaluationException from it makes
    // the element count as not matching rather than ending the filter.
    this.filter = (x) -> {
      try {
        return (Boolean) inner.eval(x);
      } catch (EvaluationException e) {
      }
      return false;
    };
  }

  public ExternalFilter(Predicate<Object> filter) {
    this.filter = filter;
  }

  @Override
  public Object eval(Object l) throws EvaluationException {
    Iterable<?> ls;
    try {
      ls = lp.fromArgs(l);
    } catch (NullPointerException npe) {
      if (lp == null)
        throw new EvaluationException("list processor not set");
      throw npe;
    }

    List<Object> lo = lp.makeList();
    for (Object o : ls) {
      if (filter.test(o)) {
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
    // The copy shares the same predicate instance, so a stateful predicate is used by both.
    return new ExternalFilter(filter);
  }
}
