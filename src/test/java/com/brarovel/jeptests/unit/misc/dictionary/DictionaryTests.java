/*
 * Abstract JUnit tests for the dictionary features of the Jep expression parser: parsing brace
 * literals into a list-or-map node with entry children, evaluating them, and calling dictionary
 * functions such as getOr, get, put, remove, clear, keys, values, size, entries and the iterator
 * forms. The fields jep, listOrMapOp, entryOp and nullValue are never assigned here, so a subclass
 * must set them before any test runs. Most tests first evaluate an assignment such as dict = {...}
 * to store a variable in jep, then parse and evaluate more expressions against that variable or
 * read it back with getVariableValue. The overridable hooks equals, myAssertEquals, getNumber and
 * getKeyValue decide how numbers and entries are compared. checkOrMake registers the iterator
 * functions on demand and reinitializes jep's components.
 */
package com.brarovel.jeptests.unit.misc.dictionary;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;
import com.brarovel.jep.misc.dictionary.EntriesIterable;
import com.brarovel.jep.misc.dictionary.Get;
import com.brarovel.jep.misc.dictionary.KeysIterable;
import com.brarovel.jep.misc.dictionary.ValuesIterable;
import com.brarovel.jep.parser.ASTConstant;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * Tests for the various list and dict functions.
 */
@Tag("dictionaries")
public abstract class DictionaryTests {

    /**
     * Environment variable trick.
     * Can set this env variable when running tests in CLI
     * in order to suppress the printing of the test results.
     */
    public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;

    /**
     * Parser and evaluator shared by every expression in a test; a variable assigned in one
     * evaluated expression, such as dict, can be used by later expressions on the same instance.
     */
    protected Jep jep;
    /**
     * Operator expected at the root of every parsed brace literal, including the empty one.
     */
    protected Operator listOrMapOp;
    /**
     * Operator expected on each child of that root; a pair 'x':2 gives two children, a bare key
     * 'x' gives one.
     */
    protected Operator entryOp;
    /**
     * Result the tests expect from put on a new key, from remove of a missing key and from clear;
     * it is also passed to the EntriesIterable and ValuesIterable constructors.
     */
    protected Object nullValue;


    /**
     * Gets the Jep.
     *
     * @return the Jep
     */
    public Jep getJep() {
        return jep;
    }

    /**
     * Equals.
     *
     * @param o the o
     * @param m the m
     * @return true, if successful
     * @throws EvaluationException the evaluation exception
     */
    public boolean equals(Object o, Object m) throws EvaluationException {
        // Used by testValuesIter to match iterated values against the doubles 2.0 and 3.0; a null
        // o throws NullPointerException.
        return o.equals(m);
    }

    /**
     * My assert equals.
     *
     * @param expected the expected
     * @param actual   the actual
     */
    public void myAssertEquals(double expected, Object actual) {
        // Boxes the expected value to Double, so assertEquals uses Double.equals: expected 2
        // becomes 2.0, and an actual Integer 2 would fail even though it is numerically equal.
        assertEquals(Double.valueOf(expected), actual);
    }

    /**
     * Gets the number.
     *
     * @param val the value
     * @return the number
     */
    protected Object getNumber(double val) {
        // Autoboxes to Double, so getNumber(-1) gives -1.0; testGet and testValues use it so the
        // expected number matches the form that evaluated values take.
        return val;
    }

    /**
     * Pair for one element produced by an entries iterator, built by getKeyValue.
     */
    public record KeyValue<K,V>(K key, V value) {}

    /**
     * Gets the key value.
     *
     * @param o the o
     * @return the key value
     * @throws EvaluationException the evaluation exception
     */
    public KeyValue getKeyValue(Object o) throws EvaluationException {
        // By default an entry is a list [key, value], as the evaluated string [[x, 2.0]] shows; a
        // list with fewer than two elements throws IndexOutOfBoundsException and a non-List throws
        // ClassCastException.
        var v = (List<?>) o;
        return new KeyValue(v.get(0), v.get(1));
    }

    /**
     * Test parse empty.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testParseEmpty() throws JepException {
        // The empty literal still yields the list-or-map node, only with no entry children.
        var n = jep.parse("{}");
        assertEquals(listOrMapOp, n.getOperator());
        assertEquals(0, n.jjtGetNumChildren());
    }

    /**
     * Test evaluate empty.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testEvaluateEmpty() throws JepException {
        var n = jep.parse("{}");
        // The value prints in list form "[]", not a Map's "{}" form, so the evaluated literal is
        // list-like here.
        assertEquals("[]", jep.evaluate(n).toString());
    }

    /**
     * Test parse single.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testParseSingle() throws JepException {
        var n = jep.parse("{'x':2}");
        assertEquals(listOrMapOp, n.getOperator());
        assertEquals(1, n.jjtGetNumChildren());
        var ce = n.jjtGetChild(0);
        assertEquals(entryOp, ce.getOperator());
        assertEquals(2, ce.jjtGetNumChildren());
        // Both key and value are parsed as constants; the value literal 2 is held as a Double 2.0,
        // as myAssertEquals requires.
        assertInstanceOf(ASTConstant.class, ce.jjtGetChild(0));
        assertInstanceOf(ASTConstant.class, ce.jjtGetChild(1));
        assertEquals("x", ce.jjtGetChild(0).getValue());
        myAssertEquals(2, ce.jjtGetChild(1).getValue());
    }

    /**
     * Test evaluate single.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testEvaluateSingle() throws JepException {
        var n = jep.parse("{'x':2}");
        // Each pair evaluates to a two-element list [key, value] inside the outer list, and the
        // literal 2 prints as 2.0.
        assertEquals("[[x, 2.0]]", jep.evaluate(n).toString());
    }

    /**
     * Test parse single no value.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testParseSingleNoVal() throws JepException {
        // A key without a colon and value still parses.
        var n = jep.parse("{'x'}");
        assertEquals(listOrMapOp, n.getOperator());
        assertEquals(1, n.jjtGetNumChildren());
        var ce = n.jjtGetChild(0);
        assertEquals(entryOp, ce.getOperator());
        // A bare key gives an entry node with a single child.
        assertEquals(1, ce.jjtGetNumChildren());
        assertInstanceOf(ASTConstant.class, ce.jjtGetChild(0));
        assertEquals("x", ce.jjtGetChild(0).getValue());
    }

    /**
     * Test parse double.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testParseDouble() throws JepException {
        var n = jep.parse("{'x':2, 'y':3}");
        assertEquals(listOrMapOp, n.getOperator());
        assertEquals(2, n.jjtGetNumChildren());

        // Children follow source order: x is the first child, y the second.
        var ce1 = n.jjtGetChild(0);
        var ce2 = n.jjtGetChild(1);

        assertEquals(entryOp, ce1.getOperator());
        assertEquals(2, ce1.jjtGetNumChildren());
        assertInstanceOf(ASTConstant.class, ce1.jjtGetChild(0));
        assertInstanceOf(ASTConstant.class, ce1.jjtGetChild(1));
        assertEquals("x", ce1.jjtGetChild(0).getValue());
        myAssertEquals(2, ce1.jjtGetChild(1).getValue());

        assertEquals(entryOp, ce2.getOperator());
        assertEquals(2, ce2.jjtGetNumChildren());
        assertInstanceOf(ASTConstant.class, ce2.jjtGetChild(0));
        assertInstanceOf(ASTConstant.class, ce2.jjtGetChild(1));
        assertEquals("y", ce2.jjtGetChild(0).getValue());
        myAssertEquals(3, ce2.jjtGetChild(1).getValue());
    }

    /**
     * Test evaluate double.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testEvaluateDouble() throws JepException {
        var n = jep.parse("{'x':2, 'y':3}");
        // Evaluated entries keep source order, x before y.
        assertEquals("[[x, 2.0], [y, 3.0]]", jep.evaluate(n).toString());
    }

    /**
     * Test print double.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testPrintDouble() throws JepException {
        var n = jep.parse("{'x':2, 'y':3}");
        // jep.toString renders the node as expression text: strings are quoted and there is no
        // space after commas, unlike the evaluated value's toString.
        assertEquals("[[\"x\",2.0],[\"y\",3.0]]", jep.toString(n).toString());
    }


    /**
     * Test get or.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testGetOr() throws JepException {
        // The assignment stores the evaluated literal in variable dict; its return value is
        // ignored and later expressions refer to dict by name.
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("getOr(dict,'x',-1)");
        myAssertEquals(2, jep.evaluate(n));
        // The key 'z' is absent, so getOr returns its third argument, -2.
        n = jep.parse("getOr(dict,'z',-2)");
        myAssertEquals(-2, jep.evaluate(n));
        n = jep.parse("getOr(dict,'y',-1)");
        myAssertEquals(3, jep.evaluate(n));
    }

    /**
     * Test get.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testGet() throws JepException {
        // The cast exposes the zero-length settings of the get function held in jep's table; with
        // VALUE behaviour and value getNumber(-1), the lookup of the missing key 'z' below yields
        // -1.0.
        var get = (Get) jep.getFunctionTable().getFunction("get");
        get.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.VALUE);
        get.setZeroLengthValue(getNumber(-1));
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("get(dict,'x')");
        myAssertEquals(2, jep.evaluate(n));
        n = jep.parse("get(dict,'z')");
        myAssertEquals(-1, jep.evaluate(n));
        n = jep.parse("get(dict,'y')");
        myAssertEquals(3, jep.evaluate(n));
    }

    /**
     * Test containsKey.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testContainsKey() throws JepException {
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("containsKey(dict,'x')");
        var o = jep.evaluate(n);
        // containsKey must return a Boolean; assertEquals boxes true, so any other type fails.
        assertEquals(true, o);
        n = jep.parse("containsKey(dict,'z')");
        o = jep.evaluate(n);
        assertEquals(false, o);
    }

    /**
     * Test put.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testPut() throws JepException {
        var n = jep.parse("dict = {'x':2, 'y': 3}");
        jep.evaluate(n);
        // put returns the previous value 2, and the next getOr shows it was replaced by 4.
        n = jep.parse("put(dict,'x',4)");
        myAssertEquals(2, jep.evaluate(n));
        n = jep.parse("getOr(dict,'x',-1)");
        myAssertEquals(4, jep.evaluate(n));
        // Adding the absent key 'z' returns nullValue, since there was no previous value.
        n = jep.parse("put(dict,'z',5)");
        var o = jep.evaluate(n);
        assertEquals(nullValue, o);

        n = jep.parse("getOr(dict,'z',-1)");
        myAssertEquals(5, jep.evaluate(n));

        // The value stored in dict now has three entries: x replaced, y kept, z added.
        testListOrMapSize(jep.getVariableValue("dict"), 3);

    }

    /**
     * Test list or map size.
     *
     * @param l    the l
     * @param size the size
     */
    protected void testListOrMapSize(Object l, int size) {

        // The dict value may be a List or a Map depending on the subclass; any other type fails.
        if (l instanceof List) {
            var v = (List<?>) l;
            assertEquals(size, v.size());
        } else if (l instanceof Map) {
            var v = (Map<?, ?>) l;
            assertEquals(size, v.size());
        } else fail();
    }

    /**
     * Test remove.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testRemove() throws JepException {
        var n = jep.parse("dict = {'x':2, 'y': 3, 'z':4}");
        jep.evaluate(n);

        // remove returns the value it removed, 2, and getOr then falls back to -1.
        n = jep.parse("remove(dict,'x')");
        myAssertEquals(2, jep.evaluate(n));

        n = jep.parse("getOr(dict,'x',-1)");
        myAssertEquals(-1, jep.evaluate(n));
        testListOrMapSize(jep.getVariableValue("dict"), 2);

        n = jep.parse("remove(dict,'z')");
        myAssertEquals(4, jep.evaluate(n));

        n = jep.parse("getOr(dict,'z',-1)");
        myAssertEquals(-1, jep.evaluate(n));
        testListOrMapSize(jep.getVariableValue("dict"), 1);

        // Removing the absent key 'w' returns nullValue and leaves the size at 1.
        n = jep.parse("remove(dict,'w')");
        var o = jep.evaluate(n);
        assertEquals(nullValue, o);
        testListOrMapSize(jep.getVariableValue("dict"), 1);

    }

    /**
     * Test clear.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testClear() throws JepException {
        var n = jep.parse("dict = {'x':2, 'y': 3}");
        jep.evaluate(n);

        // clear returns nullValue and leaves dict with zero entries.
        n = jep.parse("clear(dict)");
        var o = jep.evaluate(n);
        testListOrMapSize(jep.getVariableValue("dict"), 0);
        assertEquals(nullValue, o);
    }

    /**
     * Test keys.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testkeys() throws JepException {
        // keys, values and entries must already be registered; for these names checkOrMake only
        // asserts they exist.
        checkOrMake("keys");
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("keys(dict)");
        var keys = (List<?>) jep.evaluate(n);
        assertEquals(2, keys.size());
        // Only membership is asserted, not the order of keys.
        assertTrue(keys.contains("x"));
        assertTrue(keys.contains("y"));
    }

    /**
     * Test values.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testValues() throws JepException {
        checkOrMake("values");
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("values(dict)");
        var values = (List<?>) jep.evaluate(n);
        assertEquals(2, values.size());
        // Expected values go through getNumber, so a subclass with another number type still
        // matches.
        assertTrue(values.contains(getNumber(2)));
        assertTrue(values.contains(getNumber(3)));
    }

    /**
     * Test size.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testSize() throws JepException {
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("size(dict)");
        var o = jep.evaluate(n);
        // size must return an Integer 2; a Double 2.0 would fail assertEquals with the boxed int.
        assertEquals(2, o);
    }

    /**
     * Test entries.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testEntries() throws JepException {
        checkOrMake("entries");
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("entries(dict)");
        // Each element is a list [key, value]; the loop matches by key, so entry order is not
        // checked.
        var entriesList = (List<?>) jep.evaluate(n);
        assertEquals(2, entriesList.size());
        var foundX = false;
        var foundY = false;
        for (var entry1 : entriesList) {
            var entry = (List<?>) entry1;
            if (entry.get(0).equals("x")) {
                foundX = true;
                myAssertEquals(2, entry.get(1));
            }
            if (entry.get(0).equals("y")) {
                foundY = true;
                myAssertEquals(3, entry.get(1));
            }
        }
        assertTrue(foundX);
        assertTrue(foundY);
    }

    /**
     * Test entries iter.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testEntriesIter() throws JepException {
        checkOrMake("entriesIter");
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("entriesIter(dict)");
        // The result must be an Iterable that can be traversed again: the outer loop makes three
        // passes over the same object, and each pass must find both entries with a count of 2.
        var entries = (Iterable<?>) jep.evaluate(n);
        for (var i = 0; i < 3; i++) {
            // test multiple use of the same iterator
            var foundX = false;
            var foundY = false;
            var count = 0;
            for (var entry1 : entries) {
                // Goes through getKeyValue so a subclass can override how an entry element becomes
                // a key and value.
                var entry = getKeyValue(entry1);
                if (entry.key().equals("x")) {
                    foundX = true;
                    myAssertEquals(2, entry.value());
                }
                if (entry.key().equals("y")) {
                    foundY = true;
                    myAssertEquals(3, entry.value());
                }
                count++;
            }
            assertTrue(foundX);
            assertTrue(foundY);
            assertEquals(2, count);
        }
    }

    /**
     * Test keys iter.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testKeysIter() throws JepException {
        checkOrMake("keysIter");
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("keysIter(dict)");
        // Same three-pass check as entriesIter, over the keys x and y.
        var entries = (Iterable<?>) jep.evaluate(n);
        for (var i = 0; i < 3; i++) {
            // test multiple use of the same iterator
            var foundX = false;
            var foundY = false;
            var count = 0;
            for (var entry : entries) {
                if (entry.equals("x")) {
                    foundX = true;
                }
                if (entry.equals("y")) {
                    foundY = true;
                }
                count++;
            }
            assertTrue(foundX);
            assertTrue(foundY);
            assertEquals(2, count);
        }
    }

    /**
     * Check or make.
     */
    public void checkOrMake(String function) {
        var fn = jep.getFunctionTable().getFunction(function);
        // keys, entries and values must already exist; any other name must be absent, then is
        // registered if it is one of the iterator names.
        if (function == "entries" || function == "keys" || function == "values") {
            assertNotNull(fn);
        } else {
            // Fails if the function is already present, so calling this twice for the same
            // iterator name on one jep fails here.
            assertNull(fn);
            if (function == "entriesIter") {
                // EntriesIterable and ValuesIterable take nullValue; KeysIterable takes no
                // argument.
                jep.addFunction(function, new EntriesIterable(nullValue));
            }
            if (function == "keysIter") {
                jep.addFunction(function, new KeysIterable());
            }
            if (function == "valuesIter") {
                jep.addFunction(function, new ValuesIterable(nullValue));
            }
            // Runs for every name outside keys, entries and values, including one that matched no
            // iterator and added nothing.
            jep.reinitializeComponents();
        }
    }

    /**
     * Test values iter.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void testValuesIter() throws JepException {

        checkOrMake("valuesIter");
        var n = jep.parse("dict = {'x':2, 'y':3}");
        jep.evaluate(n);
        n = jep.parse("valuesIter(dict)");
        var entries = (Iterable<?>) jep.evaluate(n);
        for (var i = 0; i < 3; i++) {
            // test multiple use of the same iterator
            var foundX = false;
            var foundY = false;
            var count = 0;
            for (var entry : entries) {
                // Here foundX and foundY mark the values 2.0 and 3.0, not keys; the comparison
                // uses the overridable equals hook.
                if (equals(entry, 2.0)) {
                    foundX = true;
                }
                if (equals(entry, 3.0)) {
                    foundY = true;
                }
                count++;
            }
            assertTrue(foundX);
            assertTrue(foundY);
            assertEquals(2, count);
        }
    }


    /**
     * Test all functions have descriptions.
     *
     * @throws IOException
     */
    @Test
    @Tag("function_descriptions")
    public void testAllFunctionsHaveDescriptions() throws IOException {
        boolean failed = false;
        if(PRINT_RESULTS) {
            System.out.println(this.getClass().getName());
        }
        for (var function : jep.getFunctionTable().entrySet()) {
            var description = function.getValue().getDescription();
            // A description containing "com.brarovel" counts as a missing description, matching
            // the failure message; such entries are printed even when PRINT_RESULTS is false.
            if (description.contains("com.brarovel")) {
                System.out.println(function.getKey() + "\t" + description);
                failed = true;
            } else {
                if (PRINT_RESULTS) {
                    System.out.println(function.getKey() + "\t" + description);
                }
            }
        }
        // The failure is deferred until the whole table has been listed, so one run reports every
        // offender.
        if (failed) {
            fail("Some functions have no description");
        }
    }

    /**
     * Preforms a test to check if all operators have descriptions.
     */
    @Test
    @Tag("operator_descriptions")
    public void testAllOperatorHaveDescriptions() throws IOException {

        boolean failed = false;
        // Operators are listed in ascending precedence.
        var opList = jep.getOperatorTable().getOperators().stream().
                sorted((a, b) -> Integer.compare(a.getPrecedence(), b.getPrecedence())).toList();
        for (var operator : opList) {
            // An operator with no PFMC gets the text "null", which lacks the marker and so passes.
            var description = (operator.getPFMC() == null ? "null" : operator.getPFMC().getDescription());
            if (description.contains("com.brarovel")) {
                System.out.println(operator.getSymbol() + "\t" + description);
                failed = true;
            } else {
                if (PRINT_RESULTS) {
                    System.out.println(operator.getSymbol() + "\t" + description);
                }
            }
        }
        if (failed) {
            fail("Some operators have no description");
        }
    }

    /**
     * Make map 2D.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void test_makeMap2D() throws JepException {
        // mat is a list of [key, value] rows; hashMap turns it into a HashMap keyed x, y, z.
        var n = jep.parse("mat=[['x',3],['y',4],['z',5]]");
        var o = jep.evaluate(n);
        n = jep.parse("hm = hashMap(mat)");
        o = jep.evaluate(n);
        assertInstanceOf(HashMap.class, o);
        // linkedMap accepts the existing map hm as well as a list.
        n = jep.parse("lm = linkedMap(hm)");
        o = jep.evaluate(n);
        assertInstanceOf(LinkedHashMap.class, o);
        n = jep.parse("tm = treeMap(mat)");
        o = jep.evaluate(n);
        assertInstanceOf(TreeMap.class, o);
        n = jep.parse("get(hm,'z')");
        myAssertEquals(5, jep.evaluate(n));
        n = jep.parse("get(lm,'z')");
        myAssertEquals(5, jep.evaluate(n));
        n = jep.parse("get(tm,'z')");
        myAssertEquals(5, jep.evaluate(n));
    }

    /**
     * Make map 1D.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void test_makeMap1D() throws JepException {
        checkOrMake("keys");
        // A flat list gives one key per element; the maps' values are not checked here.
        var n = jep.parse("mat=['z','y','x']");
        var o = jep.evaluate(n);
        n = jep.parse("hm = hashMap(mat)");
        o = jep.evaluate(n);
        assertInstanceOf(HashMap.class, o);
        n = jep.parse("lm = linkedMap(mat)");
        o = jep.evaluate(n);
        assertInstanceOf(LinkedHashMap.class, o);
        n = jep.parse("tm = treeMap(mat)");
        o = jep.evaluate(n);
        assertInstanceOf(TreeMap.class, o);
        n = jep.parse("containsKey(hm,'z')");
        o = jep.evaluate(n);
        assertEquals(true, o);
        n = jep.parse("containsKey(lm,'z')");
        o = jep.evaluate(n);
        assertEquals(true, o);
        n = jep.parse("containsKey(tm,'z')");
        o = jep.evaluate(n);
        assertEquals(true, o);
        n = jep.parse("keys(lm)");
        // The LinkedHashMap keeps insertion order z, y, x while the TreeMap sorts keys to x, y, z.
        assertEquals("[z, y, x]", jep.evaluate(n).toString());
        n = jep.parse("keys(tm)");
        assertEquals("[x, y, z]", jep.evaluate(n).toString());
    }

    /**
     * Make map empty.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void test_makeMapEmpty() throws JepException {
        // With no argument each constructor gives an empty map of its type; put then get
        // round-trips the value 5.
        var n = jep.parse("hm = hashMap()");
        var o = jep.evaluate(n);
        assertInstanceOf(HashMap.class, o);
        n = jep.parse("lm = linkedMap()");
        o = jep.evaluate(n);
        assertInstanceOf(LinkedHashMap.class, o);
        n = jep.parse("tm = treeMap()");
        o = jep.evaluate(n);
        assertInstanceOf(TreeMap.class, o);
        n = jep.parse("put(hm,'x',5)");
        o = jep.evaluate(n);
        n = jep.parse("get(hm,'x')");
        myAssertEquals(5, jep.evaluate(n));
        n = jep.parse("put(lm,'x',5)");
        o = jep.evaluate(n);
        n = jep.parse("get(lm,'x')");
        myAssertEquals(5, jep.evaluate(n));
        n = jep.parse("put(tm,'x',5)");
        o = jep.evaluate(n);
        n = jep.parse("get(tm,'x')");
        myAssertEquals(5, jep.evaluate(n));
    }

    /**
     * Test nested dict.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void test_nested_dict() throws JepException {
        // Values can be dicts themselves: get(dict,'y') returns the inner dict and the outer get
        // reads its 'n', 3.
        var n = jep.parse("dict={'x': {'n':1,'d':2} ,'y': {'n':3,'d':4} }");
        jep.evaluate(n);
        n = jep.parse("get(get(dict,'y'),'n')");
        myAssertEquals(3, jep.evaluate(n));
    }

    /**
     * Test dict with vectors.
     *
     * @throws JepException the jep exception
     */
    @Test
    public void test_dict_with_vectors() throws JepException {
        var n = jep.parse("dict={'x': [1,2] , 'y': [3,4] }");
        jep.evaluate(n);
        n = jep.parse("get(dict,'y')");
        // A vector value comes back list-like, printing its elements as doubles [3.0, 4.0].
        assertEquals("[3.0, 4.0]", jep.evaluate(n).toString());
    }


}
