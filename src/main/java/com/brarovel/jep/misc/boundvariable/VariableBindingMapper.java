package com.brarovel.jep.misc.boundvariable;

import java.io.Serializable;

/**
 * Maps the name of a variable to a {@link VariableBinding}.
 * 
 * @see BoundVariableFactory
 */
public interface VariableBindingMapper extends Serializable {

	/**
	 * Finds the binding for a variable name.
	 * @param name the name of the variable
	 * @return the binding, or null if the name is not mapped
	 */
	VariableBinding mapVariableName(String name);
}
