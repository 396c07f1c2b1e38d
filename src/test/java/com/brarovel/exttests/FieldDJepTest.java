/*
 * Reruns the inherited DJep tests on a parser whose operators are backed by a collection of fields
 * for double, string, long, boolean and complex values. setUp builds that DJep, stores the same
 * object in the jep, xj and djep fields, and adds constants and differentiation rules. Tests the
 * inherited suite depends on are overridden here with empty disabled bodies.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.BooleanField;
import com.brarovel.extensions.field.implementations.ComplexField;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.LongField;
import com.brarovel.extensions.field.implementations.NumberToComplexDecorator;
import com.brarovel.extensions.field.implementations.StringField;
import com.brarovel.extensions.xjep.FieldTreeUtils;
import com.brarovel.extensions.xjep.XAssign;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.extensions.xjep.XOperatorTable;
import com.brarovel.jep.JepException;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

/**
 *  Test DJep with a collection of field instances
 */
public class FieldDJepTest extends DJepTest {


	@Override
	@BeforeEach
	public void setUp() {
		DoubleNumberFactory nf = new DoubleNumberFactory();
		FieldCollection fc = new FieldCollection();
		DoubleField df = new DoubleField();
		// The same DoubleField is passed to FieldTreeUtils below, so tree utilities work with
		// doubles while operators can dispatch across every field in the collection.
		fc.addField(df);
		fc.addField(new StringField());
		fc.addField(new LongField());
		fc.addField(new BooleanField());
		// The ComplexField is added only wrapped in NumberToComplexDecorator.
		fc.addField(new NumberToComplexDecorator(new ComplexField()));
		
		FieldOperatorTable fot = new FieldOperatorTable(fc);
		FieldTreeUtils ftu = new FieldTreeUtils(df);

		// The field operator table is wrapped in an XOperatorTable, which is what
		// testOperatorTable checks.
		jep = new DJep(nf,new XOperatorTable(fot),ftu);

		// Both casts succeed because the object is a DJep. All three inherited fields refer to one
		// instance, so setup done through any of them affects the others.
		xj = (XJep) jep;
		djep = (DJep) jep;
		jep.addStandardConstants();

		// Any JepException from adding constants is only printed, so setup continues and the diff
		// rules are still added.
		try {
			// i is bound to the complex unit, and true and false to Boolean objects, for the
			// complex and boolean fields.
			jep.addConstant("i", new Complex(0.0, 1.0));
			jep.addConstant("true", Boolean.TRUE);
			jep.addConstant("false", Boolean.FALSE);
		} catch (JepException e) {
			System.out.println(e);
		}

		((DJep) xj).addStandardDiffRules();
	}


	@Test
	@Override
	public void testOperatorTable() {
		// The cast relies on the operator table built in setUp.
		OperatorTable2 ot = (OperatorTable2) jep.getOperatorTable();
		Assertions.assertTrue(ot instanceof XOperatorTable);
		// Checks that assignment is handled by XAssign through the wrapped table, not by the field
		// table's own assignment.
		Assertions.assertTrue(ot.getAssign().getPFMC() instanceof XAssign);
	}


	/**
	 * Each override below has an empty body and is disabled, so the inherited test is reported as
	 * skipped rather than run on this field-based parser.
	 */
	@Override
	@Test
	@Disabled("FieldDjepTest.testListAccess() not implemented")
	public void testListAccess() {}

	@Override
	@Test
	@Disabled("FieldDjepTest.testListOperations() not implemented")
	public void testListOperations() {}
	
	
	@Override
	@Test
	@Disabled("FieldDjepTest.testComplexListAccess() not implemented")
	public void testComplexListAccess() {}

	@Override
	@Test
	@Disabled("FieldDjepTest.testMultiDimArray() not implemented")
	public void testMultiDimArray() {}
	
	@Override
	@Test
	@Disabled("FieldDjepTest.testListFunctions() not implemented")
	public void testListFunctions() {}
	
	@Override
	@Test
	@Disabled("FieldDjepTest.testMultiDimArrayShiftZero() not implemented")
	public void testMultiDimArrayShiftZero() {}
	
	@Override
	@Test
	@Disabled("FieldDjepTest.testListAccessShiftZero() not implemented")
	public void testListAccessShiftZero() {}
	
	@Override
	@Test
	@Disabled("FieldDjepTest.testListExtra() not implemented")
	public void testListExtra() {}
	
	@Override
	@Test
	@Disabled("FieldDjepTest.testNumberAsBooleanLogical() not implemented")
	public void testNumberAsBooleanLogical() {}
	
	@Override
	@Test
	@Disabled("FieldDjepTest.testLazyLogicalBug() not implemented")
	public void testLazyLogicalBug() {}
	
	@Override
	@Test
	@Disabled("FieldDjepTest.testBernstein() not implemented")
	public void testBernstein() {}
}
