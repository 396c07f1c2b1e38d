package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryFunction;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * <code>put(dict,key,value)</code> sets the value of a key in a dictionary,
 * which is a map or a list of [key,value] lists, changing the dictionary in place.
 * It returns the previous value, or the null value if there was none.
 * With {@link Type#ALLOW_MISSING_VALUES}, <code>put(dict,key)</code> sets the key without a value.
 */
public class Put extends NaryFunction {

	private static final long serialVersionUID = 330L;

	/** Whether keys may be put without values */
	public enum Type {
		/** put(dict,key) and put(dict,key,value) are allowed */
		ALLOW_MISSING_VALUES,
		/** only put(dict,key,value) is allowed */
		REQUIRE_VALUES
	}

	protected final Type type;
	/** Value of keys without values */
	protected final Object nullValue;

	/**
	 * @param type whether keys may be put without values
	 * @param nullValue value of keys without values
	 */
	public Put(Type type, Object nullValue) {
		super(-1);
		this.type = type;
		this.nullValue = nullValue;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n == 3 || (n == 2 && type == Type.ALLOW_MISSING_VALUES);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object eval(Object[] params) throws EvaluationException {
		Object r = params[0];
		Object key = params[1];
		Object value = (curNumberOfParameters == 2) ? nullValue : params[2];
		if (r instanceof List) {
			return eval((List<Object>) r, key, value);
		}
		if (r instanceof Map) {
			return eval((Map<Object, Object>) r, key, value);
		}
		throw new IllegalParameterException(this, 0, r);
	}

	/**
	 * Sets the entry of the key to [key,value], or to [key] for put(dict,key).
	 * A list of plain keys is a set: put(set,key) adds the key if missing, and a value is an error.
	 */
	protected Object eval(List<Object> list, Object key, Object value) throws EvaluationException {
		boolean set = !list.isEmpty() && !(list.get(0) instanceof List);
		if (set && curNumberOfParameters != 2)
			throw new EvaluationException(JepMessages.format("misc.dictionary.MustHaveMoreThanOneColumn", list));
		for (ListIterator<Object> it = list.listIterator(); it.hasNext();) {
			Object o = it.next();
			if (o instanceof List<?> l) {
				if (!l.isEmpty() && equals(key, l.get(0))) {
					Object old = l.size() > 1 ? l.get(1) : nullValue;
					it.set(newEntry(l.get(0), value));
					return old;
				}
			} else if (equals(key, o)) {
				if (!set)
					it.set(newEntry(o, value));
				return nullValue;
			}
		}
		list.add(set ? key : newEntry(key, value));
		return nullValue;
	}

	private Vector<Object> newEntry(Object key, Object value) {
		Vector<Object> entry = new Vector<>();
		entry.add(key);
		if (curNumberOfParameters != 2)
			entry.add(value);
		return entry;
	}

	protected Object eval(Map<Object, Object> map, Object key, Object value) throws EvaluationException {
		if (map.containsKey(key) && map.get(key) != null)
			return map.put(key, value);
		map.put(key, value);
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
