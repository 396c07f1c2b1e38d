/*
 * Exercises a Jep instance built on a CaseInsensitiveVariableTable and a
 * CaseInsensitiveFunctionTable. It checks that variables written in any case resolve to one entry
 * whose table key and parse-tree name are lowercase, while function names keep the case they were
 * written in. Each test starts from setUp, which wires the tables and parser into Jep, adds the
 * standard constants and then calls reinitializeComponents; tests that swap in a component repeat
 * that last call. Some tests build their own parser or table to check the token manager or the
 * decorator on its own.
 */
package com.brarovel.jeptests.unit.misc;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.CaseInsensitiveFunctionTable;
import com.brarovel.jep.misc.CaseInsensitiveIdentifierTokenManager;
import com.brarovel.jep.misc.CaseInsensitiveVariableTable;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardFunctionTable;
import com.brarovel.jep.standard.StandardVariableTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class CaseInsensitiveVariableTableTest {

	Jep jep;

	/**
	 * Kept as a field so tests can add to, clear or copy into the same table that jep uses,
	 * without going through jep.
	 */
	private CaseInsensitiveVariableTable civt;

	@BeforeEach
	void setUp() {
		civt = new CaseInsensitiveVariableTable();
		CaseInsensitiveFunctionTable ft = new CaseInsensitiveFunctionTable();
		// The case-insensitive function table starts empty, so the standard functions are copied
		// in; without this, names such as sin and cos would not resolve.
		ft.copyFunctionsFrom(new StandardFunctionTable());
		jep = new Jep(civt, ft, new StandardConfigurableParser());
		jep.addStandardConstants();
		// Called last, after the tables, parser and constants are in place, so that every
		// component is set up against this Jep.
		jep.reinitializeComponents();
	}

	@Test
	public void testAdd_Get_Variable() throws JepException {
		// Stored under one spelling and read back under another; the lookup has to map both to the
		// same entry.
		civt.addVariable("FOO", 5.0);
		assertEquals(5.0, (Double) civt.getVariable("Foo").getValue(), 1e-9);
	}

	@Test
	public void test_JepJava_Users_25_10_2022() throws JepException {
		// x and X name one variable, so x+X evaluates to 1.0+1.0 = 2.0.
		jep.addVariable("x", 1.0);
		jep.parse("x+X");
		Object result = jep.evaluate();
		assertEquals(2.0, result);
	}

	@Test
	public void test_parsing_with_CIVT() throws JepException {
		// Assigning to X creates the variable that the lowercase x on the next line reads, so x *
		// X gives 5*5 = 25.
		jep.parse("X = 5");
		assertEquals(5.0, jep.evaluateD(), 1e-9);
		jep.parse("Foo = x * X");
		assertEquals(25.0, jep.evaluateD(), 1e-9);
		assertEquals(25.0, (Double) jep.getVariableValue("fOO"), 1e-9);
		// Implicit multiplication of 2, pi and foo gives 2 * 3.14159... * 25 = 50 pi, about
		// 157.0796.
		jep.parse("2 Pi foo");
		assertEquals(157.07963267948966, jep.evaluateD(), 1e-9);
	}

	@Test
	public void test_parsing_with_StandardConfigurableParser() throws JepException {
		// A new parser instance replaces the one from setUp, and reinitializeComponents is called
		// so it is set up with the current tables before parse.
		jep.setComponent(new StandardConfigurableParser());
		jep.reinitializeComponents();
		jep.parse("X = 5");
		assertEquals(5.0, jep.evaluateD(), 1e-9);
		Node root = jep.parse("Foo = x * X");
		assertEquals(25.0, jep.evaluateD(), 1e-9);
		assertEquals(25.0, (Double) jep.getVariableValue("fOO"), 1e-9);
		jep.parse("2 Pi foo");
		assertEquals(157.07963267948966, jep.evaluateD(), 1e-9);

		// check the case of the variables,
		assertEquals("foo", root.jjtGetChild(0).getName());
		assertEquals("x", root.jjtGetChild(1).jjtGetChild(0).getName());
		assertEquals("x", root.jjtGetChild(1).jjtGetChild(1).getName());
		// check the parsed tree correctly prints.
		assertEquals("foo=x*x", jep.toString(root));
	}

	@Test
	public void test_variable_names_are_all_lowercase() throws JepException {
		jep.parse("X = 5");
		assertEquals(5.0, jep.evaluateD(), 1e-9);
		jep.parse("Foo = x * X");
		assertEquals(25.0, jep.evaluateD(), 1e-9);
		assertEquals(25.0, (Double) jep.getVariableValue("fOO"), 1e-9);
		jep.parse("2 Pi foo");
		assertEquals(157.07963267948966, jep.evaluateD(), 1e-9);

		// Sorting fixes the order so positions 0 to 3 can be checked; foo and x come from the
		// assignments above, e and pi from addStandardConstants.
		List<String> varNames = new ArrayList<>(jep.getVariableTable().keySet());
		Collections.sort(varNames);
		assertEquals("e", varNames.get(0));
		assertEquals("foo", varNames.get(1));
		assertEquals("pi", varNames.get(2));
		assertEquals("x", varNames.get(3));
	}

	@Test
	public void test_variable_names_in_parsed_equations_are_lowercase() throws ParseException {
		Node root = jep.parse("Foo = x * X");
		assertEquals("foo", root.jjtGetChild(0).getName());
		assertEquals("x", root.jjtGetChild(1).jjtGetChild(0).getName());
		assertEquals("x", root.jjtGetChild(1).jjtGetChild(1).getName());
		assertEquals("foo=x*x", jep.toString(root));
	}

	@Test
	public void test_addConstant_is_lowercase() throws JepException {
		double phi = (1.0 + Math.sqrt(5)) / 2.0;
		// Added under a mixed-case name and read under a different one; the key checks below show
		// it is held only under lowercase phi.
		jep.addConstant("Phi", phi);
		Object value = jep.getVariableValue("pHi");
		assertEquals(phi, value);
		assertTrue(jep.getVariableTable().containsKey("phi"));
		assertFalse(jep.getVariableTable().containsKey("Phi"));
	}

	@Test
	public void test_containsKey_is_only_true_for_lowercase_keys() throws JepException {
		double phi = (1.0 + Math.sqrt(5)) / 2.0;
		jep.addConstant("Phi", phi);
		Object value = jep.getVariableValue("pHi");
		assertEquals(phi, value);
		assertTrue(jep.getVariableTable().containsKey("phi"));
		assertFalse(jep.getVariableTable().containsKey("Phi"));
	}

	@Test
	public void CaseInsensitiveFunctionTable_parses_but_node_name_unchanged() throws JepException {
		// Function lookup ignores case, so SIN resolves, but the node keeps the name as written
		// and printing reproduces it.
		Node root = jep.parse("SIN(pi)");
		assertEquals(4, root.getId());
		// name has not been converted.
		assertEquals("SIN", root.getName());
		assertEquals("SIN(pi)", jep.toString(root));
	}

	@Test
	public void CaseInsensitiveFunctionTable_parses_but_node_name_unchanged_ConfigParser() throws JepException {
		jep.setComponent(new StandardConfigurableParser());
		jep.reinitializeComponents();
		Node root = jep.parse("SIN(pi)");
		assertEquals(4, root.getId());
		// name has not been converted.
		assertEquals("SIN", root.getName());
		assertEquals("SIN(pi)", jep.toString(root));
	}

	@Test
	public void CaseInsensitiveIdentifierTokenManager_makes_all_tokens_lowercase() throws JepException {
		// The identifier matcher here is a CaseInsensitiveIdentifierTokenManager, so names are
		// lowercased as they are tokenised, before any table lookup.
		ConfigurableParser cp = new ConfigurableParser();
		cp.addHashComments();
		cp.addSlashComments();
		cp.addDoubleQuoteStrings();
		cp.addWhiteSpace();
		cp.addExponentNumbers();
		cp.addSymbols("(", ")", "[", "]", ",");
		cp.setImplicitMultiplicationSymbols("(", "[");
		cp.addOperatorTokenMatcher();
		// Matches a letter or underscore followed by word characters, such as COS and PI.
		CaseInsensitiveIdentifierTokenManager ciidm = new CaseInsensitiveIdentifierTokenManager("[a-zA-Z_]\\w*");
		cp.addTokenMatcher(ciidm);
		cp.addSemiColonTerminator();
		cp.addWhiteSpaceCommentFilter();
		cp.addBracketMatcher("(", ")");
		cp.addFunctionMatcher("(", ")", ",");
		cp.addListMatcher("[", "]", ",");
		cp.addArrayAccessMatcher("[", "]");

		// This Jep uses its default tables; because the tokens are already lowercase, cos and pi
		// are found there and cos(pi) evaluates to -1.
		jep = new Jep(cp);
		Node root = jep.parse("COS(PI)");
		assertEquals(4, root.getId());
		assertEquals("cos", root.getName());
		assertEquals("pi", root.jjtGetChild(0).getName());
		assertEquals("cos(pi)", jep.toString(root));
		assertEquals(-1.0, jep.evaluateD(), 1e-9);
	}

	@Test
	public void copy_constants() throws JepException {
		// A default Jep serves as the source table; clearing it first leaves exactly the three
		// entries added below, so the size check of 3 holds.
		Jep store = new Jep();
		store.getVariableTable().clear();
		store.addConstant("Pi", Math.PI);
		store.addVariable("X");
		store.addVariable("Y", 0.5);

		civt.clear();
		// Copying maps the mixed-case keys Pi, X and Y to pi, x and y.
		civt.copyVariablesFrom(store.getVariableTable());
		List<String> varNames = new ArrayList<>(civt.keySet());
		Collections.sort(varNames);
		assertEquals(3, varNames.size());
		assertEquals("pi", varNames.get(0));
		assertEquals("x", varNames.get(1));
		assertEquals("y", varNames.get(2));
	}

	@Test
	public void decorates_StandardVariableTable() {
		StandardVariableTable svt = new StandardVariableTable();
		// Wraps a standard table; once reinitialised it holds the standard constants under
		// lowercase keys only, as the checks for Pi, E, I, TRUE and FALSE show.
		CaseInsensitiveVariableTable civarTable = CaseInsensitiveVariableTable.decoratorInstance(svt);
		jep.setComponent(civarTable);
		jep.reinitializeComponents();
		
		assertTrue(civarTable.containsKey("pi"));
		assertTrue(civarTable.containsKey("e"));
		assertTrue(civarTable.containsKey("i"));
		assertTrue(civarTable.containsKey("true"));
		assertTrue(civarTable.containsKey("false"));
		
		assertFalse(civarTable.containsKey("Pi"));
		assertFalse(civarTable.containsKey("E"));
		assertFalse(civarTable.containsKey("I"));
		assertFalse(civarTable.containsKey("TRUE"));
		assertFalse(civarTable.containsKey("FALSE"));
	}
}
