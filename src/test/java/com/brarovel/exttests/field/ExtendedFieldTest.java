/*
 * Checks that a Jep instance built from field-based, bitwise and matrix operator tables evaluates
 * both exact rational arithmetic and integer bitwise operators. Each test builds its field and
 * operator tables and hands them to a Jep constructor, with the argument order varying between
 * tests. It then parses an expression, binds variables with addVariable, evaluates, and compares
 * the result. The first two tests nest the same two tables in opposite orders, so either nesting
 * must keep both operator sets working.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.IntegerField;
import com.brarovel.extensions.field.implementations.IntegerNumberFactory;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.matrix.MatrixComponents;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.objectmat.FieldMatrixField;
import com.brarovel.extensions.matrix.objectmat.ObjectMatrixFactory;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.bitwise.BitwiseOperatorTable;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class ExtendedFieldTest {
	
	@Test
	public void testBitwiseField() throws JepException {
		RationalField rf = new RationalField();
		BitwiseOperatorTable op1 = new BitwiseOperatorTable("^","^^");
		
        // FieldOperatorTable wraps the bitwise table here, while testFieldBitwise nests them the
        // other way round; both must give the same results.
        FieldOperatorTable op2 = new FieldOperatorTable(op1, rf);

		Jep jep = new Jep(op2, new StandardConfigurableParser());

		
		// test rational
		Node node = jep.parse("x+y");
		jep.addVariable("x", new Rational(2,3));
		jep.addVariable("y", new Rational(4,5));
		Rational res = (Rational) jep.evaluate(node);
		// 2/3 + 4/5 = 10/15 + 12/15 = 22/15, so the sum must stay an exact Rational.
		Assertions.assertEquals(new Rational(22, 15), res);

		
		// test bitwise
		Node node2 = jep.parse("a & b");
		// The values here are plain Integers; 5 & 3 is 101 & 011 = 001, so the expected result is
		// 1.
		jep.addVariable("a", 5);
		jep.addVariable("b", 3);
		Integer res2 = (Integer) jep.evaluate(node2);
		Assertions.assertEquals(Integer.valueOf(1), res2);
		
	}

	@Test
	public void testFieldBitwise() throws JepException {
		RationalField rf = new RationalField();
        FieldOperatorTable op1 = new FieldOperatorTable(rf);
		BitwiseOperatorTable op2 = new BitwiseOperatorTable(op1, "^","^^");

		Jep jep = new Jep(op2, new StandardConfigurableParser());

		
		// test rational
		Node node = jep.parse("x+y");
		jep.addVariable("x", new Rational(2,3));
		jep.addVariable("y", new Rational(4,5));
		Rational res = (Rational) jep.evaluate(node);
		Assertions.assertEquals(new Rational(22, 15), res);

		
		// test bitwise
		Node node2 = jep.parse("a & b");
		jep.addVariable("a", 5);
		jep.addVariable("b", 3);
		Integer res2 = (Integer) jep.evaluate(node2);
		Assertions.assertEquals(Integer.valueOf(1), res2);
		
	}

	@Test
	public void testMatrixBitwise() throws JepException {
		BitwiseOperatorTable op1 = new BitwiseOperatorTable("^","^^");
		
		RationalNumberFactory rnf = new RationalNumberFactory();
		RationalField rf = new RationalField();
		ObjectMatrixFactory mf = new ObjectMatrixFactory();
		// The same fmf, pairing the matrix factory with the rational field, is passed to both
		// MatrixComponents and MatrixOperatorTable.
		FieldMatrixField fmf = new FieldMatrixField(mf, rf);
		MatrixComponents mc = new MatrixComponents(mf, fmf);
		MatrixOperatorTable op2 = new MatrixOperatorTable(op1, mf, fmf);

		Jep jep = new Jep(new StandardConfigurableParser(), rnf, mc, op2);

		
		// test rational
		Node node = jep.parse("z = x+y");
		jep.addVariable("x", new Rational(2,3));
		jep.addVariable("y", new Rational(4,5));
		Rational res = (Rational) jep.evaluate(node);
		Assertions.assertEquals(new Rational(22, 15), res);

		
		// test bitwise
		Node node2 = jep.parse("a & b");
		jep.addVariable("a", 5);
		jep.addVariable("b", 3);
		Integer res2 = (Integer) jep.evaluate(node2);
		Assertions.assertEquals(Integer.valueOf(1), res2);
	}

	@Test
	public void testMatrix() throws JepException {
		NumberFactory rnf = new RationalNumberFactory();
		RationalField rf = new RationalField();
		// This factory is given the rational zero and one from the number factory, unlike
		// testMatrixBitwise, which uses the no-argument constructor.
		ObjectMatrixFactory mf = new ObjectMatrixFactory(rnf.getZero(), rnf.getOne());
		FieldMatrixField fmf = new FieldMatrixField(mf, rf);
		MatrixComponents mc = new MatrixComponents(mf, fmf);
		MatrixOperatorTable op2 = new MatrixOperatorTable(mf, fmf);

		Jep jep = new Jep(mc, op2, new StandardConfigurableParser(), rnf);

		
		// test rational
		Node node = jep.parse("z = x+y");
		jep.addVariable("x", new Rational(2,3));
		jep.addVariable("y", new Rational(4,5));
		Rational res = (Rational) jep.evaluate(node);
		Assertions.assertEquals(new Rational(22, 15), res);
	}

	@Test
	public void testExtendedField3() throws JepException {
		IntegerField rf = new IntegerField();
		// Here 2**2 gives 4, so the right side is 5. The expected 6 is 3 XOR 5 (011 ^ 101 = 110),
		// so ^ acts as XOR; a power reading would give 243.
		BitwiseOperatorTable op1 = new BitwiseOperatorTable("**","^");
		FieldOperatorTable op2 = new FieldOperatorTable(op1, rf);

		// The integer number factory goes to Jep alongside IntegerField, so the literals in the
		// expression are built as integers and the result casts to Integer.
		Jep jep = new Jep(op2, new StandardConfigurableParser(), new IntegerNumberFactory());

		// test integer
		Node node4 = jep.parse("(1+2) ^ (1+2**2)");
		Integer res4 = (Integer) jep.evaluate(node4);
		Assertions.assertEquals(Integer.valueOf(6), res4);
	}


}
