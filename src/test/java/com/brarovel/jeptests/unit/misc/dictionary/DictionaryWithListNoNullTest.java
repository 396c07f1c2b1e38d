/*
 * Runs the shared DictionaryTests against list-backed dictionaries that require every key to have
 * a value (LIST_REQUIRE_VALUES). Here a valueless key is refused when the expression is parsed.
 * testExceptions instead puts hand-built Vectors into a variable, bypassing the parser, to see how
 * keys, values and entries handle a well-formed list, an empty entry and a bare element that is
 * not a list.
 */
package com.brarovel.jeptests.unit.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.configurableparser.matchers.GrammarException;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.parser.Node;

import java.util.Vector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DictionaryWithListNoNullTest extends DictionaryTests {

	@BeforeEach
	public void setUp() throws Exception {
		jep = new Jep(new StandardConfigurableParser(), new DictionaryComponents(DictionaryComponents.Type.LIST_REQUIRE_VALUES));
		// Both operators are the plain list operator, because in this form the dictionary and each
		// of its entries are ordinary lists.
		listOrMapOp = jep.getOperatorTable2().getList();
		entryOp = jep.getOperatorTable2().getList();
		nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
	}
	
	@Override
	@Test
	public void testParseSingleNoVal() throws JepException {
		// The failure comes at parse time as a GrammarException, so no evaluation is attempted.
		try {
			jep.parse("{'x'}");
			Assertions.fail();
		} catch(GrammarException ge) {
			System.out.println(ge);
		}
	}

	/** Test for wrong format dictionary objects*/
	@Test
	public void testExceptions() throws JepException {
		// Well-formed case: [[x, 3.0], [y, 5.0]], one two-element Vector per entry.
		Vector<Object> l = new Vector<>();
		Vector<Object> kv1 = new Vector<>();
		Vector<Object> kv2 = new Vector<>();
		kv1.add("x");
		kv1.add(Double.valueOf(3));
		kv2.add("y");
		kv2.add(Double.valueOf(5));
		l.add(kv1);
		l.add(kv2);
		jep.addVariable("list", l);
		Node n;
		n = jep.parse("keys(list)");
		Assertions.assertEquals("[x, y]", jep.evaluate(n).toString());
		n = jep.parse("values(list)");
		Assertions.assertEquals("[3.0, 5.0]", jep.evaluate(n).toString());
		n = jep.parse("entries(list)");
		Assertions.assertEquals("[[x, 3.0], [y, 5.0]]", jep.evaluate(n).toString());
		
		// The second entry is an empty Vector: keys and entries throw EvaluationException, while
		// values reports null for that entry.
		l = new Vector<>();
		kv1 = new Vector<>();
		kv2 = new Vector<>();
		kv1.add("x");
		kv1.add(Double.valueOf(3));
		l.add(kv1);
		l.add(kv2);
		jep.addVariable("list", l);
		Node n2 = jep.parse("keys(list)");
		Assertions.assertThrows(EvaluationException.class, ()->jep.evaluate(n2));
		n = jep.parse("values(list)");
		Assertions.assertEquals("[3.0, null]", jep.evaluate(n).toString());
		Node n3 = jep.parse("entries(list)");
		Assertions.assertThrows(EvaluationException.class, ()->jep.evaluate(n3));
		
		// Evaluating the same keys node a second time fails again, so the error does not depend on
		// earlier state.
		try {
			jep.evaluate(n2);
			Assertions.fail();
		} catch(EvaluationException ejep) {
			System.out.println(ejep);
			/* ok */
		}
		
		// The second element is the bare number 4 instead of an entry list, so keys reports 4.0
		// and values reports null for it.
		l = new Vector<>();
		kv1 = new Vector<>();
		kv1.add("x");
		kv1.add(Double.valueOf(3));
		l.add(kv1);
		l.add(Double.valueOf(4));
		jep.addVariable("list", l);
		Node n4 = jep.parse("keys(list)");
		Assertions.assertEquals("[x, 4.0]", jep.evaluate(n4).toString());
		n4 = jep.parse("values(list)");
		Assertions.assertEquals("[3.0, null]", jep.evaluate(n4).toString());
		n4 = jep.parse("entries(list)");
		// note: the bare element 4 is treated as a key with no value
		
		Assertions.assertEquals("[[x, 3.0], [4.0, null]]", jep.evaluate(n4).toString());
	}




}
