/*
 * Checks ModulusField with modulus 10 against plain int arithmetic reduced into 0..9 by mod10. It
 * also checks that eq and ne compare values modulo 10, so 5 and 15 are equal but 6 and 15 are not.
 */
package com.brarovel.exttests.field;

import com.brarovel.extensions.field.implementations.ModulusField;
import com.brarovel.jep.EvaluationException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ModulusTest {
	ModulusField f10;
	
	@BeforeEach
	public void setUp() {
		f10 = new ModulusField(10);
	}
	
	/**
	 * Java's % keeps the dividend's sign, so -13%10 is -3, and adding 10 gives 7. Since n is above
	 * -10, the loop adds 10 at most once.
	 */
	int mod10(int i) {
		int n = i%10;
		while(n<0) n+=10;
		return n;
	}

	@Test
	public void test() throws EvaluationException {
		// Covers every pair in -100..99, including negative operands; products stay within ±10000,
		// so int arithmetic cannot overflow.
		for(int i=-100;i<100;++i)
			for(int j=-100;j<100;++j) {
				Integer a,b,c;
				a = (Integer) f10.add(i, j);
				Assertions.assertEquals( mod10(i+j), (int)a);
				c = (Integer)f10.sub(i, j);
				Assertions.assertEquals(mod10(i-j),(int)c);
				b = (Integer)f10.mul(i, j);
				Assertions.assertEquals(mod10(i*j),(int)b);
			}
	}

	@Test
	public void test_equality() {
		Integer five = 5;
		Integer fifteen = 15;
		Integer six = 6;
		Assertions.assertTrue(f10.eq(five, fifteen));
		Assertions.assertFalse(f10.eq(six, fifteen));
		Assertions.assertFalse(f10.ne(five, fifteen));
		Assertions.assertTrue(f10.ne(six, fifteen));
	}
}
