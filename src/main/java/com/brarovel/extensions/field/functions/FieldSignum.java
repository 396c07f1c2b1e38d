package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.UnaryFunction;

/**
 * Signum function 1 if x>0, 0 if x=0 -1 if x<0.
 *
 */
public class FieldSignum extends UnaryFunction {
    
    /** Versioning */
    private static final long serialVersionUID = 350L;

    /** The field instance */
	final FieldI field;
	
	/**
	 * Constructor.
	 * @param field the field instance
	 */
	public FieldSignum(FieldI field)
	{
		this.field = field;
	}

	
	/**
	 * Returns the sign of the argument.
	 *
	 * @param x the argument
	 * @return one, zero or minus one
	 */
	@Override
	public Object eval(Object x) throws EvaluationException
	{
		// zero and one are fetched from the field on each call rather than cached.
		if( field.gt(x,field.getZero()))
			return field.getOne();
		if(field.lt(x, field.getZero()))
			return field.neg(field.getOne());
		// Reached when x is neither greater nor less than zero.
		return field.getZero();
	}

}
