/*
 * Creates XVariable objects, so every variable made through this factory can store an equation. A
 * copy starts from the superclass copy and then refers to the same equation node as its source.
 */
package com.brarovel.extensions.xjep;

import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableFactory;

/**
 * A VariableFactory which creates {@link XVariable}s.
 */
public class XVariableFactory extends VariableFactory {
	private static final long serialVersionUID = 330L;

	@Override
	public Variable createVariable(String name, Object value) {
		return new XVariable(name, value);
	}

	/** Copies the variable, including its equation. */
	@Override
	public Variable copyVariable(Variable var) {
		Variable newvar = super.copyVariable(var);
		// The equation is set only when both variables are XVariables and the source has one;
		// otherwise the plain copy is returned.
		if (var instanceof XVariable && newvar instanceof XVariable && ((XVariable) var).hasEquation()) {
			((XVariable) newvar).equation = ((XVariable) var).getEquation();
		}
		return newvar;
	}
}
