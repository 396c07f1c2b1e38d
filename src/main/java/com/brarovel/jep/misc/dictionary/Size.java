package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Collection;
import java.util.Map;

/**
 * <code>size(dict)</code> gives the number of entries of a dictionary, which is a map or a list, as an Integer.
 */
public class Size extends UnaryFunction {

	private static final long serialVersionUID = 330L;

	@Override
	public Object eval(Object r) throws EvaluationException {
		if (r instanceof Map<?, ?> map) {
			return map.size();
		}
		if (r instanceof Collection<?> c) {
			return c.size();
		}
		throw new IllegalParameterException(this, 0, r);
	}
}
