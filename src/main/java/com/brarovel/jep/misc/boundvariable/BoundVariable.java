package com.brarovel.jep.misc.boundvariable;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.Variable;

/**
 * A variable whose value is read from and written to a {@link VariableBinding}.
 */
public class BoundVariable extends Variable {

	private static final long serialVersionUID = 330L;

	/** The binding holding the value */
	protected final VariableBinding binding;

	/**
	 * Create a variable bound to the given binding.
	 * @param name the name of the variable
	 * @param vb the binding
	 */
	public BoundVariable(String name, VariableBinding vb) {
		super(name);
		this.binding = vb;
		setValidValue(true);
	}

	/**
	 * Reads the value from the binding.
	 * @throws JepRuntimeException wrapping any exception of the binding
	 */
	@Override
	public Object getValue() {
		try {
			return binding.getValue();
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw new JepRuntimeException(new EvaluationException(e));
		}
	}

	/**
	 * Writes the value to the binding, unless the variable is a constant.
	 * @throws JepRuntimeException wrapping any exception of the binding
	 */
	@Override
	protected boolean setValueRaw(Object object) {
		if (isConstant()) {
			return true;
		}
		try {
			binding.setValue(object);
		} catch (IllegalArgumentException | IllegalAccessException e) {
			throw new JepRuntimeException(new EvaluationException(e));
		}
		setValidValue(true);
		return false;
	}

	/**
	 * @return the binding
	 */
	public VariableBinding getBinding() {
		return binding;
	}
}
