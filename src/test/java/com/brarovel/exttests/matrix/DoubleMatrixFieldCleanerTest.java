/*
 * Runs the inherited cleaner tests against a Jep whose operators come from a field over double
 * matrices, with FieldTreeUtils and ExpressionCleaner registered as its components. One inherited
 * test is overridden to build x^1 directly from nodes. Another case passes a vector to the field's
 * lt and to isNegativeVal.
 */
package com.brarovel.exttests.matrix;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.matrix.doublemat.DoubleVector;
import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.extensions.xjep.FieldTreeUtils;
import com.brarovel.exttests.CleanerTest;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DoubleMatrixFieldCleanerTest extends CleanerTest {

	/**
	 * This is true unless the DO_NOT_PRINT_TESTS environment variable is set, to any value
	 * including an empty one.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;

	private FieldTreeUtils tu;
	private DoubleMatrixFactory fac;
	private FieldI field;

	@Override
	@BeforeEach
	public void setUp() {

		DoubleNumberFactory numfac = new DoubleNumberFactory();
		fac = new DoubleMatrixFactory();
		field = new DoubleMatrixField(fac);
		FieldOperatorTable fot = new FieldOperatorTable(field);
		tu = new FieldTreeUtils(field);

		jep = new Jep(numfac, fot);
		jep.addStandardConstants();
		jep.setAllowAssignment(true);
		jep.setAllowUndeclared(true);
		jep.setImplicitMul(true);

		sv = new ExpressionCleaner();
		// The tree utilities and the cleaner are installed last, so sv must already be assigned
		// when it is passed here.
		jep.setComponents(tu, sv);
	}
	
	@Override
	@Test
	public void Integer_power() throws ParseException {
		if (PRINT_RESULTS) System.out.println("Integer_power start");
		NodeFactory nf = jep.getNodeFactory();
		OperatorTableI fot = jep.getOperatorTable();
		// The power node x^1 is built from nodes rather than parsed, with the exponent made by
		// Jep's number factory; the cleaner is expected to reduce it to just x.
		ASTOpNode pow = nf.buildOperatorNode(fot.getPower(), nf.buildVariableNode("x"),
				nf.buildConstantNode(jep.getNumberFactory().createNumber(1)));
		Node c = sv.clean(pow);
		Assertions.assertEquals("x", jep.toString(c));
		if (PRINT_RESULTS) System.out.println("Integer_power done");
	}
    
	@Test
	public void test_AbstractMatrixField_lt_fails_with_a_vector() throws EvaluationException {
		// The test runs lt on a three-element zero vector against the scalar 0.0, then runs
		// isNegativeVal on the same vector, and checks neither return value.
		DoubleVector v = fac.newVector(0.0, 0.0, 0.0);
		field.lt(v, 0.0);
		tu.isNegativeVal(v);
	}

}
