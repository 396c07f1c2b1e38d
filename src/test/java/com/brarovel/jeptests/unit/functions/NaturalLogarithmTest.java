/*
 * Checks that NaturalLogarithm, given NaN on its operand stack, runs without throwing an
 * EvaluationException.
 */
package com.brarovel.jeptests.unit.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.NaturalLogarithm;

import java.util.Stack;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class NaturalLogarithmTest {
	
	@Test
	public void testNaturalLogarithm() {
		NaturalLogarithm ln = new NaturalLogarithm();
		
		Stack<Object> s = new Stack<Object>();
		
		s.push(Double.NaN);
		
		try {
			ln.run(s);
		} catch (EvaluationException e) {
			Assertions.fail();
		}
		
		// The result is popped from the same stack run read its argument from; any type other than
		// a Double NaN fails the test.
		Object res = s.pop();
		if(res instanceof Double) {
			Double dres = (Double) res;
			Assertions.assertTrue(dres.isNaN());
		}
		else {
			Assertions.fail();
		}
	}

}
