/*
 * Supplies a new, initialised MatrixConsole before each test so the tests inherited from
 * ConsoleTest run against it.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extexamples.consoles.MatrixConsole;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import org.junit.jupiter.api.BeforeEach;

public class MatrixConsoleTest extends ConsoleTest {
    @Override
    @BeforeEach
    public void setUp() throws Exception {
        console = new MatrixConsole();
        console.initialise();
    }
}
