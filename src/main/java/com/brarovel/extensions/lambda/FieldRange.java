/*
 * Builds the list of field values from a up to b inclusive, stepping by the field's one with the
 * field's add and le, and returns it through the ListProcessor.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.List;

/**
 * Takes two values from the field and returns a list that is the range [m,m+1,m+2,..,n]
 */
public class FieldRange extends BinaryFunction implements JepComponent
{
  private static final long serialVersionUID = 400L;
  ListProcessor lp;
  final FieldI f;
  final Object one;
  
  public FieldRange(FieldI f) {
    this.f = f;
    // one is fetched once here and reused for every step.
    one = f.getOne();
  }

  public Object eval(Object a, Object b) throws EvaluationException {
    List<Object> ls = lp.makeList();
    
    Object x = a;
    // For 1 and 3 this yields [1,2,3]; when a is above b the loop never runs and the list is
    // empty.
    while(f.le(x,b)) {
       ls.add(x);
       x = f.add(x, one);
    }
    
    return lp.fromList(ls);
  }

  @Override
  public void init(Jep jep) {
    this.lp = jep.getAdditionalComponent(ListProcessor.class);
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return new FieldRange(f);
  }
}
