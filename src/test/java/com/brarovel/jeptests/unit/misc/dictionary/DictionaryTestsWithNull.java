/*
 * Abstract JUnit tests for dictionary set-ups that accept a key written without a value, such as
 * {'x','y'} or {'x':2, 'y'}. Each subclass's setUp builds jep, picks the list or map operators and
 * reads nullValue from DictionaryComponents; every test here then parses an expression, evaluates
 * it and checks the printed result, a returned value or the dictionary left in a variable. The
 * default expectations use the list form, where a valueless key prints as a one-element entry; the
 * map subclass overrides them. Subclasses must also implement testPutNullToString, since each back
 * end prints the dictionary left by testPutNull differently.
 */
package com.brarovel.jeptests.unit.misc.dictionary;

import com.brarovel.jep.JepException;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;
import com.brarovel.jep.misc.dictionary.Get;
import com.brarovel.jep.parser.Node;

import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public abstract class DictionaryTestsWithNull extends DictionaryTests {

	/** test evaluation of a single key with no value */
	@Test
	public void testEvaluateSingleNoVal() throws JepException {
		// In the list form each key becomes its own entry list, so one valueless key gives [[x]].
		Node n = jep.parse("{'x'}");
		Assertions.assertEquals("[[x]]", jep.evaluate(n).toString());
	}

	/** test evaluation of multiple keys with no values */
	@Test
	public void testEvaluateDoubleNoVal() throws JepException {
		Node n = jep.parse("{'x','y'}");
		Assertions.assertEquals("[[x], [y]]", jep.evaluate(n).toString());
	}

	/** test variable assignment with no values set to a variable*/
	@Test
	public void testEvaluateVarDoubleNoVal() throws JepException {
		Node n = jep.parse("set={'x','y'}");
		jep.evaluate(n);
		Assertions.assertEquals("[[x], [y]]", jep.getVariableValue("set").toString());
	}
	
	/**
	 * Two-argument put adds a key with no value, and reading the variable afterwards shows the
	 * dictionary held by set now has the extra entry [z].
	 */
	@Test
	public void testEvaluatePutDoubleNoVal() throws JepException {
		Node n = jep.parse("set={'x','y'}");
		jep.evaluate(n);
		Node nPut = jep.parse("put(set,'z')");
		jep.evaluate(nPut);
		Assertions.assertEquals("[[x], [y], [z]]", jep.getVariableValue("set").toString());
	}

	/**
	 * get's zero-length behaviour is set to return -1, and then getOr is checked: a present key
	 * gives 2, a missing key gives the default -2, and the valueless key 'y' gives nullValue
	 * rather than the default.
	 */
	@Test
	public void testGetNull() throws JepException {
		Get get = (Get)(jep.getFunctionTable().getFunction("get"));
    	get.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
    	get.setZeroLengthValue(getNumber(-1.0));
		Node n = jep.parse("dict = {'x':2, 'y'}");
		jep.evaluate(n);
		Node n2 = jep.parse("getOr(dict,'x',-2)");
		myAssertEquals(2.0, jep.evaluate(n2));
		// 'z' is not a key at all, so the third argument -2 comes back.
		Node n3 = jep.parse("getOr(dict,'z',-2)");
		myAssertEquals(-2.0, jep.evaluate(n3));
		// 'y' exists but has no value, which is told apart from a missing key: the result is
		// nullValue, not -2.
		Node n4 = jep.parse("getOr(dict,'y',-2)");
		Object res4 = jep.evaluate(n4);
		Assertions.assertEquals(nullValue, res4);
	}
	
	/**
	 * Same three cases as testGetNull but with default -1 and no change to get's settings, giving
	 * 2, -1 and nullValue.
	 */
	@Test
	public void testGetOrNull() throws JepException {
		Node n = jep.parse("dict = {'x':2, 'y'}");
		jep.evaluate(n);
		Node n2 = jep.parse("getOr(dict,'x',-1)");
		myAssertEquals(2.0, jep.evaluate(n2));
		Node n3 = jep.parse("getOr(dict,'z',-1)");
		myAssertEquals(-1.0, jep.evaluate(n3));
		Node n4 = jep.parse("getOr(dict,'y',-1)");
		Object res4 = jep.evaluate(n4);
		Assertions.assertEquals(nullValue, res4);
	}
	
	@Test
	public void testPutNull() throws JepException {
		Node n = jep.parse("dict = {'x':2, 'y': 3}");
		jep.evaluate(n);
		// put without a value returns the previous value 2 and leaves 'x' as a valueless key,
		// which is why getOr then returns nullValue instead of -1.
		Node n2 = jep.parse("put(dict,'x')");
		myAssertEquals(2.0, jep.evaluate(n2));		
		Node n3 = jep.parse("getOr(dict,'x',-1)");
		Object res = jep.evaluate(n3);
		Assertions.assertEquals(nullValue, res);
		
		// 'z' had no previous value, so put returns nullValue and adds 'z' as a valueless key.
		Node n5 = jep.parse("put(dict,'z')");
		Object res2 = jep.evaluate(n5);
		Assertions.assertEquals(nullValue, res2);
		Node n6 = jep.parse("getOr(dict,'z',-1)");
		Object res3 = jep.evaluate(n6);
		Assertions.assertEquals(nullValue, res3);
		
		// Keys are now x (cleared), y (3) and the new z: three in all.
		testListOrMapSize(jep.getVariableValue("dict"),3);
		
		testPutNullToString(jep.getVariableValue("dict"));
	}

	/**
	 * Hook for the printed form of the dictionary after testPutNull, because list and map back
	 * ends print it differently.
	 */
	protected abstract void testPutNullToString(Object object);

	@Test
	public void testRemoveNull() throws JepException {
		Node n = jep.parse("dict = {'x':2, 'y': 3, 'z'}");
		jep.evaluate(n);
		// remove returns the removed value 2, after which getOr falls back to the default -1 and
		// the size drops from 3 to 2.
		Node n2 = jep.parse("remove(dict,'x')");
		myAssertEquals(2.0, jep.evaluate(n2));		
		
		Node n3 = jep.parse("getOr(dict,'x',-1)");
		myAssertEquals(-1.0, jep.evaluate(n3));
		
		testListOrMapSize(jep.getVariableValue("dict"),2);
		
		// Removing the valueless 'z' returns nullValue, yet the key is gone: getOr then yields the
		// default and the size is 1.
		Node n5 = jep.parse("remove(dict,'z')");
		Object res2 = jep.evaluate(n5);
		Assertions.assertEquals(nullValue, res2);
		Node n6 = jep.parse("getOr(dict,'z',-1)");
		myAssertEquals(-1.0, jep.evaluate(n6));
		
		testListOrMapSize(jep.getVariableValue("dict"),1);

		
		// Removing a key that was never there also returns nullValue and leaves the size at 1.
		Node n7 = jep.parse("remove(dict,'w')");
		Object res7 = jep.evaluate(n7);
		Assertions.assertEquals(nullValue, res7);
		
		testListOrMapSize(jep.getVariableValue("dict"),1);
	}
	
	/**
	 * Default expectation that values skips valueless keys, so {'x':2, 'y':3, 'z'} yields only 2
	 * and 3; both subclasses here override it.
	 */
	@Test
	public void testValuesNull() throws JepException {
		Node n = jep.parse("dict = {'x':2, 'y':3, 'z'}");
		jep.evaluate(n);
		Node n2 = jep.parse("values(dict)");
		List<?> l = (List<?>)jep.evaluate(n2);
		Assertions.assertEquals(2,l.size());
		Assertions.assertTrue(l.contains(getNumber(2.0)));
		Assertions.assertTrue(l.contains(getNumber(3.0)));
		Assertions.assertFalse(l.contains(nullValue));
		
	}
	
	@Test
	@SuppressWarnings("unchecked")
	public void testEntriesNull() throws JepException {
		Node n = jep.parse("dict = {'x':2, 'y':3, 'z'}");
		jep.evaluate(n);
		Node n2 = jep.parse("entries(dict)");
		// Each entry is a list whose first element is the key; the default expectation is that the
		// valueless 'z' gives a one-element entry [z].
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
				myAssertEquals(3.0,el.get(1));
			}
			if(el.get(0).equals("z")) {
				fz=true;
				myAssertEquals(1.0, el.size());
			}
		}
		Assertions.assertTrue(fx);
		Assertions.assertTrue(fy);
		Assertions.assertTrue(fz);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void testEntriesIterNull() throws JepException {
		// The result of entriesIter is walked three times; each pass must see exactly three
		// entries, so the Iterable can be traversed again and is not used up by the first pass.
		checkOrMake("entriesIter");
		Node n = jep.parse("dict = {'x':2, 'y':3, 'z'}");
		jep.evaluate(n);
		Node n2 = jep.parse("entriesIter(dict)");
		Iterable<?> l = (Iterable<?>)jep.evaluate(n2);

		for(int j=0;j<3;j++) {
			boolean fx=false,fy=false,fz=false;
			int i=0;
			for(Object o:l) {
				// getKeyValue turns each iterated element into a key and value pair; for 'z' that
				// value must equal nullValue.
				KeyValue<String,Object> kv = getKeyValue(o);
				if(kv.key().equals("x")) {
					fx=true; myAssertEquals(2.0,kv.value());
				}
				if(kv.key().equals("y")) {
					fy=true; myAssertEquals(3.0,kv.value());
				}
				if(kv.key().equals("z")) {
					fz=true; Assertions.assertEquals(nullValue, kv.value());
				}
				i++;
			}
			Assertions.assertTrue(fx);
			Assertions.assertTrue(fy);
			Assertions.assertTrue(fz);
			Assertions.assertEquals(3, i);
		}
		
		
	}
	
	@SuppressWarnings("unchecked")
	@Test
	public void testKeysIterNull() throws JepException {
		// keysIter is walked three times as well, and every pass must yield all three keys,
		// including the valueless 'z'.
		checkOrMake("keysIter");
		Node n = jep.parse("dict = {'x':2, 'y':3, 'z'}");
		jep.evaluate(n);
		Node n2 = jep.parse("keysIter(dict)");
		Iterable<?> l = (Iterable<?>)jep.evaluate(n2);

		for(int j=0;j<3;j++) {
			boolean fx=false,fy=false,fz=false;
			int i=0;
			for(Object o: l) {
				if(o.equals("x"))
					fx=true;
				if(o.equals("y"))
					fy=true;
				if(o.equals("z"))
					fz=true;
				i++;
			}
			Assertions.assertTrue(fx);
			Assertions.assertTrue(fy);
			Assertions.assertTrue(fz);
			Assertions.assertEquals(3, i);
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void testValuesIterNull() throws JepException {
		// valuesIter yields a value for every key, so the valueless 'z' appears as nullValue and
		// each pass counts three items.
		checkOrMake("valuesIter");
		Node n = jep.parse("dict = {'x':2, 'y':3, 'z'}");
		jep.evaluate(n);
		Node n2 = jep.parse("valuesIter(dict)");
		Iterable<?> l = (Iterable<?>)jep.evaluate(n2);

		for(int j=0;j<3;j++) {
			boolean fx=false,fy=false,fz=false;
			int i=0;
			for(Object o:l) {
				// Numbers are compared through the inherited equals helper, while nullValue is
				// compared with Object.equals.
				if(equals(o,Double.valueOf(2.0)))
					fx=true;
				if(equals(o,Double.valueOf(3.0)))
					fy=true;
				if(o.equals(nullValue))
					fz=true;
				i++;
			}
			Assertions.assertTrue(fx);
			Assertions.assertTrue(fy);
			Assertions.assertTrue(fz);
			Assertions.assertEquals(3, i);
		}
	}
	
	
}
