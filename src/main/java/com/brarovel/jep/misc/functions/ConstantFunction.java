package com.brarovel.jep.misc.functions;

import com.brarovel.jep.functions.NullaryFunction;

/**
 * A PostfixMathCommand which evaluates to a constant value.
 * 
 */
public class ConstantFunction extends NullaryFunction {
	
	private static final long serialVersionUID = 330L;
	
	/**
	 * Fixed at construction and may be null; eval always returns this same object.
	 */
	private final Object value;
	
	/**
	 * 
	 * @param value the constant value
	 */
	public ConstantFunction(Object value) {
		this.value = value;
	}

	private ConstantFunction() {
		value = null;
	}

	@Override
	public Object eval() {
		return value;
	}
	
	public Object getValue() {
		return value;
	}
}
