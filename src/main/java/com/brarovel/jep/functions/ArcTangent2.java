package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.reals.RealBinaryFunction;

/**
 * The two argument arc tangent function, atan2(y,x): the angle of the point (x,y).
 */
public class ArcTangent2 extends BinaryFunction implements RealBinaryFunction {
	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object y, Object x) throws EvaluationException {
		double yd = asDouble(0,y);
		double xd = asDouble(1,x);
		return Math.atan2(yd, xd);
	}

	@Override
	public double evaluate(double y, double x) {
		return Math.atan2(y, x);
	}
}
