/*
 * Runs the inherited dictionary tests against a Jep whose operators come from a field, and adds
 * tests in which string constants become a custom record type. setUp replaces jep and fills the
 * inherited fields listOrMapOp, entryOp and nullValue that the parent's tests read. It then
 * registers three iterator functions and calls reinitializeComponents. The set tests treat a list
 * as a set of keys and share their checks with MatrixDictMapTest. The nested class rebuilds jep
 * with a FieldCollection and a node factory that wraps every string literal in MyString, testing
 * that maps, keys and ordering still work with non-String keys.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.AbstractComparativeField;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.dictionary.FieldDictComponents;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.StandardField;
import com.brarovel.exttests.matrix.MatrixDictMapTest;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.dictionary.EntriesIterable;
import com.brarovel.jep.misc.dictionary.Get;
import com.brarovel.jep.misc.dictionary.KeysIterable;
import com.brarovel.jep.misc.dictionary.ValuesIterable;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.unit.misc.dictionary.DictionaryWithMapNullTest;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TreeMap;
import java.util.Vector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("dictionaries")
public class FieldDictTest extends DictionaryWithMapNullTest {
	public FieldDictTest() {
		// Registers the extensions message bundle with JepMessages before any test builds a Jep.
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}
	
	@Override
	@BeforeEach
	public void setUp() throws Exception {
		StandardField rf = new StandardField();
		// The same StandardField instance drives both the dictionary components and the operator
		// table.
		FieldDictComponents fdc = new FieldDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES, rf);
		FieldOperatorTable fot = new FieldOperatorTable(rf);
        jep = new Jep(new StandardConfigurableParser(), fot, fdc);

        // MAP and ENTRY are looked up in the table actually built, so the parent's assertions
        // compare against the operator instances of this configuration.
        listOrMapOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.MAP);
        entryOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.ENTRY);

        // nullValue is taken from the installed DictionaryComponents and passed to the iterator
        // functions, so they and the tests share one value.
        nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
        jep.addFunction("entriesIter", new EntriesIterable(nullValue));
        jep.addFunction("keysIter", new KeysIterable());
        jep.addFunction("valuesIter", new ValuesIterable(nullValue));

        // Runs after the addFunction calls, so the components are reinitialised with the full set
        // of functions in place.
        jep.reinitializeComponents();

	}
	
	@Override
	public void checkOrMake(String varName) {
		Assertions.assertNotNull(jep.getFunctionTable().getFunction(varName));
	}

	@Test
	public void testOperationsOnNestedSet() throws JepException {
		// Makes get yield -1.0 instead of an error in the zero-length case, and registers size
		// again under the name numEntries, before the shared MatrixDictMapTest checks run.
		Get get = (Get) jep.getFunctionTable().getFunction("get");
		get.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
		get.setZeroLengthValue(-1.0);
		jep.addFunction("numEntries", jep.getFunctionTable().getFunction("size"));
		
		
		Node n = jep.parse("mat = [['x'], ['y'], ['z']]");
		Object o  = jep.evaluate(n);
		// The literal has three rows of one element each, and it must evaluate to a Vector of size
		// 3 before it is used as a set.
		if(o instanceof Vector v) {
			Assertions.assertEquals(3, v.size());
		} else {
			Assertions.fail();
		}

		MatrixDictMapTest.checkOperationsOnSet(this, nullValue);		
		MatrixDictMapTest.checkPutOnSet(this, nullValue, true, true);	
	}
	
	
	
	@Test
	public void testOperationsOn1DSet() throws JepException {
		Get get = (Get) jep.getFunctionTable().getFunction("get");
		get.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
		get.setZeroLengthValue(-1.0);
		jep.addFunction("numEntries", jep.getFunctionTable().getFunction("size"));
		
		Node n = jep.parse("mat = ['x', 'y', 'z']");
		Object o  = jep.evaluate(n);
		if(o instanceof Vector v) {
			Assertions.assertEquals(3, v.size());
		} else {
			Assertions.fail();
		}

		MatrixDictMapTest.checkOperationsOnSet(this, nullValue);		
		
		// checkPutOnSet
		Node pNoVal = jep.parse("put(mat,'x')");
		// The result is a non-null object that prints as "null"; a real null would make toString
		// throw.
		Assertions.assertEquals("null", jep.evaluate(pNoVal).toString());
		
		Node pWithValue = jep.parse("put(mat,'x',5)");
		// A put that supplies a value on a set fails with EvaluationException, both for an
		// existing key here and for a new key further down.
		Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(pWithValue));

		Node pNewKey = jep.parse("put(mat,'w')");
		Assertions.assertEquals("null", jep.evaluate(pNewKey).toString());
		// A new key is appended at the end of the list: [x, y, z] becomes [x, y, z, w].
		Assertions.assertEquals("["+"x"+", "+"y"+", "+"z"+", "+"w"+"]", jep.getVariableValue("mat").toString());

		Node pNewKeyValue = jep.parse("put(mat,'v',7)");
		Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(pNewKeyValue));
		
		
		// remove and clear also return a result that prints as "null".
		Node rem = jep.parse("remove(mat,'x')");
		Assertions.assertEquals("null", jep.evaluate(rem).toString());
				
		Node clear = jep.parse("clear(mat)");
		Assertions.assertEquals("null", jep.evaluate(clear).toString());
	}

	
	
	/**
	 * toString returns the bare string, so maps and lists print x rather than the record's default
	 * text, which the string assertions below rely on.
	 */
	record MyString(String s) {
		@Override
		public String toString() { return s; }
	}
	
	/**
	 * Every arithmetic and logic method, getZero and getOne return null; only cmp produces a
	 * value.
	 */
	class MyStringField extends AbstractComparativeField {

		private static final long serialVersionUID = 1L;

		@Override
		public Object add(Object a, Object b) throws EvaluationException {
			return null;
		}

		@Override
		public Object sub(Object a, Object b) throws EvaluationException {
			return null;
		}

		@Override
		public Object neg(Object a) throws EvaluationException {
			return null;
		}

		@Override
		public Object mul(Object a, Object b) throws EvaluationException {
			return null;
		}

		@Override
		public Object div(Object a, Object b) throws EvaluationException {
			return null;
		}

		@Override
		public Object mod(Object a, Object b) throws EvaluationException {
			return null;
		}

		@Override
		public Object pow(Object a, Object b) throws EvaluationException {
			return null;
		}

		@Override
		public Boolean and(Object a, Object b) throws EvaluationException {
			return null;
		}

		@Override
		public Boolean or(Object a, Object b) throws EvaluationException {
			return null;
		}

		@Override
		public Boolean not(Object a) throws EvaluationException {
			return null;
		}

		@Override
		public Object getZero() {
			return null;
		}

		@Override
		public Object getOne() {
			return null;
		}

		/**
		 * Compares the wrapped strings with String.compareTo, so "x" against "z" gives a negative
		 * number. Mixed or non-MyString arguments give null. test_makeMap1D expects treeMap keys
		 * [x, y, z], which matches this order.
		 */
		@Override
		public Integer cmp(Object a, Object b) throws EvaluationException {
			if(a instanceof MyString as && b instanceof MyString bs) {
				return as.s().compareTo(bs.s());
			}
			return null;
		}
	}
	
	class MyStringNodeFactory extends NodeFactory {
		private static final long serialVersionUID = 1L;

		@Override
		public ASTConstant buildConstantNode(Object val) throws ParseException {
			// Only String constants are wrapped; numbers such as 2 pass through unchanged, which
			// is why testParseDouble sees MyString keys next to Double values.
			if(val instanceof String s) {
				val = new MyString(s);
			}
			return super.buildConstantNode(val);
		}
		
		
	}
	
	/**
	 * JUnit runs the outer setUp before this one, so this setUp overwrites the jep and operator
	 * fields built there.
	 */
	@Nested
	public class MyStringFieldTest {
		@BeforeEach
		public void setUp() throws Exception {
			FieldCollection rf = new FieldCollection();
			// The collection holds both fields: one for the MyString keys and one for the numeric
			// literals.
			rf.addField(new MyStringField());
			rf.addField(new DoubleField());
			FieldDictComponents fdc = new FieldDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES, rf);
			FieldOperatorTable fot = new FieldOperatorTable(rf);
			MyStringNodeFactory mfs = new MyStringNodeFactory();
	        // The custom node factory is passed to Jep so that parsed string literals become
	        // MyString constants.
	        jep = new Jep(new StandardConfigurableParser(), fot, fdc, mfs);

	        listOrMapOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.MAP);
	        entryOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.ENTRY);

	        nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
	        jep.addFunction("entriesIter", new EntriesIterable(nullValue));
	        jep.addFunction("keysIter", new KeysIterable());
	        jep.addFunction("valuesIter", new ValuesIterable(nullValue));

	        jep.reinitializeComponents();
		}
		
		
		@Test
		public void testParseDouble() throws JepException {
			// The map literal parses to a MAP node with one ENTRY child per pair, and each entry
			// holds its key and value as constant nodes.
			Node n = jep.parse("{'x':2, 'y':3}");
			
			Assertions.assertEquals(listOrMapOp, n.getOperator());
			Assertions.assertEquals(2, n.jjtGetNumChildren());
			
			Node e1 = n.jjtGetChild(0);
			Node e2 = n.jjtGetChild(1);
			Assertions.assertEquals(entryOp, e1.getOperator());
			Assertions.assertEquals(2, e1.jjtGetNumChildren());
			Assertions.assertInstanceOf(ASTConstant.class, e1.jjtGetChild(0));
			Assertions.assertInstanceOf(ASTConstant.class, e1.jjtGetChild(1));
			Assertions.assertEquals(new MyString("x"), e1.jjtGetChild(0).getValue());
			Assertions.assertEquals(Double.valueOf(2), e1.jjtGetChild(1).getValue());

			Assertions.assertEquals(entryOp, e2.getOperator());
			Assertions.assertEquals(2, e2.jjtGetNumChildren());
			Assertions.assertInstanceOf(ASTConstant.class, e2.jjtGetChild(0));
			Assertions.assertInstanceOf(ASTConstant.class, e2.jjtGetChild(1));
			Assertions.assertEquals(new MyString("y"), e2.jjtGetChild(0).getValue());
			Assertions.assertEquals(Double.valueOf(3), e2.jjtGetChild(1).getValue());

		}
		
		@Test
		public void testEvaluateDouble() throws JepException {
			Node n = jep.parse("{'x':2, 'y':3}");
			
			// Relies on MyString.toString: the keys print as x and y, and the literals 2 and 3
			// have become the doubles 2.0 and 3.0.
			Assertions.assertEquals( "{x=2.0, y=3.0}", jep.evaluate(n).toString());
		}
		
		
		@Test
		public void test_makeMap1D() throws JepException {
			Node nmat = jep.parse("mat=['z','y','x']");
			
			jep.evaluate(nmat);

			// hashMap, linkedMap and treeMap each build a map keyed by the list's elements, and
			// the returned Map class is checked.
			Node nhm = jep.parse("hm = hashMap(mat)");
			Object ohm = jep.evaluate(nhm);
			Assertions.assertInstanceOf(HashMap.class, ohm);

			Node nlm = jep.parse("lm = linkedMap(mat)");
			Object olm = jep.evaluate(nlm);
			Assertions.assertInstanceOf(LinkedHashMap.class, olm);

			Node ntm = jep.parse("tm = treeMap(mat)");
			Object otm = jep.evaluate(ntm);
			Assertions.assertInstanceOf(TreeMap.class, otm);

			// The literal 'z' is also wrapped in MyString, so the lookup matches through the
			// record's value equality.
			Node ncs = jep.parse("containsKey(hm,'z')");
			Object ocs = jep.evaluate(ncs);
			Assertions.assertEquals(true, ocs);

			ncs = jep.parse("containsKey(lm,'z')");
			ocs = jep.evaluate(ncs);
			Assertions.assertEquals(true, ocs);

			ncs = jep.parse("containsKey(tm,'z')");
			ocs = jep.evaluate(ncs);
			Assertions.assertEquals(true, ocs);

			// The linked map keeps the list's order z, y, x, while the tree map sorts its keys to
			// x, y, z.
			Node nk = jep.parse("keys(lm)");
			Assertions.assertEquals("[z, y, x]", jep.evaluate(nk).toString());

			nk = jep.parse("keys(tm)");
			Assertions.assertEquals("[x, y, z]", jep.evaluate(nk).toString());
		}
		

	}
	
}
