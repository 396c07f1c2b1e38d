package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.IllegalParameterException;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <code>containsKey(dict,key)</code> tests whether a dictionary, which is a map or a list of [key,value] lists,
 * contains a key. The result is a Boolean.
 */
public class ContainsKey extends BinaryFunction {

	private static final long serialVersionUID = 330L;

	@SuppressWarnings("unchecked")
	@Override
	public Object eval(Object param, Object key) throws EvaluationException {
		if (param instanceof List) {
			return eval((List<Object>) param, key);
		}
		if (param instanceof Map) {
			return eval((Map<Object, Object>) param, key);
		}
		throw new IllegalParameterException(this, 0, param);
	}

	protected Object eval(List<Object> list, Object key) throws EvaluationException {
		for (Object o : list) {
			if (o instanceof List<?> l) {
				if (!l.isEmpty() && equals(key, l.get(0)))
					return true;
			} else if (equals(key, o)) {
				return true;
			}
		}
		return false;
	}

	protected Object eval(Map<Object, Object> map, Object key) throws EvaluationException {
		return map.containsKey(key);
	}

	/**
	 * Compares keys.
	 * @param key1 first key
	 * @param key2 second key
	 * @return true if equal
	 * @throws EvaluationException if they cannot be compared
	 */
	protected boolean equals(Object key1, Object key2) throws EvaluationException {
		return Objects.equals(key1, key2);
	}
}
