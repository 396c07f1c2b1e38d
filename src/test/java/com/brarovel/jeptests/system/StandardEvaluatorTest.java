/*
 * Runs JepTest's inherited tests with jep rebuilt around a StandardEvaluator before each test.
 */
package com.brarovel.jeptests.system;

import com.brarovel.jep.Jep;
import com.brarovel.jep.standard.StandardEvaluator;

import org.junit.jupiter.api.BeforeEach;

public class StandardEvaluatorTest extends JepTest {

	@Override
	@BeforeEach
	public void setUp() {
		jep = new Jep(new StandardEvaluator());
	}
}
