package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.PostfixMathCommand;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Builds a {@link LinkedHashMap} from its arguments, the entries made by {@link MapEntryPfmc},
 * keeping the order of the entries.
 */
public class MapPfmc extends PostfixMathCommand {

	private static final long serialVersionUID = 330L;

	public MapPfmc() {
		super(-1);
	}

	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		Object[] entries = new Object[curNumberOfParameters];
		for (int i = curNumberOfParameters - 1; i >= 0; --i) {
			entries[i] = stack.pop();
		}
		Map<Object, Object> map = new LinkedHashMap<>();
		for (Object o : entries) {
			if (o instanceof Map.Entry<?, ?> ent) {
				map.put(ent.getKey(), ent.getValue());
			} else if (o instanceof List<?> l && !l.isEmpty()) {
				map.put(l.get(0), l.size() > 1 ? l.get(1) : null);
			} else {
				throw new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", o));
			}
		}
		stack.push(map);
	}

	/**
	 * Builds a key and value entry from one or two arguments.
	 * With one argument the value is the null value.
	 */
	public static class MapEntryPfmc extends PostfixMathCommand {

		private static final long serialVersionUID = 330L;

		private final DictionaryGrammarMatcher.Type type;
		private final Object nullValue;

		/**
		 * @param type whether entries without values are allowed
		 * @param nullValue value used for entries without values
		 */
		public MapEntryPfmc(DictionaryGrammarMatcher.Type type, Object nullValue) {
			super(-1);
			this.type = type;
			this.nullValue = nullValue;
		}

		@Override
		public boolean checkNumberOfParameters(int n) {
			return n == 2 || (n == 1 && type == DictionaryGrammarMatcher.Type.ALLOW_MISSING_VALUES);
		}

		@Override
		public void run(Stack<Object> stack) throws EvaluationException {
			if (curNumberOfParameters == 2) {
				Object value = stack.pop();
				Object key = stack.pop();
				stack.push(new AbstractMap.SimpleEntry<>(key, value));
			} else if (checkNumberOfParameters(curNumberOfParameters)) {
				Object key = stack.pop();
				stack.push(new AbstractMap.SimpleEntry<>(key, nullValue));
			} else {
				throw new EvaluationException(JepMessages.format("FunctionIllegalNumberOfArguments", getName(), curNumberOfParameters));
			}
		}
	}
}
