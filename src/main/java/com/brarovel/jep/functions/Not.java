package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

/** The logical not function.
 *
 */
public class Not extends UnaryFunction {
	private static final long serialVersionUID = 300L;

	boolean allowNumbers = true;

	/** Default constructor.
	 * 	
	 */
	public Not() {
		numberOfParameters = 1;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param disallowNumbers if true then argument must be boolean.
	 */
	public Not(boolean disallowNumbers) {
		allowNumbers = !disallowNumbers;
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		// With allowNumbers, any non-zero number counts as true, so not(2) gives false and not(0)
		// gives true.
		boolean res = asBool(0, arg, allowNumbers);
		return !res;
	}

}
