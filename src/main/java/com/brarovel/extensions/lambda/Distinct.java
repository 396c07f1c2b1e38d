/*
 * Removes repeated elements from a list, keeping the first occurrence of each and the original
 * order, by comparing each incoming element with equals against everything already kept.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.List;

/**
 * return a list of unique elements
 * 
 * may be extremely inefficient for large lists!
 */
public class Distinct extends UnaryFunction implements JepComponent 
{
  private static final long serialVersionUID = 400L;
  ListProcessor lp;

  @Override
  public Object eval(Object l) throws EvaluationException {
    
    Iterable<?> ls;
    // A NullPointerException is translated into an evaluation error only when init has not set lp;
    // any other one is rethrown.
    try {
      ls = lp.fromArgs(l);
    } catch(NullPointerException npe){
      if(lp==null)
          throw new EvaluationException("map: list processor not set");
      throw npe;
    }
    
    List<Object> lo = lp.makeList();
    // The scan is quadratic in the list length; [1,2,1,3] yields [1,2,3].
    for(Object o: ls) {
      boolean dup=false;
      for(Object old: lo) {
        if(old.equals(o)) {
          dup = true;
        }
      }
      if(!dup) {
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
    return new Distinct();
  }
  
}
