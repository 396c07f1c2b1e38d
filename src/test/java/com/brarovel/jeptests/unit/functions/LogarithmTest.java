/*
 * Feeds NaN to Logarithm through its operand stack and expects run to finish without an
 * EvaluationException.
 */
package com.brarovel.jeptests.unit.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.Logarithm;

import java.util.Stack;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

public class LogarithmTest {
	
	@Test
	public void testLogarithm() {
		Logarithm log = new Logarithm();
		
		Stack<Object> s = new Stack<Object>();
		
		s.push(Double.NaN);
		
		try {
			log.run(s);
		} catch (EvaluationException e) {
			Assertions.fail();
		}
		
		Object res = s.pop();
		// The result is popped from the same stack run read its argument from, and must be a
		// Double holding NaN.
		if(res instanceof Double) {
			Double dres = (Double) res;
			Assertions.assertTrue(dres.isNaN());
		}
		else {
			Assertions.fail();
		}
	}

}
