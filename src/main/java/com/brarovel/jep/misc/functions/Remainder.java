package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.reals.RealBinaryFunction;

/**
 * The term "Remainder function" as implemented here corresponds
 * to what is elsewhere called a "mod function" with variants that
 * either return modulus (positive result) or remainder (same sign
 * as divisor). Quotient variants are also provided.
 */
public class Remainder extends BinaryFunction implements RealBinaryFunction {
private static final long serialVersionUID = 300L;

public enum Type {
    /**
     * This corresponds to what is elsewhere referred to as the mod function
     * (as in "x mod n") or the remainder function. In the result of the remainder
     * function the sign corresponds to that defined by the dividend of the function,
     * not the divisor.
     */
	TRUNCATED,
    /**
     * This corresponds to what is elsewhere referred to as the mod function
     * (as in "x mod n") or the remainder function. In the result of the mod
     * function the sign corresponds to that defined by the divisor of the function,
     * not the dividend.
     */
	FLOOR,
    /**
     * This corresponds to what is elsewhere referred to as the mod function
     * and ensures that the result is never negative
     */
	EUCLIDEAN,
    /**
     * This corresponds to what is elsewhere referred to as the quotient,
     * and corresponds to the function that takes dividend and divisor
     * and returns the result of integer division with a result = [d/n]
     * where the fractional part of the result is discarded by truncation
     * toward zero.
     *  
     */
	TRUNCATED_QUOTIENT,
    /**
     * This corresponds to what is elsewhere referred to as the quotient
     * and arranges for the dividend to be adjusted so that the remainder
     * takes the sign of the divisor. The quantity
     * [(d-(d % n))/n]
     * is the result of the division rounded toward negative infinity.
     */
	FLOOR_QUOTIENT,
	/**
	 * The quotient matching a remainder which is never negative.
     */
	EUCLIDEAN_QUOTIENT
}

final Type type;

/**
 * @param type the Type of the modulo operation
 */
public Remainder(Type type) {
	this.type = type;
}

@Override
public Object eval(Object l, Object r) throws EvaluationException {
	// Both arguments become doubles, so integer inputs come back as double results.
	double ld = asDouble(0,l);
	double rd = asDouble(1,r);
	return evaluate(ld, rd);
}

/**
 * @param dividend the dividend of the modulo operation
 * @param divisor the divisor of the modulo operation
 * @return the result of the modulo operation
 */
@Override
public double evaluate(double dividend,double divisor) {
	// Java % truncates toward zero, so r takes the dividend's sign: -7 % 3 = -1 and 7 % -3 = 1. A
	// zero divisor gives NaN, which every case returns unchanged.
	double r = dividend % divisor;
	switch(type) {
	case TRUNCATED:
		// just return the standard result of a remainder
		break;
	// Adding the divisor moves r to the divisor's side. -7 with 3 gives -1+3 = 2, and 7 with -3
	// gives 1-3 = -2.
	case FLOOR:
		// sign of r must match sign of divisor
		if((r>0 && divisor<0) || (r<0 && divisor>0) )
			r+=divisor;
		break;
	// Adds |divisor| to a negative r, so -7 with either 3 or -3 gives 2.
	case EUCLIDEAN:
		//never negative
		if(r<0) {
			// no need to check for 0 
			// if r is 0 the result is 0
			if(divisor>0) {
				r+=divisor;
			} else {
				r-=divisor;
			}
		}
		break;
	// Subtracting r first makes the division exact: (-7 - (-1))/3 = -2.
	case TRUNCATED_QUOTIENT:
		// quotient based on the truncated remainder
		r = (dividend-r)/divisor;
		break;
	case FLOOR_QUOTIENT:
		// note sign of r must match divisor
		if((r>0 && divisor<0) || (r<0 && divisor>0) )
			r+=divisor;
		// Uses the floored remainder: (-7 - 2)/3 = -3.
		r = (dividend-r)/divisor;
		break;
	case EUCLIDEAN_QUOTIENT:
		//need non-negative remainder
		if(r<0) {
			if(divisor>0) {
				r+=divisor;
			} else {
				r-=divisor;
			}
		}
		// Uses the non-negative remainder: -7 with -3 gives (-7 - 2)/-3 = 3.
		r = (dividend-r)/divisor;
		break;
	}
	return r;
}
}
