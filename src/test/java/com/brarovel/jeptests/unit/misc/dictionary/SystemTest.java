/*
 * Tests Jep's dictionary extension. setUp builds a Java-style operator table with map and entry
 * operators, registers brace tokens and a dictionary grammar matcher on the configurable parser,
 * and binds the map functions. testGetOr evaluates an assigned map literal and looks up present
 * and absent keys. testTernaryAndMap checks from parse trees how a colon is split between the
 * ternary conditional and the key-value separator.
 */
package com.brarovel.jeptests.unit.misc.dictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.configurableparser.matchers.SymbolTokenMatcher;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.misc.dictionary.Clear;
import com.brarovel.jep.misc.dictionary.ContainsKey;
import com.brarovel.jep.misc.dictionary.DictionaryGrammarMatcher;
import com.brarovel.jep.misc.dictionary.Entries;
import com.brarovel.jep.misc.dictionary.Get;
import com.brarovel.jep.misc.dictionary.GetOr;
import com.brarovel.jep.misc.dictionary.Keys;
import com.brarovel.jep.misc.dictionary.MakeMap;
import com.brarovel.jep.misc.dictionary.MapPfmc;
import com.brarovel.jep.misc.dictionary.Put;
import com.brarovel.jep.misc.dictionary.Remove;
import com.brarovel.jep.misc.dictionary.Size;
import com.brarovel.jep.misc.dictionary.Values;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("dictionaries")
class SystemTest {

	Jep jep;
	private Operator mapOp;
	private Operator entryOp;
	private TernaryOperator ternOp;
	private Object nullValue;

	@BeforeEach
	void setUp() throws Exception {
		// A fresh plain Object, so it equals no other value; the same instance goes to the entry
		// operator and to several functions, so all of them share one marker.
		nullValue = new Object();
		JavaOperatorTable table = new JavaOperatorTable("^", "^^");
		Operator list = table.getList();
		ternOp = table.getTernCond();

		mapOp = new Operator("map", new MapPfmc(), 16387);
		entryOp = new Operator("entry",
				new MapPfmc.MapEntryPfmc(DictionaryGrammarMatcher.Type.ALLOW_MISSING_VALUES, nullValue), 16387);
		table.addOperator(mapOp, list);
		table.addOperator(entryOp, list);

		StandardConfigurableParser sp = new StandardConfigurableParser();
		jep = new Jep(sp, table);

		SymbolTokenMatcher stm = sp.getSymbolTokenMatcher();
		// The existing ":" token is reused rather than a new one, so the dictionary matcher and
		// the ternary operator both see the same token, which testTernaryAndMap relies on.
		Token colon = sp.getToken(":");
		SymbolToken openMapToken = new SymbolToken("{");
		SymbolToken closeMapToken = new SymbolToken("}");
		SymbolToken comma = stm.getSymbolToken(",");
		// The braces are added to the symbol matcher so that "{" and "}" are tokenized at all.
		stm.add(openMapToken);
		stm.add(closeMapToken);

		// The matcher is given the same mapOp and entryOp instances that the tests compare
		// parse-tree nodes against.
		sp.addGrammarMatcher(new DictionaryGrammarMatcher(DictionaryGrammarMatcher.Type.ALLOW_MISSING_VALUES,
				openMapToken, closeMapToken, colon, comma, mapOp, entryOp));

		jep.addFunction("clear", new Clear(nullValue));
		jep.addFunction("size", new Size());
		jep.addFunction("remove", new Remove(nullValue));
		jep.addFunction("put", new Put(Put.Type.ALLOW_MISSING_VALUES, nullValue));
		jep.addFunction("getOr", new GetOr(nullValue));
		jep.addFunction("get", new Get(nullValue));
		jep.addFunction("containsKey", new ContainsKey());
		jep.addFunction("keys", new Keys());
		jep.addFunction("values", new Values(nullValue));
		jep.addFunction("entries", new Entries(nullValue));
		jep.addFunction("hashMap", new MakeMap(MakeMap.Type.HashMap));
		jep.addFunction("linkedMap", new MakeMap(MakeMap.Type.LinkedMap));
		jep.addFunction("treeMap", new MakeMap(MakeMap.Type.TreeMap));

		// Called after every operator, token, matcher and function above has been registered.
		jep.reinitializeComponents();
	}

	@Test
	void testGetOr() throws JepException {
		// The map is stored in a variable that later expressions read. Numeric literals come back
		// as Double, hence the expected values 2. and -1.
		Node n = jep.parse("map = {'x':2, 'y':3}");
		jep.evaluate(n);
		n = jep.parse("getOr(map,'x',-1)");
		Object o = jep.evaluate(n);
		assertEquals(2., o);
		// 'z' is not a key, so the third argument, -1, is returned.
		n = jep.parse("getOr(map,'z',-1)");
		o = jep.evaluate(n);
		assertEquals(-1., o);
		n = jep.parse("getOr(map,'y',-1)");
		o = jep.evaluate(n);
		assertEquals(3., o);
	}

	@Test
	void testTernaryAndMap() throws JepException {
		// The first colon follows "?", so it is taken by the ternary. The key becomes 1?2:3 and
		// the second colon separates the value 4.
		Node n = jep.parse("{1?2:3:4}");
		assertEquals(mapOp, n.getOperator());
		assertEquals(1, n.jjtGetNumChildren());

		Node entNode = n.jjtGetChild(0);
		assertEquals(entryOp, entNode.getOperator());

		Node tern0 = entNode.jjtGetChild(0);
		assertEquals(ternOp, tern0.getOperator());
		assertEquals(1., tern0.jjtGetChild(0).getValue());
		assertEquals(2., tern0.jjtGetChild(1).getValue());
		assertEquals(3., tern0.jjtGetChild(2).getValue());

		assertEquals(4., entNode.jjtGetChild(1).getValue());

		// Here the first colon follows the key 0, so it separates the entry, and the value is the
		// ternary 1?2:3.
		n = jep.parse("{0:1?2:3}");
		assertEquals(mapOp, n.getOperator());
		assertEquals(1, n.jjtGetNumChildren());

		entNode = n.jjtGetChild(0);
		assertEquals(entryOp, entNode.getOperator());

		Node key = entNode.jjtGetChild(0);
		tern0 = entNode.jjtGetChild(1);
		assertEquals(ternOp, tern0.getOperator());
		assertEquals(1., tern0.jjtGetChild(0).getValue());
		assertEquals(2., tern0.jjtGetChild(1).getValue());
		assertEquals(3., tern0.jjtGetChild(2).getValue());

		assertEquals(0., key.getValue());

		// With missing values allowed, the only colon belongs to the ternary. The entry's first
		// child is the whole conditional, and no value is checked.
		n = jep.parse("{1?2:3}");
		assertEquals(mapOp, n.getOperator());
		assertEquals(1, n.jjtGetNumChildren());

		entNode = n.jjtGetChild(0);
		assertEquals(entryOp, entNode.getOperator());

		tern0 = entNode.jjtGetChild(0);
		assertEquals(ternOp, tern0.getOperator());
		assertEquals(1., tern0.jjtGetChild(0).getValue());
		assertEquals(2., tern0.jjtGetChild(1).getValue());
		assertEquals(3., tern0.jjtGetChild(2).getValue());

	}
}
