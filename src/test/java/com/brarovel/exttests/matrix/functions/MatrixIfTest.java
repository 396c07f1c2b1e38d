/*
 * Tests the matrix-aware if function under Double matrix components. Evaluation picks the second
 * argument for a nonzero condition and the third for zero, whatever the shapes of the two
 * branches. The static dimension check done by DimensionVisitor does require both branches to
 * share one dimension, and throws ParseException when they differ.
 */
package com.brarovel.exttests.matrix.functions;

import com.brarovel.extensions.matrix.DimensionVisitor;
import com.brarovel.extensions.matrix.Dimensions;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.functions.MatrixIf;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MatrixIfTest {
	MatrixIf matrixIf;
	private XJep jep;
	private DoubleMatrixComponents dmc;

	@BeforeEach
	public void setUp() throws Exception {
		dmc = new DoubleMatrixComponents();
		jep = new XJep(dmc);

		// Fetches the registered if function and casts it; setup fails with ClassCastException if
		// the table holds a different implementation.
		matrixIf = (MatrixIf) jep.getFunctionTable().getFunction("if");
	}

	@Test
	public void testIf_basic() throws JepException {
		// Literals parse as Doubles under DoubleMatrixComponents, so a condition of 1 selects 2
		// and the result equals Double 2.0.
		Node n = jep.parse("if(1,2,3)");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(Double.valueOf(2d), b);

		n = jep.parse("if(0,2,3)");

		b = jep.evaluate(n);
		Assertions.assertEquals(Double.valueOf(3d), b);
	}

	@Test
	public void testIf_with_matching_vector_arguments() throws JepException {
		Node n = jep.parse("if(1,[1,2,3],[3,4,5])");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newVector(Double.valueOf(1d),Double.valueOf(2d),Double.valueOf(3d)), b);

		n = jep.parse("if(0,[1,2,3],[3,4,5])");

		b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newVector(Double.valueOf(3d),Double.valueOf(4d),Double.valueOf(5d)), b);
	}

	@Test
	public void testIf_with_mismatching_vector_arguments() throws JepException {
		// Evaluation does not compare branch shapes: a 3-vector and a 2-vector are each returned
		// as they are, depending on the condition.
		Node n = jep.parse("if(1,[1,2,3],[3,4])");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newVector(Double.valueOf(1d),Double.valueOf(2d),Double.valueOf(3d)), b);

		n = jep.parse("if(0,[1,2,3],[3,4])");

		b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newVector(Double.valueOf(3d),Double.valueOf(4d)), b);
	}

	@Test
	public void testCheckDim_with_vector_arguments() throws JepException {
		DimensionVisitor dv = new DimensionVisitor(jep);
		Node n = jep.parse("if(1,[1,2,3],[3,4,5])");

		Dimensions dim = dv.visit(n);
		// Dimensions.THREE is what a three-element vector gives, taken from branches that agree.
		Assertions.assertEquals(Dimensions.THREE, dim);
	}

	@Test
	public void testCheckDim_with_mismatching_vector_arguments_throws_ParseException() throws JepException {
		DimensionVisitor dv = new DimensionVisitor(jep);
		Node n = jep.parse("if(1,[1,2,3],[3,4])");

		// Unlike evaluating the same expression, the dimension visit rejects branches of different
		// lengths before any value is computed.
		Assertions.assertThrows(ParseException.class, () -> {
			Dimensions dim = dv.visit(n);
		});
	}

}
