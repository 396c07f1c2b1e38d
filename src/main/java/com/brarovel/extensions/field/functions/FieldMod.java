package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * Remainder function a mod b.
 *
 */
public class FieldMod extends BinaryFunction {
    
    /** Versioning */
    private static final long serialVersionUID = 350L;

    /** The field instance */
	final FieldI field;
	
	/**
	 * Constructor.
	 * @param field the field instance
	 */
	public FieldMod(FieldI field)
	{
		this.field = field;
	}

	/**
	 * Returns the remainder a mod b.
	 *
	 */
	@Override
	public Object eval(Object x, Object y) throws EvaluationException
	{
		// Behaviour for a zero divisor and for negative arguments is whatever the field's mod
		// does.
		return field.mod(x,y);
	}

}
