package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <code>entries(dict)</code> gives the list of [key,value] entries of a dictionary,
 * which is a map or a list of [key,value] lists.
 * Keys without values have the null value.
 */
public class Entries extends UnaryFunction {

	private static final long serialVersionUID = 330L;

	/** Value of keys without values */
	protected final Object nullValue;

	/**
	 * @param nullValue value of keys without values
	 */
	public Entries(Object nullValue) {
		this.nullValue = nullValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object eval(Object r) throws EvaluationException {
		if (r instanceof Map) {
			return eval((Map<Object, Object>) r);
		}
		if (r instanceof List) {
			return eval((List<Object>) r);
		}
		throw new IllegalParameterException(this, 0, r);
	}

	protected Object eval(Map<Object, Object> map) throws EvaluationException {
		Vector<Object> res = new Vector<>(map.size());
		for (Map.Entry<Object, Object> ent : map.entrySet()) {
			res.add(entry(ent.getKey(), ent.getValue()));
		}
		return res;
	}

	protected Object eval(List<Object> list) throws EvaluationException {
		Vector<Object> res = new Vector<>(list.size());
		for (Object o : list) {
			res.add(entry(Values.keyOf(o), Values.valueOf(o, nullValue)));
		}
		return res;
	}

	/**
	 * @param key the key
	 * @param value the value
	 * @return the entry [key,value]
	 */
	static Vector<Object> entry(Object key, Object value) {
		Vector<Object> ent = new Vector<>(2);
		ent.add(key);
		ent.add(value);
		return ent;
	}
}
