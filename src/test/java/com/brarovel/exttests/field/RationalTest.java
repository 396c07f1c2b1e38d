/*
 * Unit tests for the Rational value type and for RationalRound. They check that construction
 * reduces by the gcd and keeps the sign in the numerator, that adding binary fractions gives exact
 * sums, and that each rounding mode maps sample fractions to the expected integers.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.functions.RationalRound;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.jep.EvaluationException;

import java.math.BigInteger;
import java.math.RoundingMode;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Tests Rational directly, with no Jep involved.
 */
public class RationalTest {
	public static final boolean PRINT_RESULTS = 
			System.getenv("DO_NOT_PRINT_TESTS")==null;
	
	/**
	 * Widens the int arguments to BigInteger so both overloads run the same checks.
	 */
	private static void assertRational(Rational r, int n, int d) {
		assertRational(r,BigInteger.valueOf(n),BigInteger.valueOf(d));
	}
	
	/**
	 * Compares the numerator and denominator separately, so a value such as 2/4 fails against 1/2
	 * unless the constructor has reduced it; the fraction's string is the failure message.
	 */
	private static void assertRational(Rational r, BigInteger n, BigInteger d) {
		Assertions.assertEquals(n, r.getNumerator(), r.toString());
		Assertions.assertEquals(d, r.getDenominator(), r.toString());
	}

	/**
	 * The sign always ends up in the numerator with a positive denominator; for example 42/-56 is
	 * reduced by the gcd 14 to -3/4.
	 */
	@Test
	public void testGCD() {
		assertRational(new Rational(1,2), 1, 2);
		assertRational(new Rational(2,4), 1, 2);
		assertRational(new Rational(3,6), 1, 2);

		assertRational(new Rational(-1,2), -1, 2);
		assertRational(new Rational(-2,4), -1, 2);
		assertRational(new Rational( 1,-2), -1, 2);
		assertRational(new Rational( 2,-4), -1, 2);

		assertRational(new Rational(-1,-2), 1, 2);
		assertRational(new Rational(-2,-4), 1, 2);
		
		
		assertRational(new Rational( 42, 56), 3, 4);
		assertRational(new Rational( 56, 42), 4, 3);
		assertRational(new Rational(-42, 56), -3, 4);
		assertRational(new Rational(-56, 42), -4, 3);
		assertRational(new Rational( 42,-56), -3, 4);
		assertRational(new Rational( 56,-42), -4, 3);
		assertRational(new Rational(-42,-56), 3, 4);
		assertRational(new Rational(-56,-42), 4, 3);
	}
	
	/**
	 * The six loops walk all 64 choices of the fractions 1/2, 1/4 up to 1/64, with l1 as the
	 * highest bit, so each sum must equal the counter num over 64. For example l1=1 and l6=1 give
	 * 32/64 + 1/64 = 33/64 when num is 33.
	 */
	@Test
	public void testEgyptian() {
		int num = 0;
		for(int l1=0; l1<2;l1++)
			for(int l2=0; l2<2;l2++)
				for(int l3=0; l3<2;l3++)
					for(int l4=0; l4<2;l4++)
						for(int l5=0; l5<2;l5++)
							for(int l6=0; l6<2;l6++) {
								Rational r =  new Rational(l1,2);
								r = r.add(new Rational(l2,4));
								r = r.add(new Rational(l3,8));
								r = r.add(new Rational(l4,16));
								r = r.add(new Rational(l5,32));
								r = r.add(new Rational(l6,64));
								Rational x = new Rational(num++,64);
								if (PRINT_RESULTS)
									System.out.printf("%4s + %4s + %4s + %4s + %4s + %4s = %4s%n", 
											new Rational(l1,2),
											new Rational(l2,4),
											new Rational(l3,8),
											new Rational(l4,16),
											new Rational(l5,32),
											new Rational(l6,64),
											r);
								Assertions.assertEquals(x,r);
							}
		// With every fraction present the sum is 63/64, already in lowest terms.
		Rational r = new Rational( 1,2);
		r = r.add(new Rational(1,4));
		r = r.add(new Rational(1,8));
		r = r.add(new Rational( 1,16));
		r = r.add(new Rational(1,32));
		r = r.add(new Rational( 1,64));
		assertRational(r,63,64);
	}
	
	/**
	 * The first loop only prints a table for the quarters from -2 to 2; the assertions come from
	 * the table of tests.
	 */
	@Test
	public void testRationalRound() throws EvaluationException {
		RationalRound ceil = new RationalRound(RoundingMode.CEILING);
		RationalRound floor = new RationalRound(RoundingMode.FLOOR);
		RationalRound up = new RationalRound(RoundingMode.UP);
		RationalRound down = new RationalRound(RoundingMode.DOWN);
		RationalRound huo = new RationalRound(RoundingMode.HALF_UP);
		RationalRound hud = new RationalRound(RoundingMode.HALF_DOWN);
		RationalRound hue = new RationalRound(RoundingMode.HALF_EVEN);
		
		if(PRINT_RESULTS)
		System.out.println("fract\tfloor\tdown\thdown\theven\thup\tup\tceil");
		for(int i=-8;i<=8;i++) {
			Rational r = new Rational(i,4);
			if(PRINT_RESULTS)
			System.out.println(r + "\t"+
					floor.eval(r)+"\t"+
					down.eval(r)+"\t"+
					hud.eval(r)+"\t"+
					hue.eval(r)+"\t"+
					huo.eval(r)+"\t"+
					up.eval(r)+"\t"+
					ceil.eval(r)
					);
		}
		
		// Each row holds a decimal input followed by its expected result under up, down, ceiling,
		// floor, half-up, half-down and half-even, in that order; the printed headers use a
		// different column order. For example, 2.5 rounds to 3 with half-up but to 2 with
		// half-even.
		double[][] tests = {
			//	dec	  up		down	ceil	floor	hup     hdown   heven
				{5.5,	6,		5,		6,		5,		6,		5,		6},
				{2.5,	3,		2,		3,		2,		3,		2,		2},
				{1.6,	2,		1,		2,		1,		2,		2,		2},
				{1.1,	2,		1,		2,		1,		1,		1,		1},
				{1.0,	1,		1,		1,		1,		1,		1,		1},
				{-1.0,  -1,		-1,		-1,		-1,		-1,		-1,		-1},
				{-1.1,  -2,		-1,		-1,		-2,		-1,		-1,		-1},
				{-1.6,  -2,		-1,		-1,		-2,		-2,		-2,		-2},
				{-2.5,  -3,		-2,		-2,		-3,		-3,		-2,		-2},
				{-5.5,	-6,		-5,		-5,		-6,		-6,		-5,		-6}
		};
		
		if(PRINT_RESULTS)
		System.out.println("dec\tfract\tfloor\tdown\thdown\theven\thup\tup\tceil");
		for(double[] test: tests) {
			// Makes the exact fraction from the one-decimal input: 5.5 gives 55/10, which is 11/2.
			// Casting to int truncates toward zero, so a product such as 11.000000000000002 still
			// gives 11.
			Rational r = new Rational((int)(test[0]*10),10);
			Assertions.assertEquals(up.eval(r), new Rational((int)test[1]));
			Assertions.assertEquals(down.eval(r), new Rational((int)test[2]));
			Assertions.assertEquals(ceil.eval(r), new Rational((int)test[3]));
			Assertions.assertEquals(floor.eval(r), new Rational((int)test[4]));

			Assertions.assertEquals(huo.eval(r), new Rational((int)test[5]));
			Assertions.assertEquals(hud.eval(r), new Rational((int)test[6]));
			Assertions.assertEquals(hue.eval(r), new Rational((int)test[7]));
			
			if(PRINT_RESULTS)
			System.out.println(test[0]+ "\t"+
					r+ "\t"+
					floor.eval(r)+"\t"+
					down.eval(r)+"\t"+
					hud.eval(r)+"\t"+
					hue.eval(r)+"\t"+
					huo.eval(r)+"\t"+
					up.eval(r)+"\t"+
					ceil.eval(r)
					);
		}
		

	}
	
}
