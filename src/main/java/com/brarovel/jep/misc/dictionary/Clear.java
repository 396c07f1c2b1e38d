package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Collection;
import java.util.Map;

/**
 * <code>clear(dict)</code> removes all entries of a dictionary, which is a map or a list,
 * and returns the null value.
 */
public class Clear extends UnaryFunction {

	private static final long serialVersionUID = 330L;

	/** The result */
	protected final Object nullValue;

	/**
	 * @param nullValue the result
	 */
	public Clear(Object nullValue) {
		this.nullValue = nullValue;
	}

	@Override
	public Object eval(Object r) throws EvaluationException {
		if (r instanceof Map<?, ?> map) {
			map.clear();
		} else if (r instanceof Collection<?> c) {
			c.clear();
		} else {
			throw new IllegalParameterException(this, 0, r);
		}
		return nullValue;
	}
}
