/*
 * Returns the absolute value of its one argument as a BigDecimal, converting boxed numbers with
 * BigDecAdd.toBigDec.
 */
package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.math.BigDecimal;

/**
 * Absolute value of a BigDecimal, keeping its scale.
 */
public class BigDecAbs extends UnaryFunction {
	private static final long serialVersionUID = 350L;

	@Override
	public Object eval(Object arg) throws EvaluationException {
		BigDecimal val = BigDecAdd.toBigDec(arg);
		// A null from toBigDec means an unsupported type or a NaN or infinite double.
		if(val==null) throw new IllegalParameterException(this,0,BigDecimal.class,arg);
		// With no MathContext the scale is kept, so -2.50 gives 2.50.
		return val.abs();
	}
}
