package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <code>values(dict)</code> gives the list of values of a dictionary, which is a map or a list of [key,value] lists.
 * Keys without values give the null value.
 */
public class Values extends UnaryFunction {

	private static final long serialVersionUID = 330L;

	/** Value of keys without values */
	protected final Object nullValue;

	/**
	 * @param nullValue value of keys without values
	 */
	public Values(Object nullValue) {
		this.nullValue = nullValue;
	}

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
		return new Vector<Object>(map.values());
	}

	protected Object eval(List<?> list) throws EvaluationException {
		Vector<Object> res = new Vector<>(list.size());
		for (Object o : list) {
			res.add(valueOf(o, nullValue));
		}
		return res;
	}

	/**
	 * The key of an entry of a list dictionary: the first element of a list,
	 * or the entry itself if it is not a list.
	 * @param entry the entry
	 * @return the key
	 * @throws EvaluationException if the entry is an empty list
	 */
	static Object keyOf(Object entry) throws EvaluationException {
		if (entry instanceof List<?> l) {
			if (l.isEmpty())
				throw new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", entry));
			return l.get(0);
		}
		return entry;
	}

	/**
	 * The value of an entry of a list dictionary: the second element of a list,
	 * or the null value if there is none.
	 * @param entry the entry
	 * @param nullValue value of keys without values
	 * @return the value
	 */
	static Object valueOf(Object entry, Object nullValue) {
		if (entry instanceof List<?> l && l.size() > 1)
			return l.get(1);
		return nullValue;
	}
}
