/*
 * Runs the base dictionary tests against a Jep built with matrix operator and function tables, and
 * with matrix dictionary components that accept entries without values, so dictionary functions
 * return matrices and vectors instead of maps and lists. Tests overridden from the base class
 * evaluate a literal dictionary. They then cast the result of entries, keys or values to MatrixI
 * or VectorI and check membership without relying on order. The remaining tests assign a
 * two-column matrix, a one-column matrix, a vector or a set-style map to the variable mat and
 * drive get, getOr, containsKey, put, remove and clear against it. The two static helpers read
 * that same mat variable through the test's Jep, so a caller must define mat and set the get
 * function's missing-key value to -1.0 first.
 */
package com.brarovel.exttests.matrix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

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
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.extensions.matrix.objectmat.SimpleMatrixField;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;
import com.brarovel.jep.misc.dictionary.DictionaryComponents;
import com.brarovel.jep.misc.dictionary.Get;
import com.brarovel.jep.parser.Node;
import com.brarovel.jeptests.unit.misc.dictionary.DictionaryTests;
import com.brarovel.jeptests.unit.misc.dictionary.DictionaryWithMapNullTest;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The fields jep, listOrMapOp, entryOp and nullValue are inherited; setUp assigns each of them so
 * the base class's tests run on this configuration.
 */
@Tag("dictionaries")
public class MatrixDictMapTest extends DictionaryWithMapNullTest {
  /**
   * The factory builds matrices for the tables, dictionary components and iterables created in
   * setUp, and the field built from it is handed to the tables and components.
   */
  private MatrixFieldI mfield;
  private MatrixFactoryI mfact;

	/** Registers the message bundle of the extensions. */
	public MatrixDictMapTest() {
    JepMessages.addBundle("com.brarovel.extensions.messages");
  }

	
	@BeforeEach
  @Override
  public void setUp() throws Exception {
    // The field is built over this factory, so the factory must exist first.
    mfact = new ObjectMatrixFactory();
    mfield = new SimpleMatrixField(mfact);
    
    MatrixOperatorTable opTab  = new MatrixOperatorTable(mfact, mfield);
    MatrixFunctionTable funTab = new MatrixFunctionTable(mfact, mfield);
    
    // ALLOW_NULL_VALUES lets a key be written without a value, as in {'x','y','z'};
    // testEntriesNull, testValuesNull and the set tests depend on it.
    MatrixDictComponents cmps = new MatrixDictComponents(MatrixDictComponents.Type.ALLOW_NULL_VALUES, mfact,mfield);
    
    jep = new Jep(new StandardConfigurableParser(), opTab, funTab, cmps);
    
    // These inherited fields are taken from the assembled Jep, so they match the operators its
    // parser uses.
    listOrMapOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.MAP);
    entryOp = jep.getOperatorTable2().getOperator(DictionaryComponents.DictionaryKeys.ENTRY);
    // The null value must be read before the iterables below are built, because the entries and
    // values iterables are given it.
    nullValue = jep.getAdditionalComponent(DictionaryComponents.class).getNullValue();

    jep.addFunction("entriesIter", new  MatrixDictEntriesIterable(nullValue, mfact));	    	
    jep.addFunction("keysIter",    new  MatrixDictKeysIterable(mfact));
    jep.addFunction("valuesIter",  new  MatrixDictValuesIterable(nullValue, mfact));
    
    jep.reinitializeComponents();    
  }
	
  @Override
  @Test
  public void testEntries() throws JepException {
    Node n = jep.parse("dict = {'x':2, 'y':3, 'z':4}");
    jep.evaluate(n);
    n = jep.parse("entries(dict)");
    // entries returns a matrix with one row per entry, key in column 0 and value in column 1; rows
    // are scanned because the test fixes no order.
    MatrixI m = (MatrixI) jep.evaluate(n);
    assertEquals(3, m.getNRows());
    boolean x = false;
    boolean y = false;
    for (int row = 0; row < m.getNRows(); row++) {
      Object e = m.getEle(row, 0);
      if (e.equals("x")) {
        x = true;
        // Numeric literals evaluate to doubles, so 2 is compared as 2.0; z counts toward the three
        // rows but its value is not checked.
        myAssertEquals(2.0, m.getEle(row, 1));
      }
      if (e.equals("y")) {
        y = true;
        myAssertEquals(3.0, m.getEle(row, 1));

      }
    }
    assertTrue(x);
    assertTrue(y);
  }

  @Override
  @Test
  public void testkeys() throws JepException {
    Node n = jep.parse("dict = {'x':2, 'y':3}");
    jep.evaluate(n);
    n = jep.parse("keys(dict)");
    // keys yields a vector here instead of a list, checked by element count and membership.
    VectorI v = (VectorI) jep.evaluate(n);
    assertEquals(2, v.getNEles());
    boolean x = false;
    boolean y = false;
    for (int pos = 0; pos < v.getNEles(); pos++) {
      if (v.getEle(pos).equals("x")) {
        x = true;
      }
      if (v.getEle(pos).equals("y")) {
        y = true;
      }
    }
    assertTrue(x);
    assertTrue(y);
  }

  @Override
  @Test
  public void testValues() throws JepException {
    Node n = jep.parse("dict = {'x':2, 'y':3}");
    jep.evaluate(n);
    n = jep.parse("values(dict)");
    VectorI v = (VectorI) jep.evaluate(n);
    assertEquals(2, v.getNEles());
    boolean two = false;
    boolean three = false;
    for (int pos = 0; pos < v.getNEles(); pos++) {
      // Values are compared as Double because the literals 2 and 3 evaluate to 2.0 and 3.0.
      if (v.getEle(pos).equals(2.0)) {
        two = true;
      }
      if (v.getEle(pos).equals(3.0)) {
        three = true;
      }
    }
    assertTrue(two);
    assertTrue(three);
  }

  @Override
  @Test
  public void testEntriesNull() throws JepException {
    // z has no value, which the ALLOW_NULL_VALUES components accept; its row must still appear,
    // with nullValue in column 1.
    Node n = jep.parse("dict = {'x':2, 'y':3, 'z'}");
    jep.evaluate(n);
    n = jep.parse("entries(dict)");
    MatrixI m = (MatrixI) jep.evaluate(n);
    assertEquals(3, m.getNRows());
    boolean x = false;
    boolean y = false;
    boolean z = false;
    for (int row = 0; row < m.getNRows(); row++) {
      if (m.getEle(row, 0).equals("x")) {
        x = true;
        assertEquals(2.0, m.getEle(row, 1));
      }
      if (m.getEle(row, 0).equals("y")) {
        y = true;
        assertEquals(3.0, m.getEle(row, 1));
      }
      if (m.getEle(row, 0).equals("z")) {
        z = true;
        assertEquals(nullValue, m.getEle(row, 1));
      }
    }
    assertTrue(x);
    assertTrue(y);
    assertTrue(z);
  }

  @Override
  @Test
  public void testValuesNull() throws JepException {
    Node n = jep.parse("dict = {'x':2, 'y':3, 'z'}");
    jep.evaluate(n);
    n = jep.parse("values(dict)");
    VectorI v = (VectorI) jep.evaluate(n);
    // The valueless key still contributes a value, so three elements are expected, one of them
    // equal to nullValue.
    assertEquals(3, v.getNEles());
    boolean two = false;
    boolean three = false;
    boolean z = false;
    for (int pos = 0; pos < v.getNEles(); pos++) {
      if (v.getEle(pos).equals(2.0)) {
        two = true;
      }
      if (v.getEle(pos).equals(3.0)) {
        three = true;
      }
      if (v.getEle(pos).equals(nullValue)) {
        z = true;
      }
    }
    assertTrue(two);
    assertTrue(three);
    assertTrue(z);
  }

  @Override
  @Test
  public void testSize() throws JepException {
    Node n = jep.parse("dict = {'x':2, 'y':3}");
    jep.evaluate(n);
    n = jep.parse("numEntries(dict)");
    Object size = jep.evaluate(n);
    // numEntries returns an Integer, so it is compared with the boxed int 2, not with 2.0.
    assertEquals(2, size);
  }
  
  
  @Test
  public void testOperationsOnMatrix() throws JepException  {    
    
    // Configures the shared get function so a missing key yields -1.0 instead of an error; the
    // get(mat,'w') checks below rely on this.
    Get getfun = (Get) jep.getFunctionTable().getFunction("get");
    getfun.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
    getfun.setZeroLengthValue(-1.0);
	    
    // A two-column matrix acts as a map: column 0 holds the keys and column 1 the values.
    Node n = jep.parse("mat = [['x',2], ['y',3], ['z',4]]");
    Object result = jep.evaluate(n);
    
    if (result instanceof MatrixI mat) {
      assertEquals(3, mat.getNRows());
      assertEquals(2, mat.getNCols());
    } else {
      fail();
    }
    
    n = jep.parse("get(mat,'x')");
    result = jep.evaluate(n);
    assertEquals(2.0, result);
    
    n = jep.parse("get(mat,'w')");
    result = jep.evaluate(n);
    assertEquals(-1.0,result);
    
    // getOr returns the stored value when the key exists, and otherwise the supplied default,
    // which evaluates to -1.0.
    n = jep.parse("getOr(mat,'y', -1)");
    result = jep.evaluate(n);
    assertEquals(3.0,result);
    
    n = jep.parse("getOr(mat,'w', -1)");
    result = jep.evaluate(n);
    assertEquals(-1.0,result);
    
    n = jep.parse( "containsKey(mat,'y')" );
    result = jep.evaluate(n);
    assertEquals(true,result);

    n = jep.parse( "containsKey(mat,'w')" );
    result = jep.evaluate(n);
    assertEquals(false,result);
    
    n = jep.parse( "numEntries(mat)" );
    result = jep.evaluate(n);
    assertEquals(3,result);

    // The string forms show keys, values and entries in the matrix's row order x, y, z.
    n = jep.parse( "keys(mat)" );
    result = jep.evaluate(n);
    assertEquals("[x, y, z]", result.toString());

    n = jep.parse( "values(mat)" );
    result = jep.evaluate(n);
    assertEquals("[2.0, 3.0, 4.0]", result.toString());

    n = jep.parse( "entries(mat)" );
    result = jep.evaluate(n);
    assertEquals("[[x, 2.0], [y, 3.0], [z, 4.0]]", result.toString());
 
    // put returns the value it replaced, 2.0, and stores 5.0 in its place, as the next get shows.
    n = jep.parse("put(mat,'x',5)" );
    result = jep.evaluate(n);
    assertEquals(2.0, result);

    n = jep.parse("get(mat,'x')");
    result = jep.evaluate(n);
    assertEquals(5.0, result);
    
    n = jep.parse("get(mat,'w')");
    result = jep.evaluate(n);
    assertEquals(-1.0, result);

    // Unlike put on an existing key, clear and remove are rejected for a matrix with
    // IllegalParameterException.
    Node clearNode = jep.parse("clear(mat)" );
    assertThrows(IllegalParameterException.class, () -> jep.evaluate(clearNode));
    
    Node removeNode = jep.parse("remove(mat,'x')" );
    assertThrows(IllegalParameterException.class, () -> jep.evaluate(removeNode));
  }
  
  @Test
  public void testOperationsOnNestedSet() throws JepException  {
    // Same missing-key setup as testOperationsOnMatrix; checkOperationsOnSet expects get(mat,'w')
    // to return -1.0.
    Get getfun = ( Get) jep.getFunctionTable().getFunction("get");
    getfun.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
    getfun.setZeroLengthValue(-1.0);
	    
    // A one-column matrix has keys but no value column, so it is treated as a set whose keys all
    // map to the undefined value.
    Node n = jep.parse("mat = [['x'], ['y'], ['z']]");
    Object result = jep.evaluate(n);
    
    if (result instanceof MatrixI mat) {
      assertEquals(3, mat.getNRows());
      assertEquals(1, mat.getNCols());
    } else {
      fail();
    }

    checkOperationsOnSet(this, nullValue);
    
    // Replacement is not allowed for this set, but putting a key without a value is.
    checkPutOnSet(this, nullValue, false, true);

  }
  
  
  @Test
  public void testOperationsOn1DSet() throws JepException  {
    Get getfun = ( Get) jep.getFunctionTable().getFunction("get");
    getfun.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
    getfun.setZeroLengthValue(-1.0);
	    
    // A plain vector of keys is checked with the same set helpers as the one-column matrix.
    Node n = jep.parse("mat = ['x', 'y', 'z']");
    Object result = jep.evaluate(n);
    
    if (result instanceof VectorI vec) {
      assertEquals(3, vec.getNEles());
    } else {
      fail();
    }

    checkOperationsOnSet(this, nullValue);
    
    checkPutOnSet(this, nullValue, false, true);

  }
  
  @Test
  public void testOperationsOn1DMap() throws JepException  {
    Get getfun = ( Get) jep.getFunctionTable().getFunction("get");
    getfun.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
    getfun.setZeroLengthValue(-1.0);
	    
    // Braces with bare keys build a Map of three keys without values; it is the only set form here
    // checked with replacement allowed.
    Node n = jep.parse("mat = {'x', 'y', 'z'}");
    Object result = jep.evaluate(n);
    
    if (result instanceof Map mat) {
      assertEquals(3, mat.size());
    } else {
      fail();
    }

    checkOperationsOnSet(this, nullValue);
    
    checkPutOnSet(this, nullValue, true, true);

  }
  
  
  /**
   * Checks the read-only dictionary functions on a three-key set held in mat, where each of x, y
   * and z has the undefined value; the caller must already have set get's missing-key value to
   * -1.0.
   */
  public static void checkOperationsOnSet(DictionaryTests test, Object undefinedValue) throws JepException {
    Jep jep = test.getJep();
    Node n;
    Object result;
    
    // In this class checkOrMake only asserts that the three iterable functions are registered
    // before they are evaluated below.
    test.checkOrMake("entriesIter");
    test.checkOrMake("keysIter");
    test.checkOrMake("valuesIter");
    

    n = jep.parse("get(mat,'x')");
    result = jep.evaluate(n);
    assertEquals(undefinedValue, result);
    
    n = jep.parse("get(mat,'w')");
    result = jep.evaluate(n);
    test.myAssertEquals(-1.0,result);
    
    // Because y is present, getOr returns its undefined value rather than the default -1.
    n = jep.parse("getOr(mat,'y', -1)");
    result = jep.evaluate(n);
    assertEquals(undefinedValue,result);
    
    n = jep.parse("getOr(mat,'w', -1)");
    result = jep.evaluate(n);
    test.myAssertEquals(-1.0,result);
    
    n = jep.parse( "containsKey(mat,'y')" );
    result = jep.evaluate(n);
    assertEquals(true,result);

    n = jep.parse( "containsKey(mat,'w')" );
    result = jep.evaluate(n);
    assertEquals(false,result);

    n = jep.parse( "numEntries(mat)" );
    result = jep.evaluate(n);
    assertEquals(3,result);
    
    n = jep.parse( "keys(mat)" );
    result = jep.evaluate(n);
    assertEquals("[x, y, z]", result.toString());

    // The undefined values print as null in these string forms, while get and getOr return
    // undefinedValue itself.
    n = jep.parse( "values(mat)" );
    result = jep.evaluate(n);
    assertEquals("[null, null, null]", result.toString());

    n = jep.parse( "entries(mat)" );
    result = jep.evaluate(n);
    assertEquals("[[x, null], [y, null], [z, null]]", result.toString());
    
    // entriesIter yields one item per key; getKeyValue splits each into a key and a value, so the
    // check works for whatever item form the test class handles.
    n = jep.parse( "entriesIter(mat)" );
    Iterable iter = (Iterable) jep.evaluate(n);
    boolean x = false;
    boolean y = false;
    boolean z = false;
    int numEntries = 0;
    for (Object o : iter) {
      KeyValue k = test.getKeyValue(o);
      if (k.key().equals("x")) { 
        x = true; 
        assertEquals(undefinedValue, k.value());
      } 
      if (k.key().equals("y")) { 
        y = true;
        assertEquals(undefinedValue, k.value());
      } 
      if (k.key().equals("z")) { 
        z = true;
        assertEquals(undefinedValue, k.value());
      } 
      numEntries++;
    }
    assertTrue(x);
    assertTrue(y);
    assertTrue(z);
    assertEquals(3,numEntries);


    // Every value must equal undefinedValue, so count and numValues both reach 3.
    n = jep.parse( "valuesIter(mat)" );
    iter = (Iterable) jep.evaluate(n);
    int count = 0;
    int count1 = 0;
    int count2 = 0;
    int numValues = 0;
    for (Object o : iter) {
      if (o.equals(undefinedValue)) {
        count++;
      } 
      numValues++;
    }      
    assertEquals(3,numValues);
    assertEquals(3,count);

    
    // Keys may come in any order, so each is flagged and the total is checked separately to catch
    // extra or repeated keys.
    n = jep.parse( "keysIter(mat)" );
    iter = (Iterable) jep.evaluate(n);
    x = false;
    y = false;
    z = false;
    int numKeys = 0;
    for (Object o : iter) {
      if (o.equals("x")) { 
        x = true; 
      } 
      if (o.equals("y")) { 
        y = true;
      } 
      if (o.equals("z")) { 
        z = true;
      } 
      numKeys++;
    }
    assertTrue(x);
    assertTrue(y);
    assertTrue(z);
    assertEquals(3,numKeys);

    
  }
  
  
  
  /**
   * Checks the mutating functions on the set in mat: with replacement allowed each call returns
   * the previous value, and otherwise each change is expected to throw EvaluationException.
   */
  public static void checkPutOnSet(DictionaryTests test, Object undefinedValue, boolean valueReplacementAllowed, boolean undefinedValuesAllowed) throws JepException {
    Jep jep = test.getJep();
    Node n;
    Object result;

    if(undefinedValuesAllowed) {
      // Putting an existing key without a value is expected to succeed even when replacement is
      // not allowed; the result must be non-null, because toString is called on it, and it prints
      // as null.
      n = jep.parse("put(mat,'x')" );
      result = jep.evaluate(n);
      assertEquals("null",result.toString());
    }

    if(valueReplacementAllowed) {
      // x held no value, so the returned previous value prints as null.
      n = jep.parse("put(mat,'x',5)" );
      result = jep.evaluate(n);
      assertEquals("null",result.toString());

      if(undefinedValuesAllowed) {
        n = jep.parse("put(mat,'w')" );
        result = jep.evaluate(n);
        assertEquals("null",result.toString());
      }

      // v is a new key, so there is no previous value to return.
      n = jep.parse("put(mat,'v',7)" );
      result = jep.evaluate(n);
      assertEquals("null",result.toString());

      n = jep.parse("remove(mat,'x')" );
      result = jep.evaluate(n);
      // remove returns the removed value, the 5.0 stored under x above.
      test.myAssertEquals(Double.valueOf(5.0),result);

      n = jep.parse("clear(mat)" );
      result = jep.evaluate(n);
      assertEquals("null",result.toString());
    } else {

      // Without replacement, every change that supplies a value, adds a key or removes keys must
      // throw.
      Node putX = jep.parse("put(mat,'x',5)" );
      assertThrows(EvaluationException.class, () -> jep.evaluate(putX));
      
      if(undefinedValuesAllowed) {
        Node putW = jep.parse("put(mat,'w')" );
        assertThrows(EvaluationException.class, () -> jep.evaluate(putW));
      }

      Node putV = jep.parse("put(mat,'v',7)" );
      assertThrows(EvaluationException.class, () -> jep.evaluate(putV));

      Node removeX = jep.parse("remove(mat,'x')" );
      assertThrows(EvaluationException.class, () -> jep.evaluate(removeX));

      Node clear = jep.parse("clear(mat)" );
      assertThrows(EvaluationException.class, () -> jep.evaluate(clear));
      
      
    }

    
  }
  
  

  @Override
  public void checkOrMake(String name) {
    // The functions are registered in setUp, so here they are only checked, never created.
    assertNotNull(jep.getFunctionTable().getFunction(name));    
  }

  @Override
  public KeyValue getKeyValue(Object o) throws EvaluationException {
    // A vector entry holds the key at element 0 and the value at element 1; any other form is left
    // to the base class.
    if (o instanceof VectorI v) {
      return new KeyValue(v.getEle(0),v.getEle(1));
    } 
    return super.getKeyValue(o);
  }


}
