package com.brarovel.jeptests.unit.reals;

import com.brarovel.jep.Jep;
import com.brarovel.jep.reals.RealComponents;
import com.brarovel.jep.reals.RealEvaluator;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Checks that the real-number profile evaluates, with its default evaluator and with the
 * {@link RealEvaluator}.
 */
public class RealComponentsTest {

	@Test
	public void test_evaluate_with_RealComponents() throws Exception {
		Jep jep = new Jep(new RealComponents());
		Assertions.assertEquals(9.0, jep.evaluate(jep.parse("sin(pi/2)+2^3")));
		jep.setComponent(new RealEvaluator());
		Assertions.assertEquals(9.0, jep.evaluate(jep.parse("sin(pi/2)+2^3")));
	}
}
