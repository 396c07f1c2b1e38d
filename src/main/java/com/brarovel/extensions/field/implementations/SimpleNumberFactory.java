package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.standard.Complex;

/** A number factory that delegates all operations to one method
 * <code>createNumber(String value)</code>. 
 * There is no checking for whether the original number types have a larger scope than
 * the target type, so numbers may lost value (for example being truncated to integers).
 *  */
public abstract class SimpleNumberFactory implements NumberFactory {
	private static final long serialVersionUID = 330L;
	final Object zero, one, two, minusone;
	/**
	 * These abstract calls run from the superclass constructor, before any subclass field is set,
	 * so a subclass's createNumber(String) must not depend on its own fields.
	 */
	public SimpleNumberFactory() throws ParseException {
		one=createNumber("1");
		two=createNumber("2");
		minusone=createNumber("-1");
		zero=createNumber("0");
	}
	
	/**
	 * Takes the four constants as given, without calling createNumber.
	 */
	public SimpleNumberFactory(Object minusone, Object zero, Object one, Object two) {
		this.minusone=minusone;
		this.zero=zero;
		this.one=one;
		this.two=two;
	}
	
	/** Implement by subclasses. */
	public abstract Object createNumber(String value) throws ParseException;
	
	/**
	 * Every overload below formats its value with String.valueOf and parses the result, e.g. 2.0
	 * gives "2.0", true gives "true" and a null Number gives "null". The subclass parser must
	 * accept those forms or throw ParseException.
	 */
	public Object createNumber(double value) throws ParseException {
		return createNumber(String.valueOf(value));
	}
	public Object createNumber(int value) throws ParseException {
		return createNumber(String.valueOf(value));
	}
	public Object createNumber(short value) throws ParseException {
		return createNumber(String.valueOf(value));
	}
	public Object createNumber(long value) throws ParseException {
		return createNumber(String.valueOf(value));
	}
	public Object createNumber(float value) throws ParseException {
		return createNumber(String.valueOf(value));
	}
	public Object createNumber(boolean value) throws ParseException {
		return createNumber(String.valueOf(value));
	}
	public Object createNumber(Number value) throws ParseException {
		return createNumber(String.valueOf(value));
	}
	public Object createNumber(Complex value) throws ParseException {
		return createNumber(String.valueOf(value));
	}
	
	/**
	 * The same instance is returned and shared. init does nothing.
	 */
	public JepComponent getLightWeightInstance() {
		return this;
	}
	public void init(Jep jep) {
		
	}
	public Object getMinusOne() {
		return minusone;
	}

	public Object getOne() {
		return one;
	}

	public Object getTwo() {
		return two;
	}

	public Object getZero() {
		return zero;
	}

}
