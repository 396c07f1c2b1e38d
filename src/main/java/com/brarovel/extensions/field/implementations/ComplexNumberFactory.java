/*
 * Builds Complex numbers for the parser: a string literal is parsed as a double and wrapped in a
 * Complex, and an existing Complex is passed through.
 */
package com.brarovel.extensions.field.implementations;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.standard.Complex;

/**
 * A simple number factory to create Complex Numbers.
 */
public class ComplexNumberFactory extends SimpleNumberFactory {
    
	private static final long serialVersionUID = 330L;
	
	/**
     * Create a Complex number factory
     */
	public ComplexNumberFactory() {
        super(new Complex(-1.0),new Complex(0.0),new Complex(1.0),new Complex(2.0));
    }

    @Override
	public Object createNumber(String fromString) throws ParseException
    {
        double d1;
        try {
            d1 = Double.parseDouble(fromString);
        } catch (NumberFormatException e) {
            // A malformed literal such as "1..2" surfaces as a ParseException carrying the
            // NumberFormatException.
            throw new ParseException(e);
        }
        return new Complex(d1);
    }
    
    @Override
	public Object createNumber(Complex fromNumberI) {
        // The same instance is returned, not a copy.
        return fromNumberI;
    }
}
