package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * <code>entriesIter(dict)</code> gives an {@link Iterable} over the entries of a dictionary,
 * which is a map or a list of [key,value] lists. Each entry is a {@link Vector} [key,value],
 * where keys without values have the null value.
 * The entries are read from the dictionary as the iteration proceeds, and the result can be iterated more than once.
 */
public class EntriesIterable extends UnaryFunction {

	private static final long serialVersionUID = 330L;

	/** Value of keys without values */
	protected final Object nullValue;

	/**
	 * @param nullValue value of keys without values
	 */
	public EntriesIterable(Object nullValue) {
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

	protected Iterable<Vector<Object>> eval(Map<Object, Object> map) throws EvaluationException {
		return () -> new Iterator<Vector<Object>>() {
			final Iterator<Map.Entry<Object, Object>> it = map.entrySet().iterator();

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Vector<Object> next() {
				Map.Entry<Object, Object> ent = it.next();
				return Entries.entry(ent.getKey(), ent.getValue());
			}
		};
	}

	protected Iterable<Vector<Object>> eval(List<Object> list) throws EvaluationException {
		return () -> new Iterator<Vector<Object>>() {
			final Iterator<Object> it = list.iterator();

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Vector<Object> next() {
				Object o = it.next();
				try {
					return Entries.entry(Values.keyOf(o), Values.valueOf(o, nullValue));
				} catch (EvaluationException e) {
					throw new JepRuntimeException(e);
				}
			}
		};
	}
}
