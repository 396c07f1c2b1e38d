package com.brarovel.jeptests.unit.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.PostfixMathCommandI;

import java.util.Stack;

import org.junit.jupiter.api.Assertions;

/** Helpers for the function tests. */
public class Utilities {
	/** Runs a one-argument function on arg and checks the result equals expected. */
	public static void testUnary(PostfixMathCommandI pfmc, Object arg, Object expected) {
		Stack<Object> stack = new Stack<Object>();
		stack.push(arg);
		pfmc.setCurNumberOfParameters(1);
		try {
			pfmc.run(stack);
		} catch (EvaluationException e) {
			Assertions.fail(e);
		}
		Assertions.assertEquals(expected, stack.pop());
	}
}
