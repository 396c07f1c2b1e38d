/*
 * Computes n! as a Long by multiplying the integers 2 through n, and rejects any n above 20.
 */
package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.UnaryFunction;

import java.text.MessageFormat;

/**
 * Example {@link com.brarovel.jep.functions.PostfixMathCommand} which calculates factorial.
 * 
 */
public class Factorial extends UnaryFunction {
	
	private static final long serialVersionUID = 350L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		long n;
		n = asLong(0,arg);
		Long res;
		// 20! is the largest factorial that fits in a long, so a larger n would overflow; an n of
		// zero or below skips the loop and gives 1.
		if(n>20) 
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Factorial.Overflow"),n));
		long r=1;
		for(long i=2; i<=n; ++i)
			r*=i;
		res = r;
		return res;
	}
}
