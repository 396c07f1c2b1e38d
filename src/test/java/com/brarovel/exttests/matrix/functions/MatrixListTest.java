/*
 * Tests the list operator that bracket syntax produces, under Double matrix components: flat lists
 * become vectors and lists of lists become matrices. Covered cases include empty and
 * single-element vectors, 1x0 and 2x0 matrices, several rectangular shapes, and rows of unequal
 * length, which must throw. setUp stores the list operator's command in matrixList. A subclass
 * reuses every test after swapping in a wrapper around that command.
 */
package com.brarovel.exttests.matrix.functions;

import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.matrix.functions.MatrixList;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class MatrixListTest {

	/**
	 * These fields are package-private and not final, so the subclass's setUp can replace them.
	 */
	XJep jep;
	DoubleMatrixComponents dmc;
	MatrixList matrixList;

	@BeforeEach
	public void setUp() throws Exception {
		dmc = new DoubleMatrixComponents();
		jep = new XJep(dmc,new StandardConfigurableParser());
		
		// The list operator is the one the parser attaches to square brackets, and its command
		// does the building.
		Operator list = jep.getOperatorTable2().getList();
		
		matrixList = (MatrixList) list.getPFMC();
	}


	@Test
	public void testMakeVector() throws JepException {
		Node n = jep.parse("[1,2,3]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newVector(Double.valueOf(1d),Double.valueOf(2d),Double.valueOf(3d)), b);
	}

	@Test
	public void testMakeMatrixFromRowsOfDifferentLengths() throws JepException {
		// Rows of different lengths are an error, also when run from the stack; no row is truncated.
		Node n = jep.parse("[[1,2],[3]]");
		Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(n));
	}

	@Test
	public void testMakeUnitVector() throws JepException {
		Node n = jep.parse("[1]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newVector(1d), b);
	}

	/**
	 * Empty brackets give a zero-length vector, not a matrix.
	 */
	@Test
	public void testMakeEmptyVector() throws JepException {
		Node n = jep.parse("[]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newVector(), b);
	}

	@Test
	public void testMatrix1x0() throws JepException {
		// One pair of empty inner brackets gives a matrix with one row and zero columns, which is
		// a different value from the empty vector.
		Node n = jep.parse("[[]]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newMatrix(new Object[][] {{}}), b);
	}

	@Test
	public void testMatrix2x0() throws JepException {
		Node n = jep.parse("[[],[]]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newMatrix(new Object[][] {{},{}}), b);
	}

	@Test
	public void testMatrix2x1() throws JepException {
		// Each inner list becomes a row, so a column of two values is a 2x1 matrix rather than a
		// 2-element vector.
		Node n = jep.parse("[[1],[3]]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newMatrix(new Object[][] {{1d},{3d}}), b);
	}

	@Test
	public void testMatrix1x2() throws JepException {
		Node n = jep.parse("[[1,2]]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newMatrix(new Object[][] {{1d,2d}}), b);
	}

	@Test
	public void testMatrix2x2() throws JepException {
		Node n = jep.parse("[[1,2],[3,4]]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newMatrix(new Object[][] {{1d,2d},{3d,4d}}), b);
	}

	@Test
	public void testMatrix2x4() throws JepException {
		Node n = jep.parse("[[1,2,3,4],[5,6,7,8]]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newMatrix(new Object[][] {{1d,2d,3d,4d},{5d,6d,7d,8d}}), b);
	}

	@Test
	public void testMatrix4x2() throws JepException {
		Node n = jep.parse("[[1,2],[3,4],[5,6],[7,8]]");

		Object b = jep.evaluate(n);
		Assertions.assertEquals(dmc.getMatrixFactory().newMatrix(new Object[][] {{1d,2d},{3d,4d},{5d,6d},{7d,8d}}), b);
	}
}
