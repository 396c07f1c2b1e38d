/*
 * Rounds as its base class does but through Math.rint, so exact halves go to the even neighbour;
 * the base class's run calls the one- and two-argument round methods overridden here.
 */
package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

/** Round a number to the closest integer
 *
 */
public class RInt extends Round {
	private static final long serialVersionUID = 300L;

	protected double rint(double param) {
		return Math.rint(param);
	}

	@Override
	public Object round(Object arg) throws EvaluationException {
		if( arg instanceof Number) {
			return rint(((Number) arg).doubleValue());
		} else
			throw new IllegalParameterException(this,0,Number.class,arg);
	}

	@Override
	public Object round(Object l, Object r) throws EvaluationException {
		if( l instanceof Number && r instanceof Number) {
			int dp = ((Number)r).intValue();
			double val = ((Number)l).doubleValue();
			double mul = Math.pow(10, dp);
			if(dp<0) {
				double div = Math.pow(10, -dp);
				return rint(val*mul)*div;
			} else {
				// For dp 1 and val 2.25: 2.25*10 is 22.5, rint gives 22, and dividing by 10 gives
				// 2.2, where Math.round would give 2.3.
				return rint(val*mul)/mul;
			}
		} else if(!(l instanceof Number))
			throw new IllegalParameterException(this,0,Number.class,l);
		else
			throw new IllegalParameterException(this,1,Number.class,r);
	}

}
