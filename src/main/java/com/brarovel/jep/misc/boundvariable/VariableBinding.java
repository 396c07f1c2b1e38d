package com.brarovel.jep.misc.boundvariable;

import java.io.Serializable;

/**
 * The binding of a variable to some other object which holds its value.
 * 
 * @see BoundVariable
 * @see VariableBindingMapper
 */
public interface VariableBinding extends Serializable {

	/**
	 * Gets the value of the bound object.
	 * @return the value
	 * @throws IllegalArgumentException if the value cannot be read
	 * @throws IllegalAccessException if access is not allowed
	 */
	Object getValue() throws IllegalArgumentException, IllegalAccessException;

	/**
	 * Sets the value of the bound object.
	 * @param value the new value
	 * @throws IllegalArgumentException if the value cannot be set
	 * @throws IllegalAccessException if access is not allowed
	 */
	void setValue(Object value) throws IllegalArgumentException, IllegalAccessException;
}
