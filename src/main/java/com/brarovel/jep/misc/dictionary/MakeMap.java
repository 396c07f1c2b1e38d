package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryFunction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * Makes a map: <code>hashMap()</code> gives an empty map,
 * <code>hashMap([['x',1],['y',2]])</code> a map of the [key,value] lists,
 * <code>hashMap(['x','y'])</code> a map of the keys to the null value,
 * and <code>hashMap(map)</code> a copy of a map.
 */
public class MakeMap extends NaryFunction {

	private static final long serialVersionUID = 330L;

	/** The kind of map to make */
	public enum Type {
		/** a {@link HashMap} */
		HashMap,
		/** a {@link LinkedHashMap}, keeping the order of the keys */
		LinkedMap,
		/** a {@link TreeMap}, sorting the keys */
		TreeMap
	}

	/** Supplies the new maps */
	protected Supplier<Map<Object, Object>> sup;
	/** Value of keys without values */
	protected Object nullValue = null;

	/**
	 * @param type the kind of map to make
	 */
	public MakeMap(Type type) {
		super(-1);
		switch (type) {
		case LinkedMap:
			sup = LinkedHashMap::new;
			break;
		case TreeMap:
			sup = TreeMap::new;
			break;
		default:
			sup = HashMap::new;
		}
	}

	/**
	 * @param sup supplies the new maps
	 */
	public MakeMap(Supplier<Map<Object, Object>> sup) {
		super(-1);
		this.sup = sup;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		return n == 0 || n == 1;
	}

	@Override
	public Object eval(Object[] params) throws EvaluationException {
		Map<Object, Object> map = sup.get();
		if (params.length == 0)
			return map;
		Object r = params[0];
		if (r instanceof Map<?, ?> m) {
			map.putAll(m);
		} else if (r instanceof List<?> list) {
			for (Object o : list) {
				map.put(Values.keyOf(o), Values.valueOf(o, nullValue));
			}
		} else {
			throw new IllegalParameterException(this, 0, r);
		}
		return map;
	}
}
