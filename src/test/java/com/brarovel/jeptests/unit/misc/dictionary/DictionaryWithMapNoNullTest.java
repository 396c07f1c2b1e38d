/*
 * Runs the shared DictionaryTests against map-backed dictionaries that require every key to have a
 * value (MAP_REQUIRE_VALUES). The dictionary and entry operators are looked up by
 * DictionaryKeys.MAP and ENTRY, and the overrides replace the list-form expectations with map
 * output. jep.toString prints the expression with double-quoted keys, while evaluating it gives a
 * Java Map whose own toString uses key=value.
 */
package com.brarovel.jeptests.unit.misc.dictionary;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.configurableparser.matchers.GrammarException;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Test cases where all values must be provided.
*/

class DictionaryWithMapNoNullTest extends DictionaryTests {

	@BeforeEach
	public void setUp() throws Exception {
		jep = new Jep(new StandardConfigurableParser(), new DictionaryComponents(DictionaryComponents.Type.MAP_REQUIRE_VALUES));
		// Unlike the list form, the dictionary and its entries use two separate operators.
		listOrMapOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.MAP);
		entryOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.ENTRY);
		nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
	}
	
	@Override
	@Test
	public void testParseSingleNoVal() throws JepException {
		try {
			// A key without a value is refused by the grammar, so parse itself throws.
			jep.parse("{'x'}");
			Assertions.fail();
		} catch(GrammarException ge) {
			System.out.println(ge);
		}
	}

	
	/** Check printing of double */
	@Override
	@Test
	public void testPrintDouble() throws JepException {
		Node n = jep.parse("{'x':2, 'y':3, 'z':4}");
		// Keys written in single quotes come back double-quoted, and the integers 2, 3 and 4 print
		// as 2.0, 3.0 and 4.0.
		Assertions.assertEquals("{\"x\": 2.0, \"y\": 3.0, \"z\": 4.0}", jep.toString(n).toString());
	}
	
	@Override
	@Test
	public void testEvaluateDouble() throws JepException {
		Node n = jep.parse("{'x':2, 'y':3}");
		// The keys are expected in the order they were written, x then y.
		Assertions.assertEquals("{x=2.0, y=3.0}", jep.evaluate(n).toString());
	}

	
	@Override
	@Test
	public void testEvaluateSingle() throws JepException {
		Node n = jep.parse("{'x':2}");
		Assertions.assertEquals("{x=2.0}", jep.evaluate(n).toString());
	}
	
	

	/** test evaluation of an empty dictionary */
	@Override
	@Test
	public void testEvaluateEmpty() throws JepException {
		// Empty braces evaluate to an empty map, printed as {}.
		Node n = jep.parse("{}");
		Object result = jep.evaluate(n);
		Assertions.assertEquals("{}", result.toString());
	}
	
}
