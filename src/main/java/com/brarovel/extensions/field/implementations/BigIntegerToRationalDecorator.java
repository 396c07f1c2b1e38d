package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;

import java.math.BigInteger;

/**
 * A {@link FieldDecorator} that converts BigInteger values to and from its {@link FieldI} implementation.
 * This allows multiplication and division with a Rational to results 
 * in full precision.
 */
public class BigIntegerToRationalDecorator extends FieldDecorator {
	private static final long serialVersionUID = 350L;
	/**
	 * False by default, so integer-valued results stay Rational.
	 */
	boolean simplifyResults = false;
	
	/**
	 * Default constructor. Results of all operations are left as 
	 * Rational values even if they can be represented exactly as an integer.
	 * @param field the field implementation to decorate
	 */
	public BigIntegerToRationalDecorator(FieldI field) {
		super(field);
	}
	
	/**
	 * Constructor specifying if all output should be simplified to BigInteger if possible.
	 * If true then any value represented as a Rational with denominator equal to 1 will be 
	 * converted to a BigInteger.
	 * @param field the wrapped field
	 * @param simplifyResults if true convert any Rational results with denominator 1 to BigInteger
	 */
	public BigIntegerToRationalDecorator(FieldI field, boolean simplifyResults){
		super(field);
		this.simplifyResults=simplifyResults;
	}

	/**
	 * Convert input Integer, Long, Short and BigInteger values to Rational
	 */
	@Override
	public Object convertInput(Object z) {
		if(z instanceof Rational) {
			return z;
		}
		// Only Integer, Long, Short and BigInteger are converted. Byte, Double, BigDecimal and
		// other types pass through unchanged.
		if( z instanceof Integer) {
			return new Rational( ((Integer)z).intValue());
		} else if( z instanceof Long) {
			return new Rational( ((Long)z).longValue());
		} else if( z instanceof Short) {
			return new Rational( ((Short)z).shortValue());
		} else if( z instanceof BigInteger) {
			return new Rational( (BigInteger)z );
		}
		return z;
	}

	@Override
	public Object convertOutput(Object z) {
		if(simplifyResults) {
			if( z instanceof Rational) {
				Rational r = (Rational) z;
				// Only a denominator of exactly one triggers conversion; 6/1 becomes the
				// BigInteger 6.
				if(r.getDenominator().equals(BigInteger.ONE)) {
					return ((Rational) z).getNumerator();
				}
			}
		}
		return z;
	}

}
