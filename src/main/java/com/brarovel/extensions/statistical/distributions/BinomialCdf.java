/*
 * Exposes the cumulative binomial probability as an expression function, reading x and n as
 * integers and p as a double, then delegating to BinomialDist.cdf.
 */
package com.brarovel.extensions.statistical.distributions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.NaryFunction;

public class BinomialCdf extends NaryFunction {

  private static final long serialVersionUID = 350L;

  @Override
  public Object eval(Object[] args) throws EvaluationException {
    int x = asInt(0, args[0]);
    int n = asInt(1, args[1]);
    double p = asDouble(2, args[2]);
    return BinomialDist.cdf(x, n, p);
  }
}
