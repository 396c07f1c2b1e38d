/*
 * Reruns the inherited ConsoleTest checks against a CPConsole, built and initialised fresh before
 * each test.
 */
package com.brarovel.jeptests.system.examples;

import com.brarovel.jepexamples.consoles.CPConsole;

import org.junit.jupiter.api.BeforeEach;

public class CPConsoleTest extends ConsoleTest {
	@BeforeEach
	@Override
	protected void setUp() throws Exception {
		console = new CPConsole();
		console.initialise();
	}

}
