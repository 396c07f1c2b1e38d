package com.brarovel.jep.misc.boundvariable;

import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableFactory;

/** Extends the usual {@link VariableFactory} to return bound {@link Variable}s using
 * a {@link VariableBindingMapper}.
 * If no {@link VariableBindingMapper} is set or no mapping exists a normal {@link Variable} is returned.
 * <p>
 * This uses the {@link #createVariable(String)} for creating a plain {@link Variable} and {@link #createVariable(String, VariableBinding)} for 
 * creating a variable with a {@link VariableBinding}.
 * 
 * @see VariableBinding
 *
 */
public class BoundVariableFactory extends VariableFactory {

	private static final long serialVersionUID = 350L;
	
	/**
	 * May be null, in which case every variable is created unbound.
	 */
	protected VariableBindingMapper vbm;

	/** Create a BoundVariableFactory with no initial {@link VariableBindingMapper}. */
	public BoundVariableFactory() {
	}

	/** Create a BoundVariableFactory which looks up variables using vbm.
	 * 
	 * @param vbm the {@link VariableBindingMapper} used to look up names
	 */
	public BoundVariableFactory(VariableBindingMapper vbm) {
		this.vbm = vbm;
	}
	
	@Override
	public Variable createVariable(String name) {
		// A plain variable is returned when no mapper is set or when the mapper returns null for
		// the name.
		if(vbm!=null) {
			VariableBinding vb = vbm.mapVariableName(name);
			if(vb!=null) {
				return createVariable(name, vb);
			}
		}
		return super.createVariable(name);
	}

	/**
	 * A VariableBinding passed as the value is used as the binding, not stored as the variable's
	 * value.
	 */
	@Override
	public Variable createVariable(String name, Object value) {
		if(value instanceof VariableBinding) {
			return createVariable(name,(VariableBinding)value);
		}
		return super.createVariable(name, value);
	}
	
	public Variable createVariable(String name, VariableBinding vb) {
		return new BoundVariable(name, vb);
	}


	/**
	 * Returns the {@link VariableBindingMapper} used to look up the variable names.
	 * @return the VariableBindingMapper used to create the new variable.
	 */
	public VariableBindingMapper getVariableMapping() {
		return vbm;
	}
	
	/**
	 * Sets the {@link VariableBindingMapper} used to look up the variable names.
	 * @param vdm the {@link VariableBindingMapper} used to create the new variable.
	 */
	public void setVariableMapping(VariableBindingMapper vdm) {
		// Affects only variables created after this call.
		this.vbm = vdm;
	}

}
