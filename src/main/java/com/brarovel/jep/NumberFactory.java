/*
 * Declares how an expression's numeric values are built: one createNumber overload per source
 * type, from parsed text to Complex, each able to throw ParseException, plus accessors for the
 * constants zero, one, minus one and two.
 */
package com.brarovel.jep;

import com.brarovel.jep.standard.Complex;

/**
 * Creates the numbers of an expression.
 */
public interface NumberFactory extends JepComponent {
	Object createNumber(String value) throws ParseException;

	Object createNumber(double value) throws ParseException;

	Object createNumber(int value) throws ParseException;

	Object createNumber(short value) throws ParseException;

	Object createNumber(long value) throws ParseException;

	Object createNumber(float value) throws ParseException;

	Object createNumber(boolean value) throws ParseException;

	Object createNumber(Number value) throws ParseException;

	Object createNumber(Complex value) throws ParseException;

	Object getZero();

	Object getOne();

	Object getMinusOne();

	Object getTwo();
}
