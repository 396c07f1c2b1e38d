/*
 * Tests dictionary support in a stream-enabled Jep setup. Expressions build maps with {'k':v}
 * literals or treeMap. The keys, values and entries results are then piped through stream
 * operations such as filter, map, count, sum and limit, chained with the "." operator. Each test
 * parses and evaluates against the jep field that setUp rebuilds before it, and a variable such as
 * dict assigned by one evaluation is read by later evaluations in the same test. Three nested
 * classes rerun inherited suites (plain dictionary, field-based with rationals and strings,
 * matrix-based) by building their own Jep in setUp and overriding the hooks those suites call.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.field.implementations.StringField;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixFunctionTable;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.dictionary.MatrixDictEntriesIterable;
import com.brarovel.extensions.matrix.dictionary.MatrixDictKeysIterable;
import com.brarovel.extensions.matrix.dictionary.MatrixDictValuesIterable;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.SimpleMatrixField;
import com.brarovel.extensions.stream.StreamEvaluator;
import com.brarovel.extensions.stream.StreamFunctionSet;
import com.brarovel.extensions.stream.StreamListProcessor;
import com.brarovel.extensions.stream.StreamMatrixListProcessor;
import com.brarovel.extensions.stream.StreamOperatorTable;
import com.brarovel.extensions.stream.dictionary.StreamDictComponents;
import com.brarovel.extensions.stream.dictionary.StreamFieldDictComponents;
import com.brarovel.extensions.stream.dictionary.StreamMatrixDictComponents;
import com.brarovel.extensions.stream.dictionary.StreamMatrixEntries;
import com.brarovel.extensions.stream.dictionary.StreamMatrixKeys;
import com.brarovel.extensions.stream.dictionary.StreamMatrixValues;
import com.brarovel.exttests.field.FieldDictTest;
import com.brarovel.exttests.matrix.MatrixDictMapTest;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.dictionary.Entries;
import com.brarovel.jep.misc.dictionary.EntriesIterable;
import com.brarovel.jep.misc.dictionary.Keys;
import com.brarovel.jep.misc.dictionary.KeysIterable;
import com.brarovel.jep.misc.dictionary.Values;
import com.brarovel.jep.misc.dictionary.ValuesIterable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jeptests.unit.misc.dictionary.DictionaryTests;
import com.brarovel.jeptests.unit.misc.dictionary.DictionaryWithMapNullTest;

import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("dictionaries")
public class StreamDictTest {
	public StreamDictTest() {
		// Registers the extension message bundle with JepMessages each time an instance is
		// constructed, ahead of any setUp.
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}
	
	/**
	 * Rebuilt by setUp before every test, so variables defined in one test are not seen by
	 * another.
	 */
	Jep jep;
	@BeforeEach
	public void setUp() throws Exception {
		StreamDictComponents streamDictComponents = new StreamDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES);
		// "=>" is the lambda arrow, as in x=> x%2==0, and ".." is the range operator, as in
		// [2..10]; the parser is given the same ".." token.
		StreamOperatorTable opT = new StreamOperatorTable("=>","..","->",true);
		ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
		StreamFunctionSet streamFunctionSet = new StreamFunctionSet();
		StreamListProcessor lp = new StreamListProcessor();
		StreamEvaluator evaluator = new StreamEvaluator(new FastEvaluator());
		// Stream dictionary components run in MAP_MISSING_VALUES mode here; the matrix nested
		// class uses MAP_NULL_VALUES instead.
		jep = new Jep(opT, parser, lp,evaluator,streamFunctionSet,streamDictComponents);
		// The nested setUp methods build their Jep without this call.
		jep.reinitializeComponents();
	}

	@Test
	public void test_remove_count() throws JepException {
		// The range 2..10 gives nine numbers, each becoming a key of the sorted tree map.
		String text = "dict = treeMap([2..10].toList())";
		Node n = jep.parse(text);
		jep.evaluate(n);

		// filter keeps the even keys 2, 4, 6, 8 and 10. toList() collects them into a list before
		// map calls remove, so the removals run over that list rather than over keys(dict) itself.
		// count() then gives 5.
		n = jep.parse("keys(dict) . filter(x=> x%2==0) . toList() . map(x=>remove(dict,x)) . count()");
		// evaluate() with no argument evaluates the node most recently parsed, which is the
		// pipeline just above.
		Object v = jep.evaluate();
		Assertions.assertEquals(5.0,v);

		n = jep.parse("keys(dict)");
		v = jep.evaluate();
		// Only the odd keys 3, 5, 7 and 9 remain, printed in ascending tree-map order as doubles.
		Assertions.assertEquals("[3.0, 5.0, 7.0, 9.0]",v.toString());
	}
	
	@Test
	public void testEntriesToCount() throws JepException {
		String text = "dict = {'x':2, 'y':3, 'z':4.0}";
		Node n = jep.parse(text);
		jep.evaluate(n);

		n = jep.parse("entries(dict) . count()");
		Object v = jep.evaluate(n);
		// count returns a Double, so 3.0 rather than an int 3.
		Assertions.assertEquals(3.0,v);
	}
	
	@Test
	public void testKeysToVbl() throws JepException {
		String text = "dict = {'x':2, 'y':3, 'z':4.0}";
		Node n = jep.parse(text);
		jep.evaluate(n);

		n = jep.parse("k = keys(dict)");
		Object v = jep.evaluate(n);
		// The assignment evaluates to the assigned keys, which print in the order the literal
		// listed them.
		Assertions.assertEquals("[x, y, z]",v.toString());
	}
	@Test
	public void testValuesToSum() throws JepException {
		String text = "dict = {'x':2, 'y':3, 'z':4.0}";
		Node n = jep.parse(text);
		jep.evaluate(n);

		n = jep.parse("values(dict) . sum()");
		Object v = jep.evaluate(n);
		// 2 + 3 + 4.0 sums to 9.0; the integer literals are read as doubles in this configuration.
		Assertions.assertEquals(9.0,v);
	}
	@Test
	public void testEntries() throws JepException {
		String text = "dict = {'x':2, 'y':3}";
		Node n = jep.parse(text);
		jep.evaluate(n);

		n = jep.parse("entries(dict)");
		Iterable<?> it = (Iterable<?>) jep.evaluate(n);
		// The same Iterable is walked three times to check that every pass sees both entries
		// again, not an exhausted iterator; the flags and counter reset each pass.
		for(int i=0; i<3; i++) {
			boolean xChecked = false;
			boolean yChecked = false;
			int nItems = 0;			
			for(Object ent: it) {
				// Each entry arrives as a two-element Vector holding the key and then the value.
				DictionaryTests.KeyValue kv = getKeyValue(ent);
				if(kv.key().equals("x")) {
					xChecked = true;
					// The literal 2 comes back as the Double 2.0.
					Assertions.assertEquals(2.0,kv.value());
				}
				if(kv.key().equals("y")) {
					yChecked = true;
					Assertions.assertEquals(3.0,kv.value());
				}
				nItems++;
			}
			Assertions.assertTrue(xChecked);
			Assertions.assertTrue(yChecked);
			Assertions.assertEquals(2,nItems);
		}
	} 
	/** 
	* @param ob assumed to be a two element vector
	* @return key-value pair
	*/
	private DictionaryTests.KeyValue getKeyValue(Object ob) {
		Vector<?> v = (Vector<?>)ob;
		return new DictionaryTests.KeyValue(v.get(0), v.get(1));
	}
	
	@Test
	public void testKeysIter() throws JepException {
		String text = "dict = {'x':2, 'y':3}";
		Node n = jep.parse(text);
		jep.evaluate(n);

		n = jep.parse("keys(dict)");
		// Same three-pass check as testEntries, but the items are the bare keys.
		Iterable<?> it = (Iterable<?>) jep.evaluate(n);
		for(int i=0; i<3; i++) {
			boolean xChecked = false;
			boolean yChecked = false;
			int nItems = 0;			
			for(Object st: it) {
				if(st.equals("x")) {
					xChecked = true;
				}
				if(st.equals("y")) {
					yChecked = true;
				}
				nItems++;
			}
			Assertions.assertTrue(xChecked);
			Assertions.assertTrue(yChecked);
			Assertions.assertEquals(2,nItems);
		}
	} 
	
	@Test
	public void testValuesIter() throws JepException {
		String text = "dict = {'x':2, 'y':3}";
		Node n = jep.parse(text);
		jep.evaluate(n);

		n = jep.parse("values(dict)");
		// Same three-pass check, matching on the values 2.0 and 3.0 instead of keys.
		Iterable<?> it = (Iterable<?>) jep.evaluate(n);
		for(int i=0; i<3; i++) {
			boolean xChecked = false;
			boolean yChecked = false;
			int nItems = 0;			
			for(Object ob: it) {
				if(ob.equals(2.0)) {
					xChecked = true;
				}
				if(ob.equals(3.0)) {
					yChecked = true;
				}
				nItems++;
			}
			Assertions.assertTrue(xChecked);
			Assertions.assertTrue(yChecked);
			Assertions.assertEquals(2,nItems);
		}
	} 
	
	@Nested
	public class StandardStreamDictTest extends DictionaryWithMapNullTest {
		@Override
		@BeforeEach
		public void setUp() throws Exception {
			StreamDictComponents streamDictComponents = new StreamDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES);
			StreamOperatorTable opT = new StreamOperatorTable("=>","..","->",true);
			ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
			StreamFunctionSet streamFunctionSet = new StreamFunctionSet();
			StreamListProcessor lp = new StreamListProcessor();
			StreamEvaluator evaluator = new StreamEvaluator(new FastEvaluator());
			jep = new Jep(opT, parser, lp,evaluator,streamFunctionSet,streamDictComponents);
			// listOrMapOp, entryOp and nullValue are not declared here; they are filled in for the
			// inherited tests to use.
			listOrMapOp= jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.MAP);
			entryOp= jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.ENTRY);
			nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
		}
		
		@Override
		public void checkOrMake(String name) {
			PostfixMathCommandI pmc = jep.getFunctionTable().getFunction(name);
			if(name=="entries" || name=="keys" || name=="values") {
				Assertions.assertNotNull(pmc);	
			} else {
				Assertions.assertNull(pmc);
			}
			if(name=="entries") {
				jep.addFunction(name, new Entries(nullValue));
			}
			if(name=="keys") {
				jep.addFunction(name, new Keys());
			}
			if(name=="values") {
				jep.addFunction(name, new Values(nullValue));
			}
			jep.reinitializeComponents();
			if(name=="entriesIter") {
				jep.addFunction(name, new EntriesIterable(nullValue));
			}
			if(name=="keysIter") {
				jep.addFunction(name, new KeysIterable());
			}
			if(name=="valuesIter") {
				jep.addFunction(name, new ValuesIterable(nullValue));
			}
			jep.reinitializeComponents();
		}

		@Test
		public void testEntriesToCount() throws JepException {
			// Repeats the outer test so it also runs under this nested setUp.
			String text = "dict = {'x':2, 'y':3, 'z':4.0}";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("entries(dict) . count()");
			Object v = jep.evaluate(n);
			Assertions.assertEquals(3.0,v);
		}
		
		@Test
		public void testKeysToVbl() throws JepException {
			String text = "dict = {'x':2, 'y':3, 'z':4.0}";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("k = keys(dict)");
			Object v = jep.evaluate(n);
			Assertions.assertEquals("[x, y, z]",v.toString());
		}
		@Test
		public void testValuesToSum() throws JepException {
			String text = "dict = {'x':2, 'y':3, 'z':4.0}";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("values(dict) . sum()");
			Object v = jep.evaluate(n);
			Assertions.assertEquals(9.0,v);
		}
	}
	
	@Nested
	public class StreamFieldDictTest extends FieldDictTest{
		/**
		 * The same collection is shared by the dictionary components, operator tables and function
		 * set, and is used by equals to compare values.
		 */
		private FieldCollection fields;
		@Override
		@BeforeEach
		public void setUp() throws Exception {
			fields = new FieldCollection();
			fields.addField(new StringField());
			fields.addField(new RationalField());
			
			StreamFieldDictComponents dc = new StreamFieldDictComponents(DictionaryComponents.Type.MAP_MISSING_VALUES,fields);
			FieldOperatorTable fot = new FieldOperatorTable(fields);
			// The stream operator table wraps the field operator table, so both build on the same
			// fields.
			StreamOperatorTable opT = new StreamOperatorTable(fot, "=>","..","->", true, fields);
			ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
			StreamFunctionSet streamFunctionSet = new StreamFunctionSet(fields);
			StreamListProcessor lp = new StreamListProcessor();
			StreamEvaluator evaluator = new StreamEvaluator(new FastEvaluator());
			RationalNumberFactory nf = new RationalNumberFactory();
			jep = new Jep(opT, parser, lp,evaluator,streamFunctionSet,dc,nf);
			listOrMapOp= jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.MAP);
			entryOp= jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.ENTRY);
			nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
		}
		
		@Override
		protected Object getNumber(double num) {
			// Truncates toward zero: 2.5 becomes Rational 2.
			return new Rational((int) num);
		}
		
		@Override
		public void myAssertEquals(double exp, Object act) {
			// Accepts either result type: a Double is compared directly, and anything else is
			// compared with the truncated Rational, e.g. 9.0 against Rational 9.
			if(act instanceof Double) {
				Assertions.assertEquals(exp, act);
			} else {
				Assertions.assertEquals(new Rational((int)exp), act);
			}
		}

		@Override
		public boolean equals(Object left, Object right)
				throws EvaluationException {
			// The dictionary's null value never counts as equal to anything.
			if(left==nullValue) return false;
			if(right instanceof Double) {
				Double rd = (Double) right;
				// A Double other than -1.0 is turned into a Rational of its integer part and
				// compared through the field collection; -1.0 and every non-Double fall through to
				// the inherited comparison.
				if(rd != -1.0)
					return fields.eq(left,new Rational(rd.intValue()));
			}
			return super.equals(left, right);
		}

		@Override
		protected void testPutNullToString(Object m2) {
			// With rational values, 3 prints without a decimal point and missing values print as
			// null.
			Assertions.assertEquals("{x=null, y=3, z=null}",m2.toString());
		}
		@Override
		public void checkOrMake(String name) {
			PostfixMathCommandI pmc = jep.getFunctionTable().getFunction(name);
			if(name=="entries" || name=="keys" || name=="values") {
				Assertions.assertNotNull(pmc);	
			} else {
				Assertions.assertNull(pmc);
			}
			if(name=="entries") {
				jep.addFunction(name, new Entries(nullValue));
			}
			if(name=="keys") {
				jep.addFunction(name, new Keys());
			}
			if(name=="values") {
				jep.addFunction(name, new Values(nullValue));
			}
			jep.reinitializeComponents();
			if(name=="entriesIter") {
				jep.addFunction(name, new EntriesIterable(nullValue));
			}
			if(name=="keysIter") {
				jep.addFunction(name, new KeysIterable());
			}
			if(name=="valuesIter") {
				jep.addFunction(name, new ValuesIterable(nullValue));
			}
			jep.reinitializeComponents();
		}
		
		@Test
		public void testEntriesToCount() throws JepException {
			// Plain integer literals are used here so all three values parse as rationals.
			String text = "dict = {'x':2, 'y':3, 'z':4}";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("entries(dict) . count()");
			Object v = jep.evaluate(n);
			myAssertEquals(3.0,v);
		}
		
		@Test
		public void testKeysToVbl() throws JepException {
			String text = "dict = {'x':2, 'y':3, 'z':4}";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("k = keys(dict)");
			Object v = jep.evaluate(n);
			Assertions.assertEquals("[x, y, z]",v.toString());
		}
		@Test
		public void testValuesToSum() throws JepException {
			String text = "dict = {'x':2, 'y':3, 'z':4}";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("values(dict) . sum()");
			Object v = jep.evaluate(n);
			myAssertEquals(9.0,v);
		}
		
		@Test
		@Override
		public void testPrintDouble() throws JepException {
			Node n = jep.parse("{'x':2, 'y':3, 'z'}");
			// The printed form quotes string keys with double quotes, and a key given without a
			// value, like 'z', prints on its own.
			Assertions.assertEquals("{\"x\": 2, \"y\": 3, \"z\"}",jep.toString(n).toString());
		}

		@Override
		@Test
		public void testEvaluateDouble() throws JepException {
			Node n = jep.parse("{'x':2, 'y':3}");
			Object ob = jep.evaluate(n);
			// Rational values print as 2 and 3, not 2.0 and 3.0 as in the double-based tests.
			Assertions.assertEquals("{x=2, y=3}",ob.toString());
		}

		@Override
		@Test
		public void testEvaluateSingle() throws JepException {
			Node n = jep.parse("{'x':2}");
			Object ob = jep.evaluate(n);
			Assertions.assertInstanceOf(Map.class,ob);
			Assertions.assertEquals("{x=2}",ob.toString());
		}

		@Override
		@Test
		public void test_dict_with_vectors() throws JepException {
			String text = "dict={'x': [1,2] , 'y': [3,4] }";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("get(dict,'y')");
			Object v = jep.evaluate(n);
			// Vector elements are rationals and so print as 3, 4.
			Assertions.assertEquals("[3, 4]",v.toString());
		}
		@Test 
		public void test_table() throws JepException {
			// Keys are the rationals 1/2 and 3/4, and the tree map keeps them in numeric order.
			String text = "dict = treeMap({ 1/2 : [ 1, 2] , 3/4 : [3,4] })";
			Node n = jep.parse(text);
			jep.evaluate(n);

			// Defines table: each entry is matched by the pattern [[k,v]] and becomes its key
			// followed by its value's elements, so 1/2 with [1, 2] gives [1/2, 1, 2].
			String fun_def1 = "define('table', dict=> entries(dict) . map( [[k,v]] => k . append(v) ))";
			n = jep.parse(fun_def1);
			jep.evaluate(n);
			// reinitializeComponents runs before any parse that uses the newly defined function.
			jep.reinitializeComponents();

			n = jep.parse("table(dict)");
			Object v = jep.evaluate(n);
			Assertions.assertEquals("[[1/2, 1, 2], [3/4, 3, 4]]",v.toString());

			// Defines set: car(v) is the first element, used as the key, and cdr(v) the rest,
			// stored as a list, so [1/3, 1, 3] puts 1/3 mapped to [1, 3].
			String fun_def2 = "define('set', [dict,v] => put(dict,car(v), cdr(v).toList() ))";
			n = jep.parse(fun_def2);
			jep.evaluate(n);
			jep.reinitializeComponents();

			// The list returned by map is not checked; it runs only so that set adds both rows to
			// dict.
			String applyV = "[[1/3, 1, 3], [2/3, 2, 3]] . map(v=>set(dict,v))";
			n = jep.parse(applyV);
			v = jep.evaluate(n);

			n = jep.parse("table(dict)");
			v = jep.evaluate(n);
			// The two new keys land in sorted place: 1/3 < 1/2 < 2/3 < 3/4.
			Assertions.assertEquals("[[1/3, 1, 3], [1/2, 1, 2], [2/3, 2, 3], [3/4, 3, 4]]",v.toString());
		}

	}

	@Nested
	public class StreamMatrixDictTest extends MatrixDictMapTest {
		private MatrixFactoryI mfact;
		private MatrixFieldI mfield;
		
		@Override
		@BeforeEach
		public void setUp() throws Exception {
			mfact = new ObjectMatrixFactory();
			mfield = new SimpleMatrixField(mfact);
			
			MatrixOperatorTable mot = new MatrixOperatorTable(mfact,mfield);
			MatrixFunctionTable mft = new MatrixFunctionTable(mfact,mfield);
			// Unlike the other setUps, this one uses MAP_NULL_VALUES mode.
			StreamMatrixDictComponents smdc = new StreamMatrixDictComponents(StreamMatrixDictComponents.Type.MAP_NULL_VALUES,mfact,mfield);
			StreamOperatorTable sot = new StreamOperatorTable(mot, "=>","..","->",true,mfield);
			ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
			StreamFunctionSet sfs = new StreamFunctionSet(mfield);
			StreamMatrixListProcessor smlp = new StreamMatrixListProcessor(mfact,mfield);
			StreamEvaluator evaluator = new StreamEvaluator(new FastEvaluator());

			// Every component is passed to a single constructor, including both a
			// StandardConfigurableParser and the range-aware parser.
			jep = new Jep(new StandardConfigurableParser(),evaluator,mot,mft,smdc,sot,parser,sfs,smlp);
			listOrMapOp= jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.MAP);
			entryOp= jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.ENTRY);
			nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();
		}
		
		@Override
		public void checkOrMake(String name) {
			PostfixMathCommandI pmc = jep.getFunctionTable().getFunction(name);
			if(name=="entries" || name=="keys" || name=="values") {
				Assertions.assertNotNull(pmc);	
			} else {
				Assertions.assertNull(pmc);
			}
			if(name=="entries") {
				jep.addFunction(name, new StreamMatrixEntries(nullValue,mfact));
			}
			if(name=="keys") {
				jep.addFunction(name, new StreamMatrixKeys(mfact));
			}
			if(name=="values") {
				jep.addFunction(name, new StreamMatrixValues(nullValue,mfact));
			}
			jep.reinitializeComponents();
			if(name=="entriesIter") {
				jep.addFunction(name, new MatrixDictEntriesIterable(nullValue,mfact));
			}
			if(name=="keysIter") {
				jep.addFunction(name, new MatrixDictKeysIterable(mfact));
			}
			if(name=="valuesIter") {
				jep.addFunction(name, new MatrixDictValuesIterable(nullValue,mfact));
			}
			jep.reinitializeComponents();
		}
		@Override
		public DictionaryTests.KeyValue getKeyValue(Object ob) throws EvaluationException {
			// Matrix entries may arrive as VectorI rows, read with getEle for key then value; any
			// other value is left to the inherited conversion.
			if(ob instanceof VectorI) {
				VectorI v = (VectorI) ob;
				return new DictionaryTests.KeyValue(v.getEle(0), v.getEle(1));
			}
			return super.getKeyValue(ob);
		}
		
		@Test
		public void testEntriesToCount() throws JepException {
			String text = "dict = {'x':2, 'y':3, 'z':4.0}";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("entries(dict) . count()");
			Object v = jep.evaluate(n);
			// Even in the matrix setup, count yields the Double 3.0.
			Assertions.assertEquals(3.0,v);
		}
		
		@Test
		public void testKeysToVbl() throws JepException {
			String text = "dict = {'x':2, 'y':3, 'z':4.0}";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("k = keys(dict)");
			Object v = jep.evaluate(n);
			Assertions.assertEquals("[x, y, z]",v.toString());
		}
		@Test
		public void testValuesToSum() throws JepException {
			String text = "dict = {'x':2, 'y':3, 'z':4.0}";
			Node n = jep.parse(text);
			jep.evaluate(n);

			n = jep.parse("values(dict) . sum()");
			Object v = jep.evaluate(n);
			Assertions.assertEquals(9.0,v);
		}
		
		@Test
		public void testKeysVector() throws JepException {
			String text = "vec = ['x', 'y', 'z']";
			Node n = jep.parse(text);
			Object v = jep.evaluate(n);
			// A list literal of three strings evaluates to a VectorI.
			Assertions.assertInstanceOf(VectorI.class,v);

			n = jep.parse("keys(vec)");
			// keys applied to a vector evaluates to a value equal to that same vector.
			Assertions.assertEquals(v,jep.evaluate(n));
		}
		
		@Test 
		public void testEntriesMatrix() throws JepException {
			// Nested list literals of equal length evaluate to a MatrixI, one row per entry.
			String text = "mat = [['x',2], ['y',3], ['z',4]]";
			Node n = jep.parse(text);
			Object v = jep.evaluate(n);
			Assertions.assertInstanceOf(MatrixI.class,v);

			n = jep.parse("entries(mat) . count()");
			v = jep.evaluate(n);
			// Each of the three rows counts as one entry.
			Assertions.assertEquals(3.0,v);
		}
		
		@Test 
		public void testEntriesMatrixLimit() throws JepException {
			String text = "mat = [['x',2], ['y',3], ['z',4]]";
			Node n = jep.parse(text);
			Object v = jep.evaluate(n);
			Assertions.assertInstanceOf(MatrixI.class,v);

			n = jep.parse("entries(mat) . limit(1)");
			v = jep.evaluate(n);
			// limit(1) keeps only the first row, and its number prints as 2.0 in this
			// configuration.
			Assertions.assertEquals("[[x, 2.0]]",v.toString());
		}

		@Test 
		public void test_treeMap() throws JepException {
			// Rows are given out of key order on purpose.
			String text = "mat = [['y',3], ['x',2], ['z',4]]";
			Node n = jep.parse(text);
			Object v = jep.evaluate(n);
			Assertions.assertInstanceOf(MatrixI.class,v);

			n = jep.parse("dict = treeMap(mat)");
			v = jep.evaluate(n);
			// treeMap uses each row's first element as key and second as value, then sorts by key,
			// giving x, y, z.
			Assertions.assertEquals("{x=2.0, y=3.0, z=4.0}",v.toString());
		}

	}

	
}
