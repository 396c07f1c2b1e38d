package com.brarovel.extensions.statistical.distributions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.Binomial;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.Power;

/**
 * Produces the Binomial C.D.F or P.D.F.
 */
public class BinomialDist extends NaryFunction {

  private static final long serialVersionUID = 350L;

  public BinomialDist() {
    super(3);
  }

  /**
   * With fourArgVersion the fixed count of three is lifted (-1), so an optional fourth cdf flag is
   * accepted.
   */
  public BinomialDist(boolean fourArgVersion) {
    super(fourArgVersion ? -1 : 3);
  }

  @Override
  public Object eval(Object[] args) throws EvaluationException {
    int x = asInt(0, args[0]);
    int n = asInt(1, args[1]);
    double p = asDouble(2, args[2]);
    boolean iscdf=false;
    // Any nonzero fourth argument selects the C.D.F.; without it the P.D.F. is returned.
    if(args.length==4) {
      iscdf=asInt(3,args[3])!=0;
    }
    if(iscdf) {
      return cdf(x,n,p);
    } else {
      return bidist(x, n, p);
    }
  }
  
  /** Binomial distribution given x,n and p
   * @param x the value
   * @param n the number of attempts
   * @param p the probabilities for success in a single attempt
   * @return the Binomial distribution
   */
  public static double bidist(int x, int n, double p) {
    // Example: x=2, n=4, p=0.5 gives 6 * 0.25 * 0.25 = 0.375.
    double co = Binomial.binomDouble(n, x);
    double q = 1.0 - p;
    double px = Power.power(p, x);
    double qx = Power.power(q, n - x);

    return co * px * qx;
  }

  /**
   * Sums bidist for 0..x; a negative x runs no iterations and returns 0.0.
   */
  public static double cdf(int x, int n, double p) {
    double tot=0.0;
    for(int i = 0; i<=x;i++) {
      tot += bidist(i,n,p);
    }
    return tot;
  }
}
