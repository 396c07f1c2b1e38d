/*
 * Sorts a stream-like argument with a comparator, either given directly or built from a
 * two-argument expression function whose numeric sign gives the order. The input Stream comes from
 * the StreamListProcessor looked up in init, so init must run first.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Comparator;
import java.util.stream.Stream;

public class ExternalSort extends UnaryFunction implements JepComponent {

  private static final long serialVersionUID = 410L;

  final Comparator<Object> comp;

  StreamListProcessor lp;

  public ExternalSort(Comparator<Object> comp) {
    this.comp = comp;
  }
  
  public ExternalSort(BinaryFunction fun) {
    // Only the sign of the result matters: for example, -2.5 gives -1, 0.0 gives 0 and 7 gives 1
    // through Double.compare.
    comp = (a,b)-> {
      try {
        Object val = fun.eval(a,b);
        double cond = ((Number)val).doubleValue();
        return Double.compare(cond, 0.0);
      } catch (EvaluationException e) {
        // Comparator cannot throw checked exceptions, so the failure is wrapped and escapes from
        // whichever operation consumes the sorted stream.
        throw new JepRuntimeException(e);
      }
    };
  }
  
  @Override
  public Object eval(Object arg) throws EvaluationException {
    Stream<Object> s = lp.argAsStream(arg); 
    // Sorting is a stateful stream step, performed only when a terminal operation pulls from the
    // result.
    Stream<Object> res = s.sorted(comp);
    return res;
  }

  @Override
  public void init(Jep jep) {
    lp = jep.getAdditionalComponent(StreamListProcessor.class);
  }

  @Override
  public JepComponent getLightWeightInstance() {
    return new ExternalSort(comp);
  }
}
