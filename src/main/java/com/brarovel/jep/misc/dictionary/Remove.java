package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.IllegalParameterException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <code>remove(dict,key)</code> removes a key from a dictionary, which is a map or a list of [key,value] lists,
 * changing the dictionary in place.
 * It returns the removed value, or the null value if the key has no value or is missing.
 */
public class Remove extends BinaryFunction {

	private static final long serialVersionUID = 330L;

	/** Value of keys without values */
	protected final Object nullValue;

	/**
	 * @param nullValue value of keys without values
	 */
	public Remove(Object nullValue) {
		this.nullValue = nullValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object eval(Object r, Object key) throws EvaluationException {
		if (r instanceof List) {
			return eval((List<Object>) r, key);
		}
		if (r instanceof Map) {
			return eval((Map<Object, Object>) r, key);
		}
		throw new IllegalParameterException(this, 0, r);
	}

	protected Object eval(List<Object> list, Object key) throws EvaluationException {
		for (Iterator<Object> it = list.iterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof List<?> l) {
				if (!l.isEmpty() && equals(key, l.get(0))) {
					it.remove();
					return l.size() > 1 ? l.get(1) : nullValue;
				}
			} else if (equals(key, o)) {
				it.remove();
				return nullValue;
			}
		}
		return nullValue;
	}

	protected Object eval(Map<Object, Object> map, Object key) throws EvaluationException {
		if (map.containsKey(key)) {
			// A key stored without a value, as treeMap([..]) makes, gives the null value.
			Object val = map.remove(key);
			return val == null ? nullValue : val;
		}
		return nullValue;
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
