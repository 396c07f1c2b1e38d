/*
 * Runs the inherited JepTest suite against a Jep whose operators come from a FieldOperatorTable
 * over a collection of fields for doubles, strings, longs, booleans, complex numbers and numbers
 * read as booleans. setUp overrides the parent's setup, so each test starts with a fresh Jep built
 * this way. The inherited list, array and complex-list tests are overridden as disabled. Two tests
 * of its own check the field binomial function and print what division by zero gives.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.functions.FieldBinomial;
import com.brarovel.extensions.field.functions.FieldFactorial;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexField;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.LongField;
import com.brarovel.extensions.field.implementations.NumberAsBooleanField;
import com.brarovel.extensions.field.implementations.NumberToComplexDecorator;
import com.brarovel.extensions.field.implementations.RationalDivisionPrintRule;
import com.brarovel.extensions.field.implementations.StringField;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jeptests.system.JepTest;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

/**
 * Tests calculations using field operator table.
 *
 */ 
public class FieldTest extends JepTest {
	//This variable can be modified to turn on/off printing of test outputs
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	@BeforeEach
	@Override
	public void setUp() {
		// The number factory decides what objects numeric literals become; df is kept in a
		// variable because fbinom and fact below are also built on it.
		DoubleNumberFactory nf = new DoubleNumberFactory();
		FieldCollection coll = new FieldCollection();
		DoubleField df = new DoubleField();
		coll.addField(df);
		coll.addField(new StringField());
		coll.addField(new LongField());
		coll.addField(new BooleanField());

		ComplexField cdf = new ComplexField();
		// Wrapping the ComplexField lets plain numbers be combined with Complex values;
		// NumberToComplexFieldTest checks that mixing case by case.
		NumberToComplexDecorator nc = new NumberToComplexDecorator(cdf);
		coll.addField(nc);
		coll.addField(new NumberAsBooleanField());

		FieldOperatorTable fot;
		fot = new FieldOperatorTable(coll);
		// Built from nf and fot, so the arithmetic and comparison operators of every parsed
		// expression go through the field collection.
		jep = new Jep(nf,fot);
		jep.addStandardConstants();
		// These switches let the inherited tests parse assignments, variables that were never
		// declared, and implicit products such as 2x.
		jep.setAllowAssignment(true);
		jep.setAllowUndeclared(true);
		jep.setImplicitMul(true);

		jep.addFunction("fbinom", new FieldBinomial(df));
		jep.addFunction("fact", new FieldFactorial(df));
		
		// Gives the divide operator its own print rule, so the print visitor formats division with
		// RationalDivisionPrintRule instead of the default rule.
		jep.getPrintVisitor().addSpecialRule(jep.getOperatorTable().getDivide(), new RationalDivisionPrintRule());
	}
	
	@Test
	public void testFieldBinomial() throws JepException {
		// fbinom(10,4) is 10!/(4!·6!) = 210; the == result comes back as a Boolean and is cast
		// before the assertion.
		jep.parse("fbinom(10,4) == 210");
		boolean res = (Boolean)jep.evaluate();
		Assertions.assertTrue(res);
	}
	
	// Tests that reference list and Array components cannot pass as they are not 
	// Implemented by the Field type system	
	@Test
	@Disabled("Array tests not implemented for field tests")
	@Override
	public void testListAccess() {}
	@Test
	@Disabled("Array tests not implemented for field tests")
	@Override
	public void testListOperations() {}
	@Test
	@Disabled("Array tests not implemented for field tests")
	@Override
	public void testListAccessShiftZero() {}
	@Test
	@Disabled("Array tests not implemented for field tests")
	@Override
	public void testMultiDimArray() {}
	@Test
	@Disabled("Array tests not implemented for field tests")
	@Override
	public void testMultiDimArrayShiftZero() {}
	@Test
	@Disabled("Array tests not implemented for field tests")
	@Override
	public void testListFunctions() {}
	@Test
	@Disabled("Complex tests not implemented for field tests")
	@Override
	public void testComplexListAccess() {}
	@Test
	@Disabled("Array tests not implemented for field tests")
	@Override
	public void testListExtra() {}
	
	/**
	 * Makes no assertions: it passes whether 1/0 and 0/0 return a value or throw JepException, and
	 * only prints the outcome. Any other exception type fails the test.
	 */
	@Test
	public void testIllegalCalc() {
		try {
			Object res = jep.evaluate(jep.parse("1/0"));
			if(PRINT_RESULTS) System.out.println(res);
		} catch (JepException e) {
			if(PRINT_RESULTS) System.out.println(e);
		}
		try {
			Object res = jep.evaluate(jep.parse("0/0"));
			if(PRINT_RESULTS) System.out.println(res);
		} catch (JepException e) {
			if(PRINT_RESULTS) System.out.println(e);
		}
		
	}
	
	/**
	 * Replaces the ele operator's command in this Jep's own operator table with one built as new
	 * Ele(true).
	 */
	@Override
	protected void setShiftZeroElePfmc() {
		jep.getOperatorTable().getEle().setPFMC(new Ele(true));
	}

}
