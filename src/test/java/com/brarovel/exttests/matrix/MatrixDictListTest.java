/*
 * Runs the inherited dictionary test suite against a Jep instance whose dictionaries are matrices
 * in no-null mode, with one row per key/value entry. setUp builds an object-matrix factory and
 * field over the standard field and shares them between the operator table, the function table and
 * the dictionary components. It then fills the inherited listOrMapOp, entryOp and nullValue fields
 * that the base tests use. Overridden tests expect matrix or vector results, failing remove and
 * clear, and a put that cannot add new keys. Extra tests use a matrix literal as a map and as a
 * set, and lists whose rows are empty or not vectors.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.implementations.StandardField;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.dictionary.MatrixDictComponents;
import com.brarovel.extensions.matrix.dictionary.MatrixDictEntriesIterable;
import com.brarovel.extensions.matrix.dictionary.MatrixDictKeysIterable;
import com.brarovel.extensions.matrix.dictionary.MatrixDictValuesIterable;
import com.brarovel.extensions.matrix.objectmat.FieldMatrixField;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.dictionary.Get;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.unit.misc.dictionary.DictionaryTests;
import com.brarovel.jeptests.unit.misc.dictionary.DictionaryWithListNoNullTest;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

public class MatrixDictListTest extends DictionaryWithListNoNullTest {

	/**
	 * Created in setUp and passed to the iterable functions that checkOrMake registers.
	 */
	private MatrixFactoryI mfact;
	private MatrixFieldI mfield;

	public MatrixDictListTest() {
		// Adds the extensions message bundle in the constructor, so it is registered before setUp
		// or any test runs.
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}
	
	
	@Override
	@BeforeEach
	public void setUp() throws Exception {
        mfact = new ObjectMatrixFactory();
        // The matrix field wraps the factory, so the factory must exist first; the tables and
        // components below all receive this same pair.
        mfield = new FieldMatrixField(mfact,new StandardField());
		MatrixOperatorTable mot = new MatrixOperatorTable(mfact, mfield);
		MatrixFunctionTable mft = new MatrixFunctionTable(mfact, mfield);
		jep = new Jep(new StandardConfigurableParser(), mot, mft, new MatrixDictComponents(MatrixDictComponents.Type.MATRIX_NO_NULL, mfact, mfield));

		// The list operator builds both the whole dictionary and each entry, because here a
		// dictionary is rows of a matrix and each row is a list.
		listOrMapOp =  jep.getOperatorTable2().getList();
		entryOp = jep.getOperatorTable2().getList();
		// Read from the dictionary components after Jep is built, then passed to the entry and
		// value iterables in checkOrMake.
		nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
		jep.reinitializeComponents();
	}

	@Override
	public void checkOrMake(String name) {
		PostfixMathCommandI node = jep.getFunctionTable().getFunction(name);
		// The dictionary components already register entries, keys and values; the iterable
		// variants are absent and are added on demand below.
		if (name == "entries" || name == "keys" || name == "values") {
			Assertions.assertNotNull(node); // have already been put in
		} else {
			Assertions.assertNull(node); // not present
			// need to create
			if (name == "entriesIter")
				jep.addFunction(name, new MatrixDictEntriesIterable(nullValue, mfact));
			if (name == "keysIter")
				jep.addFunction(name, new MatrixDictKeysIterable(mfact));
			if (name == "valuesIter")
				jep.addFunction(name, new MatrixDictValuesIterable(nullValue, mfact));
			// Re-initialises so that a newly added function is visible to later parses.
			jep.reinitializeComponents();
		}
	}

	@Override
	@Test
	public void testEntries() throws JepException {
		Node n = jep.parse("map = {'x':2, 'y':3, 'z':4}");
		jep.evaluate(n); // Add the map variable

		Node n2 = jep.parse("entries(map)");
		// The result has one row per entry, with the key in column 0 and the value in column 1;
		// the integer 2 comes back as the Double 2.0.
		MatrixI result = (MatrixI) jep.evaluate(n2); // entries as rows of a matrix
		Assertions.assertEquals(3, result.getNRows());
		boolean foundx = false, foundy = false;
		// Row order is not assumed, so every row is scanned; 'z' is present but not checked.
		for (int i = 0; i < result.getNRows(); i++) {
			if (result.getEle(i, 0).equals("x")) {
				foundx = true;
				Assertions.assertEquals(2.0, result.getEle(i, 1));
			}
			if (result.getEle(i, 0).equals("y")) {
				foundy = true;
				Assertions.assertEquals(3.0, result.getEle(i, 1));
			}
		}

		Assertions.assertTrue(foundx);
		Assertions.assertTrue(foundy);
	}
	
	@Override
	@Test
	public void testkeys() throws JepException {
		Node n = jep.parse("map = {'x':2, 'y':3}");
		jep.evaluate(n); // Add the map variable

		Node n2 = jep.parse("keys(map)");
		VectorI result = (VectorI) jep.evaluate(n2); // keys as a vector
		Assertions.assertEquals(2, result.getNEles());
		boolean foundx = false, foundy = false;
		// Key order is not assumed, so each element is compared with both keys.
		for (int i = 0; i < result.getNEles(); i++) {
			if (result.getEle(i).equals("x")) {
				foundx = true;
			}
			if (result.getEle(i).equals("y")) {
				foundy = true;
			}
		}
		Assertions.assertTrue(foundx);
		Assertions.assertTrue(foundy);
	}

	@Override
	@Test
	public void testValues() throws JepException {
		Node n = jep.parse("map = {'x':2, 'y':3}");
		jep.evaluate(n); // Add the map variable

		Node n2 = jep.parse("values(map)");
		VectorI result = (VectorI) jep.evaluate(n2); // values as a vector
		Assertions.assertEquals(2, result.getNEles());
		boolean foundx = false, foundy = false;
		for (int i = 0; i < result.getNEles(); i++) {
			if (result.getEle(i).equals(2.0)) {
				foundx = true;
			}
			if (result.getEle(i).equals(3.0)) {
				foundy = true;
			}
		}
		Assertions.assertTrue(foundx);
		Assertions.assertTrue(foundy);
	}

	@Override
	@Test
	public void testSize() throws JepException {
		Node n = jep.parse("map = {'x':2, 'y':3}");
		jep.evaluate(n); // Add the map variable

		Node n2 = jep.parse("numEntries(map)");
		Object o = jep.evaluate(n2);
		// The count comes back as the Integer 2, not a Double.
		Assertions.assertEquals(2, o);
	}

	
	@Override
	protected void testListOrMapSize( Object o, int len) {
		if( o instanceof List) {
			@SuppressWarnings("unchecked")
			List<Object> l = (List<Object>) o;
			Assertions.assertEquals(len, l.size());
		} else if (o instanceof Map) {
			@SuppressWarnings("unchecked")
			Map<Object,Object> m = (Map<Object,Object>) o;
			Assertions.assertEquals(len, m.size());
		} else if (o instanceof MatrixI) {
			MatrixI l = (MatrixI)o;
			Assertions.assertEquals(len, l.getNRows());
		}
		else Assertions.fail();
	}
	
	@Override
	@Test
	public void testRemove() throws JepException {
		// The base remove test is expected to throw EvaluationException in this configuration.
		Assertions.assertThrows(EvaluationException.class, ()->super.testRemove());
	}
	
	@Override
	@Test
	public void testClear() throws JepException {
		// The base clear test is likewise expected to throw EvaluationException.
		Assertions.assertThrows(EvaluationException.class, ()->super.testClear());
	}
	
	@Override
	@Test
	public void testPut() throws JepException {
		Node node = jep.parse("map = {'x':2, 'y': 3}");
		jep.evaluate(node);
		
		node = jep.parse("put(map,'x',4)");
		Object v = jep.evaluate(node);
		// put returns the value it replaced.
		Assertions.assertEquals(2.0, v); // old value of element x
		
		node = jep.parse("getOr(map,'x',-1)");
		v = jep.evaluate(node);
		Assertions.assertEquals(4.0, v); // new value of element x 
		
		Node putNode = jep.parse("put(map,'z',5)");
		// Adding a key that is not present throws, so the map keeps its two rows, as the size
		// check at the end confirms.
		Assertions.assertThrows( EvaluationException.class, ()->jep.evaluate(putNode));
		
		node = jep.parse("getOr(map,'z',-1)");
		v = jep.evaluate(node);
		Assertions.assertEquals(-1.0, v); // element z not in map
		
		Object m = jep.getVariableValue("map");
		testListOrMapSize(m, 2);
	}

	@Test
	public void testOperationsOnMatrix() throws JepException {
		Get get = (Get) jep.getFunctionTable().getFunction("get");
		// With this setting, get returns the value -1.0 for a missing key instead of failing;
		// get(mat,'w') below relies on it.
		get.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
		get.setZeroLengthValue(-1.0);
		
		// Each row of this literal is one key/value pair, giving 3 rows and 2 columns.
		Node node = jep.parse("mat = [['x',2], ['y',3], ['z',4]]");
		if( jep.evaluate(node) instanceof MatrixI mat) {
			Assertions.assertEquals(3, mat.getNRows());
			Assertions.assertEquals(2, mat.getNCols());
		} else Assertions.fail();

		node = jep.parse("get(mat,'x')");
		Object v = jep.evaluate(node);
		Assertions.assertEquals(2.0, v);
		
		node = jep.parse("get(mat,'w')");
		v = jep.evaluate(node);
		Assertions.assertEquals(-1.0, v);
		
		node = jep.parse("getOr(mat,'y', -1)");
		v = jep.evaluate(node);
		Assertions.assertEquals(3.0, v);
		
		node = jep.parse("getOr(mat,'w', -1)");
		v = jep.evaluate(node);
		Assertions.assertEquals(-1.0, v);

		node = jep.parse("containsKey(mat,'y')");
		v = jep.evaluate(node);
		Assertions.assertEquals(true, v);
		
		node = jep.parse("containsKey(mat,'w')");
		v = jep.evaluate(node);
		Assertions.assertEquals(false, v);
		
		node = jep.parse("numEntries(mat)");
		v = jep.evaluate(node);
		Assertions.assertEquals(3, v);
		
		
		node = jep.parse("keys(mat)");
		// For a matrix literal, keys, values and entries follow row order: x, y, z.
		Assertions.assertEquals("[x, y, z]", jep.evaluate(node).toString());

		node = jep.parse("values(mat)");
		Assertions.assertEquals("[2.0, 3.0, 4.0]", jep.evaluate(node).toString());

		node = jep.parse("entries(mat)");
		Assertions.assertEquals("[[x, 2.0], [y, 3.0], [z, 4.0]]", jep.evaluate(node).toString());
		
		// put replaces the value in the 'x' row, returning the old 2.0; the next get sees 5.0, and
		// the missing 'w' still gives -1.0.
		node = jep.parse("put(mat,'x',5)");
		v = jep.evaluate(node);
		Assertions.assertEquals(2.0, v);
		
		node = jep.parse("get(mat,'x')");
		v = jep.evaluate(node);
		Assertions.assertEquals(5.0, v);
		
		node = jep.parse("get(mat,'w')");
		v = jep.evaluate(node);
		Assertions.assertEquals(-1.0, v);

		Node clearNode = jep.parse("clear(mat)");
		// On a matrix, clear and remove are expected to throw IllegalParameterException.
		Assertions.assertThrows(IllegalParameterException.class, ()->jep.evaluate(clearNode));

		Node removeNode = jep.parse("remove(mat,'x')");
		Assertions.assertThrows(IllegalParameterException.class, ()->jep.evaluate(removeNode));
		
	}

	@Test
	public void testOperationsOnSet() throws JepException {
		Get get = (Get) jep.getFunctionTable().getFunction("get");
		get.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
		get.setZeroLengthValue(-1.0);
		
		// A one-column matrix holds keys only; the set checks are done by static helpers in
		// MatrixDictMapTest, which receive this test and the null value.
		Node node = jep.parse("mat = [['x'], ['y'], ['z']]");
		if( jep.evaluate(node) instanceof MatrixI mat) {
			Assertions.assertEquals(3, mat.getNRows());
			Assertions.assertEquals(1, mat.getNCols());
		} else Assertions.fail();

		MatrixDictMapTest.checkOperationsOnSet(this, nullValue);		
		MatrixDictMapTest.checkPutOnSet(this,nullValue,false,false);
	}

	
	/**
	 * Nested dictionaries and dictionaries with vector values are not run here; these empty
	 * overrides are disabled.
	 */
	@Override
	@Test
	@Disabled
	public void test_nested_dict() throws JepException {}
	@Override
	@Test
	@Disabled
	public void test_dict_with_vectors() throws JepException {}
	
	@Override
	public DictionaryTests.KeyValue getKeyValue(Object ele) throws EvaluationException {
		// Each entry is a VectorI whose element 0 is the key and element 1 the value; the base
		// tests use this to unpack entries.
		VectorI v = (VectorI)ele;
		return new DictionaryTests.KeyValue(v.getEle(0), v.getEle(1));
	}
	
	@Override
	@Test
	public void testExceptions() throws JepException {
		Vector<Object> vl;
		Vector<Object> v1;
		Vector<Object> v2;
		
		// A Java Vector of two-element Vectors is added as a variable and read as a list of
		// key/value pairs.
		vl = new Vector<>();
		v1 = new Vector<>();
		v2 = new Vector<>();
		v1.add("x"); v1.add(3.0);
		v2.add("y"); v2.add(5.0);
		vl.add(v1); vl.add(v2);
		jep.addVariable("list", vl);
		
		Node node = jep.parse("keys(list)");
		Assertions.assertEquals("[x, y]", jep.evaluate(node).toString());

		node = jep.parse("values(list)");
		Assertions.assertEquals("[3.0, 5.0]", jep.evaluate(node).toString());
		
		node = jep.parse("entries(list)");
		Assertions.assertEquals("[[x, 3.0], [y, 5.0]]", jep.evaluate(node).toString());
		
		// second entry is empty
		vl = new Vector<>();
		v1 = new Vector<>();
		v2 = new Vector<>();
		v1.add("x"); v1.add(3.0);
		vl.add(v1); vl.add(v2);
		jep.addVariable("list", vl);
		
		// When the second row is empty, keys and entries throw, but values gives null for the
		// missing value, so the result is [3.0, null].
		Node keysNode = jep.parse("keys(list)"); // ERROR
		Assertions.assertThrows(EvaluationException.class, ()->jep.evaluate(keysNode));
		
		node = jep.parse("values(list)"); // OK
		Assertions.assertEquals("[3.0, null]", jep.evaluate(node).toString());

		Node entriesNode = jep.parse("entries(list)"); // ERROR
		Assertions.assertThrows(EvaluationException.class, ()->jep.evaluate(entriesNode));

		// Evaluates the failing node again only to print the exception.
		try {
			jep.evaluate(keysNode);
			Assertions.fail();
		} catch (EvaluationException e) {
			System.out.println(e);
		}
		
		// second entry is not a vector
		vl = new Vector<>();
		v1 = new Vector<>();
		v1.add("x"); v1.add(3.0);
		vl.add(v1); vl.add(4.0);
		jep.addVariable("list", vl);
		
		Node keysErrNode = jep.parse("keys(list)"); // ERROR
		Assertions.assertThrows(EvaluationException.class, ()->jep.evaluate(keysErrNode));
		
		Node valuesErrNode = jep.parse("values(list)"); // ERROR
		Assertions.assertThrows(EvaluationException.class, ()->jep.evaluate(valuesErrNode));
		
		Node entriesErrNode = jep.parse("entries(list)"); // ERROR
		Assertions.assertThrows(EvaluationException.class, ()->jep.evaluate(entriesErrNode));
	}
	
	
		
}
