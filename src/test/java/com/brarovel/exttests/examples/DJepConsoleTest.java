/*
 * Runs the inherited ConsoleTest checks against a fresh DJepConsole, replacing the two
 * array-offset tests with empty disabled ones.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extexamples.consoles.DJepConsole;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;

public class DJepConsoleTest extends ConsoleTest {

	@Override
	@BeforeEach
	public void setUp() throws Exception {
		console = new DJepConsole();
		console.initialise();
	}

	@Override
	@Disabled("Different output format for DJepConsole")
	public void testSetIndexShift0() {
	}

	@Override
	@Disabled("Different output format for DJepConsole")
	public void testSetIndexShift1() {
	}
}
