package com.brarovel.extensions.statistical.distributions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.NaryFunction;

/**
 * Inverse normal CDF. Arguments are (p, mu, sigma).
 */
public class NormalInverse extends NaryFunction {
    private static final long serialVersionUID = 305L;

    public NormalInverse() {
    }

    @Override
    public Object eval(Object[] args) throws EvaluationException {
        double p = asDouble(0, args[0]);
        double mu = asDouble(1, args[1]);
        double sigma = asDouble(2, args[2]);
        return icdf(p, mu, sigma);
    }

    /**
     * Numerators of the power series coefficients used by {@link #ierfCen(double)}.
     */
    static final long[] num = {1L, 1L, 7L, 127L, 4369L, 34807L, 20036983L, 2280356863L, 49020204823L, 65967241200001L,
        15773461423793767L, 655889589032992201L};

    /**
     * Denominators of the power series coefficients used by {@link #ierfCen(double)}.
     */
    static final long[] den = {1L, 1L, 6L, 90L, 2520L, 16200L, 7484400L, 681080400L, 11675664000L, 12504636144000L,
        2375880867360000L, 78404068622880000L};

    /**
     * Return inverse erf(x).
     *
     * @param x the argument
     * @return inverse erf.
     */
    public static double ierf(double x) {
        // w = -log(1 - x^2). It grows as |x| nears 1 and picks which approximation is used.
        double w = -Math.log((1.0 - x) * (1.0 + x));
        // w < 0.5 means 1 - x^2 > e^-0.5 ≈ 0.607, so |x| < about 0.63 uses the power series.
        if (w < 0.5) {
            return ierfCen(x);
        }
        // polynomial approximations in w for the middle and tail regions
        if (w < 5.0) {
            // For the middle region 0.5 ≤ w < 5, t is centred on 2.5, so t runs from -2 to 2.5.
            double t = w - 2.5;
            // Horner form of the polynomial in t. Multiplying by x gives the result the sign of x.
            return (1.5014094114303589 + (0.24664072692394257 + (-0.004177681636065245 + (-0.001253725029528141
                    + (0.00021858086984138936 + (-4.391506536194356e-06
                    + (-3.523387704262859e-06 + (3.432739390518691e-07 + 2.810226362726098e-08 * t) * t) * t) * t)
                    * t) * t) * t) * t) * x;
        }
        // For the tail w ≥ 5, t = sqrt(w) - 3, so t starts near -0.76.
        double t = Math.sqrt(w) - 3.0;
        return (2.832976818084717 + (1.0016740560531616 + (0.00943887047469616 + (-0.007622461300343275
                + (0.005739507731050253 + (-0.003673428436741233
                + (0.0013493432197719812 + (0.0001009505576803349 + -0.0002002142573473975 * t) * t) * t) * t) * t)
                * t) * t) * t) * x;
    }

    /**
     * Inverse error function by power series, used for arguments near zero.
     *
     * @param x the argument
     * @return inverse erf.
     */
    public static double ierfCen(double x) {
        double sum, a, t, x2;
        sum = 0;
        // Works in a = x*sqrt(pi)/2. Term i is num[i]/den[i] * a^(2i+1)/(2i+1).
        a = x * Math.sqrt(Math.PI) / 2;
        x2 = x * x * Math.PI / 4;
        t = a;
        // Truncated after num.length terms. den must have the same length as num.
        for (int i = 0; i < num.length; i++) {
            sum += t * num[i] / (den[i] * (2.0 * i + 1.0));
            t *= x2;
        }
        return sum;
    }

    /**
     * Inverse of standard normal cumulative density function.
     *
     * @param p
     * @return z such that cdf(z) = p.
     */
    public static double iscdf(double p) {
        // Phi(z) = (1 + erf(z/sqrt 2))/2, so z = sqrt(2)*ierf(2p - 1). For example, p = 0.5 gives
        // z = 0.
        double x = ierf(2 * p - 1);
        return Math.sqrt(2) * x;
    }

    /**
     * Inverse of normal distribution cumulative density function.
     *
     * @param p
     * @param mu - mean
     * @param sigma - standard deviation
     * @return z such that cdf(z) = p.
     */
    public static double icdf(double p, double mu, double sigma) {
        // Scales and shifts the standard quantile, e.g. p = 0.5 gives mu.
        return iscdf(p) * sigma + mu;
    }
}
