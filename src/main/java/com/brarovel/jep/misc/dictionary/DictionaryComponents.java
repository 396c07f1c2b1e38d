package com.brarovel.jep.misc.dictionary;

import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.matchers.GrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.SymbolTokenMatcher;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.parser.Node;

import java.util.function.Supplier;

/**
 * Adds dictionaries to a Jep instance: the syntax <code>{'x':2, 'y':3}</code>,
 * when the parser is a {@link ConfigurableParser}, and the functions
 * clear, size, get, getOr, put, remove, containsKey, keys, values, entries, hashMap, linkedMap and treeMap.
 * <p>
 * With the MAP types a dictionary evaluates to a map, built by the operators under the keys
 * {@link DictionaryKeys#MAP} and {@link DictionaryKeys#ENTRY}. With the LIST types it evaluates to a list of
 * [key,value] lists, built by the list operator.
 * The MISSING_VALUES types allow keys without values, <code>{'x', 'y':3}</code>, which have the null value.
 * <p>
 * Subclasses can change the functions by overriding {@link #addFunctions(Jep, boolean)}.
 */
public class DictionaryComponents implements JepComponent {

	private static final long serialVersionUID = 330L;

	/** The kind of dictionary */
	public enum Type {
		/** lists of [key,value] lists, values required */
		LIST_REQUIRE_VALUES,
		/** lists of [key,value] lists, keys without values allowed */
		LIST_MISSING_VALUES,
		/** maps, values required */
		MAP_REQUIRE_VALUES,
		/** maps, keys without values allowed */
		MAP_MISSING_VALUES
	}

	/** Keys of the map and entry operators in the operator table */
	public enum DictionaryKeys implements EmptyOperatorTable.OperatorKey {
		MAP,
		ENTRY
	}

	protected final Type type;
	/** Value of keys without values */
	protected Object nullValue;

	/** The default null value, which prints as "null". */
	private enum NullValue {
		NULL;

		@Override
		public String toString() {
			return "null"; //$NON-NLS-1$
		}
	}

	/**
	 * The null value is an object which prints as "null".
	 * @param type the kind of dictionary
	 */
	public DictionaryComponents(Type type) {
		this(type, NullValue.NULL);
	}

	/**
	 * @param type the kind of dictionary
	 * @param nullValue value of keys without values
	 */
	public DictionaryComponents(Type type, Object nullValue) {
		this.type = type;
		this.nullValue = nullValue;
	}

	/**
	 * @return the value of keys without values
	 */
	public Object getNullValue() {
		return nullValue;
	}

	@Override
	public void init(Jep jep) {
		boolean isMap = type == Type.MAP_MISSING_VALUES || type == Type.MAP_REQUIRE_VALUES;
		boolean allowMissing = type == Type.MAP_MISSING_VALUES || type == Type.LIST_MISSING_VALUES;
		DictionaryGrammarMatcher.Type gmType = allowMissing
				? DictionaryGrammarMatcher.Type.ALLOW_MISSING_VALUES : DictionaryGrammarMatcher.Type.REQUIRE_VALUES;

		EmptyOperatorTable ot = (EmptyOperatorTable) jep.getOperatorTable();
		Operator mapOp;
		Operator entryOp;
		if (isMap) {
			mapOp = ot.getOperator(DictionaryKeys.MAP);
			if (mapOp == null) {
				mapOp = ot.addOperator(DictionaryKeys.MAP,
						new Operator(JepMessages.getString("misc.dictionary.DictionaryComponents.MapOpName"), new MapPfmc(), 16387),
						ot.getList());
			}
			entryOp = ot.getOperator(DictionaryKeys.ENTRY);
			if (entryOp == null) {
				entryOp = ot.addOperator(DictionaryKeys.ENTRY,
						new Operator(JepMessages.getString("misc.dictionary.DictionaryComponents.EntryOpName"), new MapPfmc.MapEntryPfmc(gmType, nullValue), 16387),
						ot.getList());
			}
			PrintVisitor pv = jep.getPrintVisitor();
			// The shared null print visitor of light-weight instances prints nothing.
			if (pv != PrintVisitor.NULL_PRINT_VISITOR) {
				pv.addSpecialRule(mapOp, new MapPrintRule());
				pv.addSpecialRule(entryOp, new EntryPrintRule());
			}
		} else {
			mapOp = ot.getList();
			entryOp = ot.getList();
		}

		if (jep.getParser() instanceof ConfigurableParser cp) {
			boolean found = false;
			for (GrammarMatcher gm : cp.getGrammarMatchers()) {
				if (gm instanceof DictionaryGrammarMatcher)
					found = true;
			}
			if (!found) {
				SymbolTokenMatcher stm = cp.getSymbolTokenMatcher();
				Token open = symbol(stm, "{");
				Token close = symbol(stm, "}");
				Token colon = cp.getToken(":");
				if (colon == null)
					colon = symbol(stm, ":");
				Token comma = symbol(stm, ",");
				GrammarMatcher gm = cp.addGrammarMatcher(
						new DictionaryGrammarMatcher(gmType, open, close, colon, comma, mapOp, entryOp));
				// The parser has already been initialised.
				gm.init(jep);
			}
		}

		addFunctions(jep, allowMissing);
	}

	/** The symbol token of the matcher, added if not there. */
	private static Token symbol(SymbolTokenMatcher stm, String sym) {
		SymbolToken t = stm.getSymbolToken(sym);
		if (t == null) {
			t = new SymbolToken(sym);
			stm.add(t);
		}
		return t;
	}

	/**
	 * Adds the functions to the function table.
	 * @param jep the Jep instance
	 * @param allowMissingValues whether keys may be put without values
	 */
	protected void addFunctions(Jep jep, boolean allowMissingValues) {
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.Clear"), () -> new Clear(nullValue));
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.Size"), () -> new Size());
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.Get"), () -> new Get(nullValue));
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.GetOr"), () -> new GetOr(nullValue));
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.Put"),
				() -> new Put(allowMissingValues ? Put.Type.ALLOW_MISSING_VALUES : Put.Type.REQUIRE_VALUES, nullValue));
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.Remove"), () -> new Remove(nullValue));
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.ContainsKey"), () -> new ContainsKey());
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.Keys"), () -> new Keys());
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.Values"), () -> new Values(nullValue));
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.Entries"), () -> new Entries(nullValue));
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.HashMap"), () -> new MakeMap(MakeMap.Type.HashMap));
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.LinkedMap"), () -> new MakeMap(MakeMap.Type.LinkedMap));
		putIfSet(jep, JepMessages.getString("misc.dictionary.DictionaryComponents.TreeMap"), () -> new MakeMap(MakeMap.Type.TreeMap));
	}

	/**
	 * Adds a function, if the name is set (not null or empty) and the function table
	 * has no function of that name.
	 * @param jep the Jep instance
	 * @param name the name of the function
	 * @param sup supplies the function
	 */
	protected void putIfSet(Jep jep, String name, Supplier<? extends PostfixMathCommandI> sup) {
		if (name == null || name.isEmpty())
			return;
		FunctionTable ft = jep.getFunctionTable();
		if (ft.getFunction(name) != null)
			return;
		PostfixMathCommandI pfmc = sup.get();
		if (pfmc instanceof JepComponent jc)
			jc.init(jep);
		ft.addFunction(name, pfmc);
	}

	/**
	 * This component has no state which changes after construction, so it is shared.
	 */
	@Override
	public JepComponent getLightWeightInstance() {
		return this;
	}

	/** Prints a dictionary as <code>{"x": 2.0, "y"}</code>. */
	static class MapPrintRule implements PrintVisitor.PrintRulesI {
		private static final long serialVersionUID = 330L;

		@Override
		public void append(Node node, PrintVisitor pv) throws JepException {
			pv.append("{"); //$NON-NLS-1$
			for (int i = 0; i < node.jjtGetNumChildren(); ++i) {
				if (i > 0)
					pv.append(", "); //$NON-NLS-1$
				pv.printNoBrackets(node.jjtGetChild(i));
			}
			pv.append("}"); //$NON-NLS-1$
		}
	}

	/** Prints an entry as <code>"x": 2.0</code> or <code>"x"</code>. */
	static class EntryPrintRule implements PrintVisitor.PrintRulesI {
		private static final long serialVersionUID = 330L;

		@Override
		public void append(Node node, PrintVisitor pv) throws JepException {
			pv.printNoBrackets(node.jjtGetChild(0));
			if (node.jjtGetNumChildren() > 1) {
				pv.append(": "); //$NON-NLS-1$
				pv.printNoBrackets(node.jjtGetChild(1));
			}
		}
	}
}
