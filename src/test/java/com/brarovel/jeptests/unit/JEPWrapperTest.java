package com.brarovel.jeptests.unit;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.nfunk.jep.JEP;

/**
 * Checks the old-style {@link JEP} wrapper: parse and evaluate, and the error reporting of a
 * failed parse.
 */
@SuppressWarnings("deprecation")
public class JEPWrapperTest {

	@Test
	public void test_parse_evaluate_and_parse_error() throws Exception {
		JEP j = new JEP();
		j.addStandardFunctions();
		j.addStandardConstants();
		j.addVariable("x", 3);
		j.parseExpression("x^2+1");
		Assertions.assertFalse(j.hasError());
		Assertions.assertEquals(10.0, j.getValue(), 0.0);

		// A failed parse leaves no expression and reports the error.
		j.parseExpression("1+");
		Assertions.assertTrue(j.hasError());
		Assertions.assertNotNull(j.getErrorInfo());
		Assertions.assertTrue(Double.isNaN(j.getValue()));
	}
}
