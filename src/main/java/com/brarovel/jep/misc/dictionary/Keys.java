package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <code>keys(dict)</code> gives the list of keys of a dictionary, which is a map or a list of [key,value] lists.
 * An element of a list which is not a list is a key without a value.
 */
public class Keys extends UnaryFunction {

	private static final long serialVersionUID = 330L;

	@SuppressWarnings("unchecked")
	@Override
	public Object eval(Object r) throws EvaluationException {
		if (r instanceof Map) {
			return eval((Map<Object, Object>) r);
		}
		if (r instanceof List) {
			return eval((List<?>) r);
		}
		throw new IllegalParameterException(this, 0, r);
	}

	protected Object eval(Map<Object, Object> map) throws EvaluationException {
		return new Vector<Object>(map.keySet());
	}

	protected Object eval(List<?> list) throws EvaluationException {
		Vector<Object> res = new Vector<>(list.size());
		for (Object o : list) {
			res.add(Values.keyOf(o));
		}
		return res;
	}
}
