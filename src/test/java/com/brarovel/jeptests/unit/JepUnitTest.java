/*
 * Unit checks of Jep's own API: printing the parsed root, swapping a component set from a
 * subclass, null input to parse, and the methods that create or change variables. Each test builds
 * its own Jep, and most use an empty VariableTable so table sizes count only what the test adds.
 * The variable tests cover three cases for each method (name absent, plain variable present,
 * constant present) and record the return value, whether an exception is thrown and whether the
 * stored value changes.
 */
package com.brarovel.jeptests.unit;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.reals.RealComponents;
import com.brarovel.jep.reals.RealFunctionTable;
import com.brarovel.jep.standard.StandardFunctionTable;

import java.util.Optional;

import org.junit.Assert;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class JepUnitTest {

	@Test
	public void test_rootNodeToString() throws ParseException {
		Jep jep = new Jep();
		// The string is already in printed form, so the printed last-parsed tree, including 2.0,
		// matches it exactly.
		String s = "a*x^2.0+b*x+c";
		jep.parse(s);
		String res = jep.rootNodeToString();
		Assertions.assertEquals(s, res);
	}

	@Test
	public void test_rootNodeToString_returns_null_if_no_equation_parsed() throws ParseException {
		Jep jep = new Jep();
		// With nothing parsed yet, the result is null rather than a string.
		String res = jep.rootNodeToString();
		Assertions.assertNull(res);
	}

	/**
	 * Subclass used only to call setComponentsInternal, which swaps in the whole RealComponents
	 * set at once.
	 */
	static class MyJep extends Jep {
		private static final long serialVersionUID = 1L;
		void setRealComponents() {
			setComponentsInternal(new RealComponents());
		}
	}

	@Test
	public void test_setComponentsInternal() {
		JepUnitTest.MyJep jep = new JepUnitTest.MyJep();
		// Exact classes are compared, so a subclass of either table would fail these assertions.
		Assertions.assertEquals(StandardFunctionTable.class, jep.getFunctionTable().getClass());
		jep.setRealComponents();
		Assertions.assertEquals(RealFunctionTable.class, jep.getFunctionTable().getClass());
	}

	@Test
	public void test_tryAddConstant() {
		Jep jep = new Jep();
		// The first add of phi succeeds. The second, using the other root (1-√5)/2, returns false
		// instead of throwing because phi already exists.
		Assertions.assertTrue(jep.tryAddConstant("phi", (1.0+Math.sqrt(5.0))/2.0));
		Assertions.assertFalse(jep.tryAddConstant("phi", (1.0-Math.sqrt(5.0))/2.0));
	}

	@Test
	public void test_NullStringInParse() {
		Jep jep = new Jep();
		Assertions.assertThrows(ParseException.class, () -> {
			// The cast selects the String overload of parse; a NullPointerException would fail
			// this test, since only ParseException is accepted.
			jep.parse((String)null);
		}, "Parsing a null string should throw a ParseException");
	}

	@Test
	public void addVariable_creates_name_new_variable_if_none_exists() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Assertions.assertEquals( 0, jep.getVariableTable().getVariables().size()); 
		Variable vbl = jep.addVariable("x", 5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		// The returned Variable is the very object the table stores, not a copy.
		Assert.assertSame(vbl, jep.getVariable("x")); 
	}

	@Test
	public void addVariable_modifies_existing_variable() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Variable vbl = jep.addVariable("x", 5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		// For an existing name, addVariable returns the same object and updates it in place, so
		// 5.0 becomes 7.0 and the size stays 1.
		Variable vbl2 = jep.addVariable("x", 7.0);
		Assert.assertSame(vbl, vbl2); 
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		Assert.assertSame(vbl, jep.getVariable("x")); 
		Assertions.assertEquals( 7.0, vbl.getValue()); 
	}


	@Test
	public void addVariable_creates_new_variable_if_none_exists() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Assertions.assertEquals( 0, jep.getVariableTable().getVariables().size()); 
		Variable vbl = jep.addVariable("x",5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		Assert.assertSame(vbl, jep.getVariable("x")); 
	}

	@Test
	public void addVariable_thows_exception_if_existing_constant() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Variable vbl = jep.addConstant("x", 5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		// A constant with that name makes addVariable throw JepException; the table size and the
		// value 5.0 are unchanged.
		Assertions.assertThrows(JepException.class, () -> {
			jep.addVariable("x", 7.0);
		});
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		Assertions.assertEquals( 5.0, vbl.getValue()); 
	}

	@Test
	public void makeVariable_create_new_variable_if_doesent_exist() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Assertions.assertEquals( 0, jep.getVariableTable().getVariables().size()); 
		// makeVariable only creates: the Optional holds the new variable because x was absent.
		Optional<Variable> vbl = jep.makeVariable("x",5.0);
		Assertions.assertTrue(vbl.isPresent()); 
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		Assert.assertSame(vbl.get(), jep.getVariable("x")); 
	}

	@Test
	public void makeVariable_returns_empty_if_already_exists() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Assertions.assertEquals( 0, jep.getVariableTable().getVariables().size()); 
		Variable vbl = jep.addVariable("x",5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		// For an existing x, makeVariable returns empty and leaves 5.0 untouched, whereas
		// addVariable overwrote the value.
		Optional<Variable> vbl2 = jep.makeVariable("x",7.0);
		Assertions.assertTrue(vbl2.isEmpty()); 
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size());
		Assertions.assertEquals( 5.0, vbl.getValue()); 
	}

	@Test
	public void setVariableValue_returns_false_if_variable_does_not_exist() {
		Jep jep = new Jep(new VariableTable());
		Assertions.assertEquals( 0, jep.getVariableTable().getVariables().size()); 
		// setVariableValue never creates a variable; it reports false and the table stays empty.
		boolean flag = jep.setVariableValue("x",5.0);
		Assertions.assertFalse(flag); 
		Assertions.assertEquals( 0, jep.getVariableTable().getVariables().size()); 
	}

	@Test
	public void setVariableValue_returns_false_if_variable_is_constant() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Assertions.assertEquals( 0, jep.getVariableTable().getVariables().size()); 
		Variable vbl = jep.addConstant("x", 5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		// A constant is refused with false rather than the exception addVariable throws, and it
		// keeps 5.0.
		boolean flag = jep.setVariableValue("x", 7.0);
		Assertions.assertFalse(flag); 
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		Assertions.assertEquals( 5.0, vbl.getValue()); 
	}

	@Test
	public void setVariableValue_set_value_and_returns_true_if_variable_exists() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Assertions.assertEquals( 0, jep.getVariableTable().getVariables().size()); 
		Variable vbl = jep.addVariable("x",5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		boolean flag = jep.setVariableValue("x",7.0);
		Assertions.assertTrue(flag); 
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		Assertions.assertEquals( 7.0, vbl.getValue()); 
	}
	
	@Test
	public void setVariable_create_new_variable_if_doesent_exist() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Assertions.assertEquals( 0, jep.getVariableTable().getVariables().size()); 
		// setVariable creates x when it is absent.
		Variable vbl = jep.setVariable("x",5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		Assert.assertSame(vbl, jep.getVariable("x")); 
	}

	@Test
	public void setVariable_modifies_existing_variable() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Variable vbl = jep.addVariable("x", 5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		// For an existing plain variable, setVariable updates the same object in place, like
		// addVariable.
		Variable vbl2 = jep.setVariable("x", 7.0);
		Assert.assertSame(vbl, vbl2); 
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		Assert.assertSame(vbl, jep.getVariable("x")); 
		Assertions.assertEquals( 7.0, vbl.getValue()); 
	}
	
	@Test
	public void setVariable_returns_null_if_existing_constant() throws JepException {
		Jep jep = new Jep(new VariableTable());
		Variable vbl = jep.addConstant("x", 5.0);
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		// For a constant, setVariable returns null instead of throwing, and the value stays 5.0.
		Variable vbl2 = jep.setVariable("x", 7.0);
		Assertions.assertNull(vbl2); 
		Assertions.assertEquals( 1, jep.getVariableTable().getVariables().size()); 
		Assertions.assertEquals( 5.0, vbl.getValue()); 
	}
}
