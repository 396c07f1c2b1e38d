/*
 * Tests a FieldCollection holding a DoubleField and a ComplexField wrapped in
 * NumberToComplexDecorator. The expected values require a pair of Doubles to give a Double result.
 * Any Complex operand gives a Complex result, with the Double taken as the real part. Division
 * results are compared with a tolerance of 1e-9, because quotients such as 76/170 are not exact in
 * binary. eq is checked across types and across all signed zeros.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.implementations.ComplexField;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.NumberToComplexDecorator;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.standard.Complex;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class NumberToComplexFieldTest {
	FieldI cdf;
	@BeforeEach
	public void setUp() {
		DoubleField df = new DoubleField();
		ComplexField cf = new ComplexField();
		NumberToComplexDecorator ndc = new NumberToComplexDecorator(cf);
		// cdf is typed as FieldI, so every test calls only the collection's interface and never
		// the underlying fields directly.
		cdf =  new FieldCollection(df,ndc);
	}

    @Test
    public void testAdd() throws EvaluationException {
        Object a,b,c,x,y,res;
        a = new Complex(3, 5);
        b = new Complex(7, 11);
        c = new Complex(-3, -5);
        x = 13d;
        y = 17d;

        res = cdf.add(a, b);
        // (3+5i)+(7+11i) = 10+16i.
        Assertions.assertEquals(new Complex(10, 16), res);
        res = cdf.add(a, x);
        // The Double is added to the real part only: (3+5i)+13 = 16+5i, in either argument order.
        Assertions.assertEquals(new Complex(16, 5), res);
        res = cdf.add(x, a);
        Assertions.assertEquals(new Complex(16, 5), res);
        res = cdf.add(x, y);
        // assertEquals uses equals, so a Complex(30,0) result would fail; two Doubles must stay a
        // Double.
        Assertions.assertEquals(30d, res);
        res = cdf.add(a, c);
        // Adding the negation gives Complex(0,0).
        Assertions.assertEquals(new Complex(0, 0), res);
    }

    @Test
    public void testNeg() throws EvaluationException {
        Object a,b,res;
        a=new Complex(3, 5);
        b=13d;

        res=cdf.neg(a);
        Assertions.assertEquals(new Complex(-3, -5), res);
        res=cdf.neg(b);
        Assertions.assertEquals(-13d, res);
    }

    @Test
    public void testSub() throws EvaluationException {
        Object a,b,x,y,res;
        a = new Complex(3, 5);
        b = new Complex(7, 11);
        x = 13d;
        y = 17d;

        res = cdf.sub(a, b);
        Assertions.assertEquals(new Complex(-4, -6), res);
        res = cdf.sub(a, x);
        // (3+5i)-13 = -10+5i, while 13-(3+5i) = 10-5i, so operand order is kept after the Double
        // is converted.
        Assertions.assertEquals(new Complex(-10, 5), res);
        res = cdf.sub(x, a);
        Assertions.assertEquals(new Complex(10, -5), res);
        res = cdf.sub(x, y);
        Assertions.assertEquals(-4d, res);
    }

    @Test
    public void testMul() throws EvaluationException {
        Object a,b,x,y,res;
        a = new Complex(3, 5);
        b = new Complex(7, 11);
        x = 13d;
        y = 17d;

        res = cdf.mul(a, b);
        // (3+5i)(7+11i) = 21+33i+35i+55i² = -34+68i.
        Assertions.assertEquals(new Complex(-34, 68), res);
        res = cdf.mul(a, x);
        // A real factor scales both parts: 13·(3+5i) = 39+65i.
        Assertions.assertEquals(new Complex(39, 65), res);
        res = cdf.mul(x, a);
        Assertions.assertEquals(new Complex(39, 65), res);
        res = cdf.mul(x, y);
        Assertions.assertEquals(221d, res);

    }

    @Test
    public void testDiv() throws EvaluationException {
        Object a,b,x,y,res;

        a = new Complex(3, 5);
        b = new Complex(7, 11);
        x = 13d;
        y = 17d;

        // Multiplying by the conjugate gives (3+5i)(7-11i)/(49+121) = (76+2i)/170, checked with
        // Complex.equals and a 1e-9 tolerance.
        res = cdf.div(a, b);
        Assertions.assertTrue(
        		new Complex(76/170d,2/170d).equals((Complex)res,1e-9d));
        res = cdf.div(a, x);
        Assertions.assertTrue(
        		new Complex(3/13d,5/13d)
        		.equals((Complex)res,1e-9d));
        res = cdf.div(x, b);
        // 13/(7+11i) = 13·(7-11i)/170.
        Assertions.assertTrue(new Complex(13*7/170d,-13*11/170d).equals((Complex)res, 1e-9));
        res = cdf.div(x, y);
        // The cast requires a Double result; a Complex would throw ClassCastException here.
        Assertions.assertEquals(13/17d, (Double)res, 1e-9);
    }

    @Test
    public void testPow() throws EvaluationException {
        // Only the first case uses assertEquals. The rest use cdf.eq, which checks field equality
        // rather than Complex.equals, and the 1^-1 case passes a plain Integer exponent.
        Object one = new Complex(1, 0);
        Object mOne = new Complex(-1, 0);
        Object i = new Complex(0, 1);
        Object two = new Complex(2, 0);

        // 1^1 = 1
        Assertions.assertEquals(one, cdf.pow(one, one));

        // 1^-1 = 1
        Assertions.assertTrue(cdf.eq(one, cdf.pow(one, -1)));

        // 1^(-1+0i) = 1
        Assertions.assertTrue(cdf.eq(one, cdf.pow(one, mOne)));

        // (-1)^2 = 1
        Assertions.assertTrue(cdf.eq(one, cdf.pow(mOne, two)));

        // i^2 = -1
        Assertions.assertTrue(cdf.eq(mOne, cdf.pow(i, two)));
    }

	@Test
	public void testEq() throws EvaluationException {
		Object a = new Complex(3,5);
		// a+a is 6+10i. The cast makes the test fail if the sum is not a Complex.
		Object a2 = (Complex) cdf.add(a,a);
		Object b = new Complex(6,10);
		Object c = new Complex(6,11);
		Object d = new Complex(7,10);

		Assertions.assertTrue(cdf.eq(a2,b));
		Assertions.assertFalse(cdf.eq(a2,c));
		Assertions.assertFalse(cdf.eq(a2,d));

		Assertions.assertFalse(cdf.ne(a2,b));
		Assertions.assertTrue(cdf.ne(a2,c));
		Assertions.assertTrue(cdf.ne(a2,d));

		Object z = new Complex(6,0);
		Double y = 6d;
		// A Complex with zero imaginary part equals the Double 6 under eq, and ne gives the
		// opposite.
		Assertions.assertTrue(cdf.eq(z,y));
		Assertions.assertFalse(cdf.ne(z,y));

		y = 7d;
		Assertions.assertFalse(cdf.eq(z,y));
		Assertions.assertTrue(cdf.ne(z,y));
		// The Double-first argument order is checked too, so the result does not depend on which
		// operand is the Complex.
		Assertions.assertFalse(cdf.eq(y,z));
		Assertions.assertTrue(cdf.ne(y,z));

		z = new Complex(6,0);
		y = 6d;
		Assertions.assertTrue(cdf.eq(z,y));
		Assertions.assertFalse(cdf.ne(z,y));

	}


	@Test
	public void testZero() throws EvaluationException {
		// Every sign combination of a complex zero is compared with every other and with both
		// Double zeros, and all must be equal under eq. The Double-to-Double zero pairs are not
		// checked.
		Object a = new Complex(0d,0d);
		Object b = new Complex(-0d,0d);
		Object c = new Complex(0d,-0d);
		Object d = new Complex(-0d,-0d);
		Double e = 0d;
		Double f = -0d;

		Assertions.assertTrue(cdf.eq(a,a));
		Assertions.assertTrue(cdf.eq(a,b));
		Assertions.assertTrue(cdf.eq(a,c));
		Assertions.assertTrue(cdf.eq(a,d));
		Assertions.assertTrue(cdf.eq(a,e));
		Assertions.assertTrue(cdf.eq(a,f));

		Assertions.assertTrue(cdf.eq(b,a));
		Assertions.assertTrue(cdf.eq(b,b));
		Assertions.assertTrue(cdf.eq(b,c));
		Assertions.assertTrue(cdf.eq(b,d));
		Assertions.assertTrue(cdf.eq(b,e));
		Assertions.assertTrue(cdf.eq(b,f));

		Assertions.assertTrue(cdf.eq(c,a));
		Assertions.assertTrue(cdf.eq(c,b));
		Assertions.assertTrue(cdf.eq(c,c));
		Assertions.assertTrue(cdf.eq(c,d));
		Assertions.assertTrue(cdf.eq(c,e));
		Assertions.assertTrue(cdf.eq(c,f));

		Assertions.assertTrue(cdf.eq(d,a));
		Assertions.assertTrue(cdf.eq(d,b));
		Assertions.assertTrue(cdf.eq(d,c));
		Assertions.assertTrue(cdf.eq(d,d));
		Assertions.assertTrue(cdf.eq(d,e));
		Assertions.assertTrue(cdf.eq(d,f));

		Assertions.assertTrue(cdf.eq(e,a));
		Assertions.assertTrue(cdf.eq(e,b));
		Assertions.assertTrue(cdf.eq(e,c));
		Assertions.assertTrue(cdf.eq(e,d));

		Assertions.assertTrue(cdf.eq(f,a));
		Assertions.assertTrue(cdf.eq(f,b));
		Assertions.assertTrue(cdf.eq(f,c));
		Assertions.assertTrue(cdf.eq(f,d));
	}
}
