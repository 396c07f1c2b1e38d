package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

/**
 * Returns the real part of the argument. In the case of a Number it is simply
 * returned, in the case of a complex, the real component is returned.
 * 
 */
public class Real extends UnaryFunction {
	private static final long serialVersionUID = 300L;

	/**
	 * Returns the real part of the argument. In the case of a real it is simply
	 * returned, in the case of a complex, the real component is returned.
	 * 
	 * @param param a number or complex number
	 * @return the real part 
	 */
	public Number re(Object param) throws EvaluationException
	{
		// Only the real component is kept, and a non-zero imaginary part is dropped. A Number is
		// returned as is, not converted, so an Integer stays an Integer.
		if(param instanceof Complex)
			return ((Complex)param).re();
		else if(param instanceof Number)
			return (Number)param;
		else
			throw new IllegalParameterException(this,0,param);
	}

	@Override
	public Object eval(Object arg) throws EvaluationException {
		return re(arg);
	}

}
