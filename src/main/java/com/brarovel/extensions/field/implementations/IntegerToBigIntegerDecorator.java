package com.brarovel.extensions.field.implementations;

import com.brarovel.extensions.field.FieldI;

import java.math.BigInteger;

/**
 * FieldDecorator that converts integers to BigInteger.
 */
public class IntegerToBigIntegerDecorator extends FieldDecorator {
	private static final long serialVersionUID = 330L;
	/**
	 * Defaults to false: results stay BigInteger unless this is set.
	 */
	boolean simplifyResults = false;

	/**
	 * Base constructor.  Results are not converted back to Integers.
	 * @param base base field
	 */
	public IntegerToBigIntegerDecorator(FieldI base) {
		super(base);
	}	

	/**
	 * Option constructor.
	 * Allows the option to convert BigIntegers that can be represented
	 * by Integers back to Integers.
	 * @param base base field
	 * @param simplifyResults indicates whether to simplify BigIntegers back to Integers
	 */
	public IntegerToBigIntegerDecorator(FieldI base, boolean simplifyResults) {
		super(base);
		this.simplifyResults = simplifyResults;
	}

	/** {@inheritDoc} */
	@Override
	public Object convertInput(Object o) {
		// Integer, Short and Long widen exactly; every other value, including Double and
		// BigInteger, is returned unchanged.
		if (o instanceof Integer) {
			return BigInteger.valueOf(((Integer)o).intValue());
		} else if (o instanceof Short) {
			return BigInteger.valueOf(((Short)o).shortValue());
		} else if (o instanceof Long) {
			return BigInteger.valueOf(((Long)o).longValue());
		}	
		return o;
	}

	/** {@inheritDoc} */
	@Override
	public Object convertOutput(Object o) {
		// intValue keeps only the low 32 bits, so the equals check restores an Integer just when
		// no bits were lost: 5 gives 5, 2^40 stays BigInteger.
		if (simplifyResults && o instanceof BigInteger) {
			BigInteger b = (BigInteger)o;
			int i = b.intValue();
			if (b.equals(BigInteger.valueOf(i)))
				return i;
		}
		return o;
	}
}
