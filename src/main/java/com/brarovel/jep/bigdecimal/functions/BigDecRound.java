package com.brarovel.jep.bigdecimal.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.Round;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds a BigDecimal to a whole number, round(x), or to a number of decimal
 * places, round(x,dp), using a given rounding mode (HALF_UP by default).
 * As with {@link Round} the number of places can be negative: round(123.456,-1) gives 1.2E+2.
 */
public class BigDecRound extends Round {
	private static final long serialVersionUID = 350L;
	final RoundingMode mode;

	/**
	 * Creates the function rounding HALF_UP.
	 */
	public BigDecRound() {
		this(RoundingMode.HALF_UP);
	}

	/**
	 * Creates the function.
	 * @param mode the rounding mode to use
	 */
	public BigDecRound(RoundingMode mode) {
		this.mode = mode;
	}

	@Override
	public Object round(Object l, Object r) throws EvaluationException {
		BigDecimal val = BigDecAdd.toBigDec(l);
		if(val==null) throw new IllegalParameterException(this,0,BigDecimal.class,l);
		if(!(r instanceof Number)) throw new IllegalParameterException(this,1,Number.class,r);
		return val.setScale(((Number)r).intValue(), mode);
	}

	@Override
	public Object round(Object param) throws EvaluationException {
		BigDecimal val = BigDecAdd.toBigDec(param);
		if(val==null) throw new IllegalParameterException(this,0,BigDecimal.class,param);
		return val.setScale(0, mode);
	}
}
