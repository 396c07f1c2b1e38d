/*
 * Sorts a list with a Java Comparator: elements are copied into an ArrayList, sorted with
 * List.sort, and turned back into a list by the ListProcessor.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Sorts by the given comparator; the sort is stable, so elements the comparator reports as equal
 * keep their order.
 */
public class ExternalSort extends UnaryFunction implements JepComponent 
{
  private static final long serialVersionUID = 410L;
  ListProcessor lp;
  final Comparator<Object> comp;
  FieldI field;
  
  
  public ExternalSort(Comparator<Object> comp) {
    this.comp = comp;
  }
  
  @Override
  public void init(Jep jep) {
    this.lp = jep.getAdditionalComponent(ListProcessor.class);
  }

  public Object eval(Object l) throws EvaluationException {
    Iterable<?> ls = lp.fromArgs(l);
    ArrayList<Object> ts = new ArrayList<Object>();
    try {
      for(Object o: ls) {
        ts.add(o);
      }
      ts.sort(comp);
    } catch(JepRuntimeException jre) {
      throw (EvaluationException) jre.getCause();
    }
    return lp.fromCollection(ts);
  }
  

  @Override
  public JepComponent getLightWeightInstance() {
    // The copy reuses the same comparator and gets its own lp when init runs on it.
    return new ExternalSort(comp);
  }

}
