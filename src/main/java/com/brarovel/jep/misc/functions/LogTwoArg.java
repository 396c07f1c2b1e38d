package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.reals.RealBinaryFunction;
import com.brarovel.jep.standard.Complex;

import java.text.MessageFormat;

/** Two argument version of log */
public class LogTwoArg extends BinaryFunction  implements RealBinaryFunction {

private static final long serialVersionUID = 330L;

/**
 * When true, a negative first argument gives NaN instead of a complex result.
 */
private final boolean strict;

public LogTwoArg(boolean strict) {
	this.strict =strict;
}

public LogTwoArg() {
	strict=false;
}

@Override
public Object eval(Object l,Object r) throws EvaluationException {
	return log(l,r);
}


//returns the log of param to the given base
public Object log(Object param, Object base) throws EvaluationException
{
	{
		// The base is argument index 1. A base of 0 fails this check, as Math.log(0) is negative
		// infinity.
		double n = asDouble(1,base);
		if(n<=0) throw new EvaluationException(
				MessageFormat.format(
						JepMessages.getString("misc.functions.LogTwoArg.SecondArgumentMustBePositive"),
						getName(),
						n));
		double logN = Math.log(n);
		if (param instanceof Number) {
			// check we haven't got a negative
			// if we do: and strict mode return NaN
			// otherwise a complex result is returned
			{
				double num = ((Number) param).doubleValue();
				// Example: log(8,2) = 2.079/0.693 = 3.
				if(num>=0)
					return Math.log(num)/logN;
				else if(Double.isNaN(num))
					return NaN;
				else if(strict)
					//return NaN in strict mode
					return NaN;
				else {
					// create a complex number and get result of logN as a complex
					Complex temp = new Complex(num);
					// Non-strict negative input: log(-8,2) = (ln 8 + πi)/ln 2 = 3 + 4.53i.
					return temp.log().div(new Complex(logN));
				}
			}
		} else if (param instanceof Complex) {
			return ((Complex) param).log().div(new Complex(logN));
		}
		throw new IllegalParameterException(this,0,param);
	}
}



@Override
public double evaluate(double l, double r) {
	// No sign checks here, so a negative value or base gives NaN rather than an exception or a
	// complex value.
	return Math.log(l)/Math.log(r);
}
}
