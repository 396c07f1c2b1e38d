package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.UnaryFunction;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <code>keysIter(dict)</code> gives an {@link Iterable} over the keys of a dictionary,
 * which is a map or a list of [key,value] lists.
 * The keys are read from the dictionary as the iteration proceeds, and the result can be iterated more than once.
 */
public class KeysIterable extends UnaryFunction {

	private static final long serialVersionUID = 330L;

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

	protected Iterable<Object> eval(Map<Object, Object> map) throws EvaluationException {
		return () -> map.keySet().iterator();
	}

	protected Iterable<Object> eval(List<Object> list) throws EvaluationException {
		return () -> new Iterator<Object>() {
			final Iterator<Object> it = list.iterator();

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Object next() {
				try {
					return Values.keyOf(it.next());
				} catch (EvaluationException e) {
					throw new JepRuntimeException(e);
				}
			}
		};
	}
}
