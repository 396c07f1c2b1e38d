package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.standard.Complex;

/**
 * FieldDecorator that converts all Number values to Complex numbers.
 */
public class NumberToComplexDecorator extends FieldDecorator {
	private static final long serialVersionUID = 330L;
	/**
	 * Defaults to false: Complex results are not turned back into real values.
	 */
	boolean simplifyResults = false;
	
	/**
	 * Base constructor.
	 * <p>
	 * Results are not converted back to real values.
	 * @param base the base field.
	 */
	public NumberToComplexDecorator(FieldI base) {
		super(base);
	}	

	/**
	 * Option constructor.
	 * <P>
	 *  simplifyResults : Converts Complex numbers where the imaginary part is
	 * zero to Number values by calling re().
	 * @param base The base field.
	 * @param simplifyResults Indicates whether to convert Complex numbers back to real values.
	 */
	public NumberToComplexDecorator(FieldI base, boolean simplifyResults) {
		super(base);
		this.simplifyResults = simplifyResults;
	}

	/** {@inheritDoc} */
	@Override
	public Object convertInput(Object o) {
		// Every Number, integer or not, becomes Complex; non-Number values pass through unchanged.
		if (o instanceof Number) {
			return new Complex((Number)o);
		} else
			return o;
	}

	/** {@inheritDoc} */
	@Override
	public Object convertOutput(Object o) {
		if (simplifyResults && o instanceof Complex) {
			Complex b = (Complex)o;
			// Only an imaginary part exactly equal to 0 is simplified, and the result is whatever
			// re() returns.
			if (b.im()==0) return b.re();
		}
		return o;
	}
}
