package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

import java.util.Stack;

/**
 * <p>
 * A class to round an input value to an integer, or to a number of decimal places.
 * </p>
 * 
 */
public class Round extends NaryFunction {
	private static final long serialVersionUID = 300L;

	/** Default constructor */
	public Round() {
		numberOfParameters = -1;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		if( n==1 || n==2)
			return true;
		return false;
	}

	@Override
	public void run(Stack<Object> inStack) throws EvaluationException {
		if(curNumberOfParameters ==1) {
			Object param = inStack.pop();
			inStack.push(round(param));
		} else {
			// The last argument is on top, so the decimal places are popped before the value. Only
			// one or two arguments pass checkNumberOfParameters.
			Object r = inStack.pop();
			Object l = inStack.pop();
			inStack.push(round(l,r));
		}
	}

	/** Round a number to the number of decimal places specified. This can be a negative
	 * number as for example round(123.456,-1) gives 120. 
	 * @param l a double
	 * @param r an integer
	 * @return the rounded double as a double
	 * @throws EvaluationException if either argument is not a number
	 */
	public Object round(Object l, Object r) throws EvaluationException {
		if( l instanceof Number && r instanceof Number) {
			int dp = ((Number)r).intValue();
			double val = ((Number)l).doubleValue();
			// Example round(123.456, 2): 12345.6 rounds to 12346, and dividing by 100 gives
			// 123.46. For dp = -1 the scale is 0.1, and the result is multiplied by an exact 10
			// instead of divided by an inexact 0.1: 12.3456 gives 12, then 120.
			double mul = Math.pow(10, dp);
			if(dp<0) {
				double div = Math.pow(10, -dp);
				return round(val*mul)*div;
			} else {
				return round(val*mul)/mul;
			}
		} else if(!(l instanceof Number))
			throw new IllegalParameterException(this,0,Number.class,l);
		else
			throw new IllegalParameterException(this,1,Number.class,r);
	}

	/** Round to nearest integer as a double.
	 * @param param number to round
	 * @return rounded number in double form
	 * @throws EvaluationException if the argument is not a number
	 */
	public Object round(Object param) throws EvaluationException {
		// Halves round up, so 2.5 gives 3 and -2.5 gives -2. NaN becomes 0 through Math.round.
		if(param instanceof Number)
			return round(((Number)param).doubleValue());
		else
			throw new IllegalParameterException(this,0,Number.class,param);
	}

	/** Round to nearest integer
	 * @param val a double
	 * @return rounded value as a double
	 */
	protected double round(double val) {
		// Math.round returns a long which is widened back to a double
		return Math.round(val);
	}

	@Override
	public Object eval(Object[] args) throws EvaluationException {
		if(args.length==1) return round(args[0]);
		else if(args.length==2) return round(args[0],args[1]);
		else return null;
	}
}
