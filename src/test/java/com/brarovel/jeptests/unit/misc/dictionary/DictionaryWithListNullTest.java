/*
 * Runs the null-aware tests against list-backed dictionaries that accept valueless keys
 * (LIST_MISSING_VALUES). setUp uses the list operator for both the dictionary and its entries. The
 * overrides show that a valueless key is still stored as a one-element entry, yet entries and
 * values report it with nullValue as its value.
 */
package com.brarovel.jeptests.unit.misc.dictionary;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.parser.Node;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DictionaryWithListNullTest extends DictionaryTestsWithNull {

	@BeforeEach
	public void setUp() throws Exception {
		jep =  new Jep(new StandardConfigurableParser(), 
				new DictionaryComponents(DictionaryComponents.Type.LIST_MISSING_VALUES));
		// The dictionary and each of its entries are plain lists, so both operators are the list
		// operator.
		listOrMapOp = jep.getOperatorTable2().getList();
		entryOp = jep.getOperatorTable2().getList();
		nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
	}

	/**
	 * Unlike the default, entries gives 'z' a two-element entry whose value is nullValue, although
	 * the stored entry prints as [z].
	 */
	@Override
	@Test
	@SuppressWarnings("unchecked")
	public void testEntriesNull() throws JepException {
		Node n = jep.parse("map = {'x':2, 'y':3, 'z'}");
		jep.evaluate(n);
		Node n2 = jep.parse("entries(map)");
		List<List<Object>> l = (List<List<Object>>)jep.evaluate(n2);
		Assertions.assertEquals(3,l.size());
		boolean fx=false,fy=false,fz=false;
		for(List<Object> el:l) {
			if(el.get(0).equals("x")) {
				fx=true;
				Assertions.assertEquals(Double.valueOf(2), el.get(1));
			}
			if(el.get(0).equals("y")) {
				fy=true;
				Assertions.assertEquals(Double.valueOf(3), el.get(1));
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

	/**
	 * values keeps a slot for the valueless 'z': three items, one of them nullValue.
	 */
	@Override
	@Test
	public void testValuesNull() throws JepException {
		Node n = jep.parse("map = {'x':2, 'y':3, 'z'}");
		jep.evaluate(n);
		Node n2 = jep.parse("values(map)");
		List<?> l = (List<?>)jep.evaluate(n2);
		Assertions.assertEquals(3,l.size());
		Assertions.assertTrue(l.contains(Double.valueOf(2)));
		Assertions.assertTrue(l.contains(Double.valueOf(3)));
		Assertions.assertTrue(l.contains(nullValue));		
	}
	
	/**
	 * After testPutNull, 'x' has lost its value and 'z' was added without one, so both print as
	 * one-element entries and only y keeps 3.0.
	 */
	@Override
	protected void testPutNullToString(Object o) {
		Assertions.assertEquals("[[x], [y, 3.0], [z]]", o.toString());
	}

}
