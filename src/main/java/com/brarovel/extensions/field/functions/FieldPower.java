package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * Power function x^y.
 * Simply calls the power function of the field.
 * 
 *
 */
public class FieldPower extends BinaryFunction {
    
    /** Versioning */
    private static final long serialVersionUID = 350L;

    /** The field instance */
	final FieldI field;
	
	/**
	 * Constructor.
	 * @param field the field instance
	 */
	public FieldPower(FieldI field)
	{
		this.field = field;
	}

	/**
	 * Returns x^y.
	 * @param x the base
	 * @param y the exponent
	 * @return x^y
	 */
	@Override
	public Object eval(Object x, Object y) throws EvaluationException
	{
		// All cases, such as negative or fractional exponents, are left to the field's pow.
		return field.pow(x,y);
	}

}
