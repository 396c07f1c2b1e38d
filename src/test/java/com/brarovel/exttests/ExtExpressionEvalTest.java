/*
 * Runs the inherited real-valued expression test file against a Jep that evaluates through
 * RpEvaluator. The test turns on implicit multiplication and makes true and false numeric first.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.fastreal.RpEvaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jeptests.system.ExpressionEvalTest;

import org.junit.jupiter.api.Test;

public class ExtExpressionEvalTest extends ExpressionEvalTest {

	/**
	 * Results are printed unless the environment variable DO_NOT_PRINT_TESTS is set, whatever its
	 * value.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	public static void main(String args[]) {
		ExtExpressionEvalTest u = new ExtExpressionEvalTest();
		try {
			u.testRpEval();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Test
	public void testRpEval() throws Exception {
		if (PRINT_RESULTS)
			System.out.println("--------------------------------------------------------------");
		Jep j = new Jep(new RpEvaluator(true));

		j.setImplicitMul(true);

		// The existing true and false entries are removed before being re-added, so that they
		// become the plain doubles 1.0 and 0.0.
		j.getVariableTable().remove("true");
		j.getVariableTable().remove("false");
		j.addVariable("true", 1.0);
		j.addVariable("false", 0.0);

		// The inherited line counter is reset before the file is read.
		super.lineCount = 0;

		testJepInstance(j, "JEPTestExpressionsReals.txt");
	}


}
