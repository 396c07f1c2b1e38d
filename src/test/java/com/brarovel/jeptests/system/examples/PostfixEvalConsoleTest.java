/*
 * Reruns the inherited ConsoleTest checks against a PostfixEvaluationConsole, built and
 * initialised fresh before each test.
 */
package com.brarovel.jeptests.system.examples;

import com.brarovel.jepexamples.consoles.PostfixEvaluationConsole;

import org.junit.jupiter.api.BeforeEach;

public class PostfixEvalConsoleTest extends ConsoleTest {

	@BeforeEach
	@Override
	protected void setUp() throws Exception {
		console = new PostfixEvaluationConsole();
		console.initialise();
	}

}
