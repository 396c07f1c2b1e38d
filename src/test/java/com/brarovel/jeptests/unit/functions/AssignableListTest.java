/*
 * Checks that, once AssignableList replaces the parser's list operator, a list on the left of =
 * assigns each element of the right-hand list to the matching entry. Each test builds its own Jep
 * with the configurable parser and swaps the list function before parsing. Successful cases check
 * both the value of the whole expression and the variables afterwards. Failing cases only require
 * that evaluation throws.
 */
package com.brarovel.jeptests.unit.functions;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.functions.AssignableList;
import com.brarovel.jep.parser.Node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;
import org.junit.jupiter.api.Test;

public class AssignableListTest {
	/**
	 * Error messages are printed unless DO_NOT_PRINT_TESTS is set in the environment.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	@Test
	public void test_assing_variable_in_vec_on_lhs() throws JepException {
		Jep jep = new Jep(new StandardConfigurableParser());
		// This must run before parse, so the bracketed list nodes are built with the assignable
		// list function.
		jep.getOperatorTable().getList().setPFMC(new AssignableList());
		//<snippet id="assignablelist_var">
		assertEquals("[3.0, 4.0]", jep.evaluate(jep.parse("[x,y] = [3,4]")).toString());
		assertEquals(3., jep.getVariable("x").getValue());
		assertEquals(4., jep.getVariable("y").getValue());
		//</snippet>
	}
	
	@Test
	public void test_assign_lvalues_in_list_on_lhs() throws JepException {
		Jep jep = new Jep(new StandardConfigurableParser());
		jep.getOperatorTable().getList().setPFMC(new AssignableList());
		//<snippet id="assignablelist_array">
		jep.evaluate(jep.parse("v=[1, 2]"));
		// Indices are one-based: v[2] gets 3 and v[1] gets 4, so v becomes [4.0, 3.0].
		assertEquals("[3.0, 4.0]", jep.evaluate(jep.parse("[v[2],v[1]] = [3,4]")).toString());
		assertEquals("[4.0, 3.0]", jep.getVariable("v").getValue().toString());
		//</snippet>
	}
	
	@Test
	public void test_errors() throws JepException {
		Jep jep = new Jep(new StandardConfigurableParser());
		jep.getOperatorTable().getList().setPFMC(new AssignableList());
		//<snippet id="assignablelist_constant">
		Node node = jep.parse("[x,5] = [3,4]");
		try {
			jep.evaluate(node);
			// fail throws an AssertionError, which is not an Exception, so the catch below does
			// not swallow it.
			fail();
		} catch (Exception e) {
			if(PRINT_RESULTS) System.out.println(e.toString());
		}
		//</snippet>
		
		//<snippet id="assignablelist_function">
		Node node1 = jep.parse("[x,sin(y)] = [3,4]");
		try {
			jep.evaluate(node1);
			fail();
		} catch (Exception e) {
			if(PRINT_RESULTS) System.out.println(e.toString());
		}
		//</snippet>
		
		//<snippet id="assignablelist_array_index">
		jep.evaluate(jep.parse("v=[1, 2]"));
		// v[0] must make evaluation throw, since indexing starts at one.
		Node node2 = jep.parse("[v[0],v[1]] = [3,4]");
		try {
			jep.evaluate(node2);
			fail();
		} catch (Exception e) {
			if(PRINT_RESULTS) System.out.println(e.toString());
		}
		//</snippet>
	}
}
