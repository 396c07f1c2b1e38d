package com.brarovel.jep;

import java.io.Serializable;

/**
 * A part of a {@link Jep} instance: a table, a factory, the parser, the evaluator or the printer.
 */
public interface JepComponent extends Serializable {
	/**
	 * Called by {@link Jep} when the components are set, so that a component can find the others.
	 * @param jep the instance this component belongs to
	 */
	void init(Jep jep);

	/**
	 * A copy of this component for a light-weight instance used by another thread:
	 * this when it can be shared, a new instance, or null when there is none.
	 * @return the light-weight instance, or null
	 */
	JepComponent getLightWeightInstance();
}
