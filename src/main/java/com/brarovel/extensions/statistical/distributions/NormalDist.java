package com.brarovel.extensions.statistical.distributions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.NaryFunction;

public class NormalDist extends NaryFunction {
	
	/**
	 * CDF and PDF take exactly three arguments (x, mu, sigma). FOURARG takes an optional fourth
	 * flag that picks the PDF.
	 */
	public enum Type { CDF, PDF, FOURARG }
	
	private static final long serialVersionUID = 350L;
	private final Type type;

	public NormalDist(Type type) {
		// A count of -1 leaves the number of arguments open for FOURARG. The other types are fixed
		// at three.
		super(type==Type.FOURARG?-1:3);
		this.type = type;
	}

	@Override
	public Object eval(Object[] args) throws EvaluationException {
		double x = asDouble(0, args[0]);
		double mu = asDouble(1, args[1]);
		double sigma = asDouble(2, args[2]);
		
		// A nonzero fourth argument returns the PDF. Zero, or no fourth argument, falls through to
		// the CDF.
		if(type == Type.FOURARG && args.length == 4) {
			int pdf = asInt(3,args[3]);
			if(pdf!=0)
				return pdf(x, mu, sigma);
		}
		if(type == Type.PDF)
			return pdf(x, mu, sigma);
		else
			return cdf(x, mu, sigma);
	}
	
	/** Normal PDF.
	 * @param x 
	 * @param mu mean.
	 * @param sigma standard deviation.
	 * @return PDF.
	 */
	public static double pdf(double x, double mu, double sigma) {
		return phi((x-mu)/sigma) / sigma;
	}

	/** Standard normal PDF.
	 * @param z
	 * @return PDF
	 */
	public static double phi(double z) {
		return Math.exp(-z * z / 2) / Math.sqrt(2 * Math.PI);
	}
	
	/** Normal cumulative density function
	 * @param x
	 * @param mu mean
	 * @param sigma standard deviation
	 * @return P{X <= x}
	 */
	public static double cdf(double x, double mu, double sigma) {
		return Phi((x-mu) / sigma);
	}
	
	/** Standard normal cumulative density function
	 * @param z
	 * @return P{Z &le; z}
	 */
    public static double Phi(double z) {
        // Taylor expansion, summed until the sum no longer changes
        double sum = z;
        double term = z;
        double z2 = z * z;
        double n = 1.0;
        double last = 0;
        // Stops once adding a term no longer changes the sum in double precision.
        while (sum != last) {
            last = sum;
            n += 2.0;
            term *= z2 / n;
            sum += term;
        }
        // 0.9189385332046728 = 0.5 * log(2 * pi)
        return 0.5 + sum * Math.exp(-0.5 * z2 - 0.9189385332046728);
    }
}
