/*
 * Makes every variable it creates an AtomicVariable. The name-only form leaves the value unset and
 * not marked valid, while the two-argument form stores the value and marks it valid.
 */
package com.brarovel.jep.misc.threadsafeeval;

import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableFactory;

public class AtomicVariableFactory extends VariableFactory {

	private static final long serialVersionUID = 410L;

	/* (non-Javadoc)
	 * @see com.brarovel.jep.VariableFactory#createVariable(java.lang.String)
	 */
	@Override
	public Variable createVariable(String name) {
		return new AtomicVariable(name);
	}
	
	@Override
	public Variable createVariable(String name, Object value) {
		return new AtomicVariable(name, value);
	}

}
