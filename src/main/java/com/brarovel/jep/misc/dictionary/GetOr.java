package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryFunction;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <code>getOr(dict,key,default)</code> returns the value of a key in a dictionary,
 * which is a map or a list of [key,value] lists, or the default if the key is missing.
 * A key without a value gives the null value.
 */
public class GetOr extends NaryFunction {

	private static final long serialVersionUID = 330L;

	/** Value of keys without values */
	protected final Object nullValue;

	/**
	 * @param nullValue value of keys without values
	 */
	public GetOr(Object nullValue) {
		super(3);
		this.nullValue = nullValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object eval(Object[] params) throws EvaluationException {
		Object r = params[0];
		if (r instanceof List) {
			return eval((List<Object>) r, params[1], params[2]);
		}
		if (r instanceof Map) {
			return eval((Map<Object, Object>) r, params[1], params[2]);
		}
		throw new IllegalParameterException(this, 0, r);
	}

	protected Object eval(List<Object> list, Object key, Object def) throws EvaluationException {
		for (Object o : list) {
			if (o instanceof List<?> l) {
				if (!l.isEmpty() && equals(key, l.get(0)))
					return l.size() > 1 ? l.get(1) : nullValue;
			} else if (equals(key, o)) {
				return nullValue;
			}
		}
		return def;
	}

	protected Object eval(Map<Object, Object> map, Object key, Object def) throws EvaluationException {
		if (map.containsKey(key)) {
			// A key stored without a value, as treeMap([..]) makes, gives the null value.
			Object val = map.get(key);
			return val == null ? nullValue : val;
		}
		return def;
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
