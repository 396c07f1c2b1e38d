/*
 * Returns the first element of a list by taking one step of its iterator; for an empty list the
 * result comes from zeroLengthResultOrException, driven by the behaviour kept in zeroLengthHelper.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.util.Iterator;

/**
 * Return the first element of a list.
 * 
 * For an empty list the zero length behaviour decides the result. <br/>
 * eg {@code first([1,2,3])} returns {@code 1}
 */

public class First extends UnaryFunction implements JepComponent,ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI
{
  private static final long serialVersionUID = 400L;

  ListProcessor lp;
  ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();

  @Override
  public Object eval(Object listObj) throws EvaluationException {
    Iterable<?> ls;
    // Only a missing lp turns a NullPointerException into an evaluation error; others are rethrown
    // unchanged.
    try {
      ls = lp.fromArgs(listObj);
    } catch(NullPointerException npe){
      if(lp==null)
          throw new EvaluationException("first: list processor not set");
      throw npe;
    }
    
    Iterator<?> it = ls.iterator();
    if(it.hasNext()) {
      return it.next();
    }
    return zeroLengthResultOrException(getName());
  }
  
    @Override
    public void init(Jep jep) {
      this.lp = jep.getAdditionalComponent(ListProcessor.class);
    }
    
    @Override
    public JepComponent getLightWeightInstance() {
      First f = new First();
      // The copy takes over the configured zero length behaviour and value, so copies answer an
      // empty list the same way.
      f.zeroLengthHelper.setZeroLengthBehaviourAndValue(zeroLengthHelper);
      return f;
    }

    @Override
    public ZeroLengthBehaviourI getZeroLengthHelper() {
      return zeroLengthHelper;
    }

}
