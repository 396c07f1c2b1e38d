package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

/**
 * The binomial coefficient binom(n,k), the number of ways of choosing k items from n.
 */
public class Binomial extends BinaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object n, Object k) throws EvaluationException {
		int ni = asStrictInt(0, n);
		int ki = asStrictInt(1, k);
		if(ni<0 || ki<0 || ki>ni)
			throw new EvaluationException(JepMessages.format("functions.Binomial.IllegalValuesForArguments", getName(), n, k));
		return binomDouble(ni, ki);
	}

	/**
	 * Calculates the binomial coefficient as a double, which also holds values past the int range.
	 * @param n the number of items
	 * @param k the number chosen
	 * @return n!/(k!(n-k)!), or 0 if k is less than 0 or greater than n
	 */
	public static double binomDouble(int n, int k) {
		if(k<0 || k>n)
			return 0;
		int m = Math.min(k, n-k);
		double res = 1;
		for(int i=1;i<=m;++i)
			res = res * (n-m+i) / i;
		return res;
	}

	/**
	 * Calculates the binomial coefficient.
	 * @param n the number of items
	 * @param k the number chosen
	 * @return n!/(k!(n-k)!), or 0 if k is less than 0 or greater than n
	 */
	public static int binom(int n, int k) {
		if(k<0 || k>n)
			return 0;
		// Uses the smaller of k and n-k; each partial product is itself a binomial coefficient,
		// so the division is exact.
		int m = Math.min(k, n-k);
		long res = 1;
		for(int i=1;i<=m;++i)
			res = res * (n-m+i) / i;
		return Math.toIntExact(res);
	}
}
