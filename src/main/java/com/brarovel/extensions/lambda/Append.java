/*
 * Concatenates two list arguments into a new list built by the ListProcessor that init obtains
 * from Jep, copying every element of the first and then of the second in iteration order, with
 * duplicates kept.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.List;

/**
 * Append two lists.
 * <p>Takes two lists as parameters and returns a single list containing the elements of both.</p>
 */
public class Append extends BinaryFunction implements JepComponent  {

  private static final long serialVersionUID = 400L;
  ListProcessor lp;

  @Override
  public Object eval(Object l1, Object l2) throws EvaluationException {
    
    // Fails early when init has not been called, since lp is the only source of list conversion.
    if (this.lp == null)
      throw new EvaluationException("map: list processor not set");

    List<Object> ro = this.lp.makeList();

    for (Object o : this.lp.fromArgs(l1)) {
      ro.add(o);
    }

    for (Object o : this.lp.fromArgs(l2)) {
      ro.add(o);
    }

    return this.lp.fromList(ro);
  }

  @Override
  public void init(Jep jep) {
    this.lp = jep.getAdditionalComponent(ListProcessor.class);
  }
  
  @Override
  public JepComponent getLightWeightInstance() {
    return new Append();
  }
}
