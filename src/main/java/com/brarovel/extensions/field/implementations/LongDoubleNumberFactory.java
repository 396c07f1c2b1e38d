/*
 * Produces a Long for whole values and a Double otherwise. Strings, floats and arbitrary Numbers
 * all go through the double path, so the same whole-number test decides each of those cases.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.standard.Complex;

/**
 * A NumberFactory that returns either Long or Double 
 * values depending on what input is used.
 */
public class LongDoubleNumberFactory implements NumberFactory {
	private static final long serialVersionUID = 330L;
	/**
	 * Long constants give the identity values the same type as the whole-number results.
	 */
	public final static Long MINUS_ONE = -1L, ONE = 1L, TWO = 2L, ZERO = 0L;
	
	@Override
	public Object createNumber(String s) {
		return createNumber(Double.parseDouble(s));
	}

	@Override
	public Object createNumber(double d) {
		// The cast truncates toward zero and the long is widened back for the comparison: 7.0
		// gives 7L, while 7.5 stays 7.5.
		long i = (long)d;
		if (i==d) return i;
		return d;
	}
	
	@Override
	public Object createNumber(int v) {
		// int and short inputs are widened, so these paths return Long and never Integer.
		return (long)v;
	}

	@Override
	public Object createNumber(short v) {
		return (long)v;
	}
	
	@Override
	public Object createNumber(long v) {
		return v;
	}

	@Override
	public Object createNumber(float v) {
		return createNumber((double)v);

	}
	@Override
	public Object createNumber(boolean v) {
		return v;
	}

	@Override
	public Object createNumber(Number n) {
		return createNumber(n.doubleValue());
	}

	@Override
	public Object createNumber(Complex c) {
		return c;
	}
	
	@Override
	public Object getMinusOne() {
		return MINUS_ONE;
	}
	
	@Override
	public Object getOne() {
		return ONE;
	}
	
	@Override
	public Object getTwo() {
		return TWO;
	}
	
	@Override
	public Object getZero() {
		return ZERO;
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		return this;
	}

	@Override
	public void init(Jep j) {
		// do nothing
	}

}
