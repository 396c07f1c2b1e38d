/*
 * Sets up the inherited ConsoleTest tests to run on a new VectorConsole, built again before every
 * test method.
 */
package com.brarovel.exttests.examples;

import com.brarovel.jepexamples.consoles.VectorConsole;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import org.junit.jupiter.api.BeforeEach;

/**
 * Runs the console tests against the {@link VectorConsole}.
 */
public class VectorConsoleTest extends ConsoleTest {
	
	@Override
	@BeforeEach
	protected void setUp() throws Exception {
		// The console is initialised straight after construction, so each inherited test gets it
		// ready for use.
		console= new VectorConsole();
		console.initialise();
	}

}
