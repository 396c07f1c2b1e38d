/*
 * Runs the null-aware tests against map-backed dictionaries that accept valueless keys
 * (MAP_MISSING_VALUES). A valueless key is stored as a map key whose value prints as null in the
 * Map's toString, while functions such as put, get, entries and values hand back nullValue for it.
 * The overrides swap the default list-form strings for map output and make entries and values
 * include the valueless key.
 */
package com.brarovel.jeptests.unit.misc.dictionary;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.parser.Node;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DictionaryWithMapNullTest extends DictionaryTestsWithNull {

	@BeforeEach
	public void setUp() throws Exception {
		jep = new Jep(new StandardConfigurableParser(), new DictionaryComponents(DictionaryComponents.Type.MAP_MISSING_VALUES));
		listOrMapOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.MAP);
		entryOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.ENTRY);
		nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
	}

	@Test
	public void test_valueless_keys_of_treeMap() throws JepException {
		// treeMap builds a map from a list of keys only, so both keys start valueless: put then
		// returns the previous value nullValue, and get on 'y' returns nullValue.
		jep.evaluate(jep.parse("m = treeMap(['x','y'])"));
		Assertions.assertEquals(nullValue, jep.evaluate(jep.parse("put(m,'x',2)")));
		Assertions.assertEquals(nullValue, jep.evaluate(jep.parse("get(m,'y')")));
	}

	@Override
	@Test
	public void testPrintDouble() throws JepException {
		// When the expression is printed, a valueless key appears as a bare "z", with no colon or
		// value.
		Node n = jep.parse("{'x':2, 'y':3, 'z'}");
		Assertions.assertEquals("{\"x\": 2.0, \"y\": 3.0, \"z\"}", jep.toString(n).toString());
	}
	
	@Override
	@Test
	public void testEvaluateDouble() throws JepException {
		Node n = jep.parse("{'x':2, 'y':3}");
		Assertions.assertEquals("{x=2.0, y=3.0}", jep.evaluate(n).toString());
	}

	@Override
	@Test
	public void testEvaluateSingleNoVal() throws JepException {
		Node n = jep.parse("{'x'}");
		Object result = jep.evaluate(n);
		
		// The result must be a Map, and the valueless key prints as x=null.
		Assertions.assertInstanceOf(Map.class, result);
		Assertions.assertEquals("{x=null}", result.toString());
	}
	
	@Override
	@Test
	public void testEvaluateSingle() throws JepException {
		Node n = jep.parse("{'x':2}");
		
		Object result = jep.evaluate(n);
		Assertions.assertInstanceOf(Map.class, result);
		Assertions.assertEquals("{x=2.0}", result.toString());
	}
	
	@Override
	@Test
	public void testEvaluateEmpty() throws JepException {
		Node n = jep.parse("{}");
		Object result = jep.evaluate(n);
		Assertions.assertEquals("{}", result.toString());
	}

	@Override
	@Test
	public void testEvaluateDoubleNoVal() throws JepException {
		// Each valueless key becomes a map key printed as =null: {x=null, y=null}.
		Node n = jep.parse("{'x','y'}");
		Assertions.assertEquals("{x=null, y=null}", jep.evaluate(n).toString());
	}
	
	@Override
	@Test
	@SuppressWarnings("unchecked")
	public void testEntriesNull() throws JepException {
		// Each entry is padded to two elements, so 'z' gives [z, nullValue] rather than the
		// one-element entry the default expects.
		checkOrMake("entries");
		Node n = jep.parse("dict = {'x':2, 'y':3, 'z'}");
		jep.evaluate(n);
		Node n2 = jep.parse("entries(dict)");
		List<List<Object>> l = (List<List<Object>>)jep.evaluate(n2);
		Assertions.assertEquals(3,l.size());
		boolean fx=false,fy=false,fz=false;
		for(List<Object> el:l) {
			if(el.get(0).equals("x")) {
				fx=true;
				myAssertEquals(2.0, el.get(1));
			}
			if(el.get(0).equals("y")) {
				fy=true;
				myAssertEquals(3.0, el.get(1));
			}
			if(el.get(0).equals("z")) {
				fz=true;
				Assertions.assertEquals(2, el.size());
				Assertions.assertEquals(nullValue, el.get(1));
			}
		}
		Assertions.assertTrue(fx);
		Assertions.assertTrue(fy);
		Assertions.assertTrue(fz);
	}
	
	@Override
	@Test
	public void testValuesNull() throws JepException {
		// values includes nullValue for 'z', giving three items.
		checkOrMake("values");
		Node n = jep.parse("dict = {'x':2, 'y':3, 'z'}");
		jep.evaluate(n);
		Node n2 = jep.parse("values(dict)");
		List<?> l = (List<?>)jep.evaluate(n2);
		Assertions.assertEquals(3,l.size());
		Assertions.assertTrue(l.contains(getNumber(2.0)));
		Assertions.assertTrue(l.contains(getNumber(3.0)));
		Assertions.assertTrue(l.contains(nullValue));
		
	}
	
	@Override
	protected void testPutNullToString(Object dict) {
		// After testPutNull, x is cleared, y keeps 3.0 and z is added without a value.
		Assertions.assertEquals("{x=null, y=3.0, z=null}", dict.toString());
	}
	
	@Override
	@Test
	public void testEvaluateVarDoubleNoVal() throws JepException {
		// The variable holds a Map, so the expected text is {x=null, y=null} and not the list
		// form.
		Node n = jep.parse("set={'x','y'}");
		jep.evaluate(n);
		Assertions.assertEquals("{x=null, y=null}", jep.getVariableValue("set").toString());
	}

	@Override
	@Test
	public void testEvaluatePutDoubleNoVal() throws JepException {
		// Two-argument put adds 'z' as a third null-valued key.
		Node n = jep.parse("set={'x','y'}");
		jep.evaluate(n);
		Node nPut = jep.parse("put(set,'z')");
		jep.evaluate(nPut);
		Assertions.assertEquals("{x=null, y=null, z=null}", jep.getVariableValue("set").toString());
	}

}
