package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * <code>get(dict,key)</code> returns the value of a key in a dictionary,
 * which is a map or a list of [key,value] lists.
 * A key without a value gives the null value.
 * A missing key raises an exception, unless the zero length behaviour is set to give a value.
 */
public class Get extends BinaryFunction implements ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {

	private static final long serialVersionUID = 330L;

	/** Value of keys without values */
	protected final Object nullValue;
	protected final ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();

	/**
	 * @param nullValue value of keys without values
	 */
	public Get(Object nullValue) {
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
		for (Object o : list) {
			if (o instanceof List<?> l) {
				if (!l.isEmpty() && equals(key, l.get(0)))
					return l.size() > 1 ? l.get(1) : nullValue;
			} else if (equals(key, o)) {
				return nullValue;
			}
		}
		return zeroLengthResultOrException(String.valueOf(key));
	}

	protected Object eval(Map<Object, Object> map, Object key) throws EvaluationException {
		if (map.containsKey(key)) {
			// A key stored without a value, as treeMap([..]) makes, gives the null value.
			Object val = map.get(key);
			return val == null ? nullValue : val;
		}
		return zeroLengthResultOrException(String.valueOf(key));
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

	@Override
	public ZeroLengthBehaviourI getZeroLengthHelper() {
		return zeroLengthHelper;
	}

	@Override
	public String getErrorMessage(String key) {
		return JepMessages.format("misc.dictionary.KeyNotFound", key);
	}
}
