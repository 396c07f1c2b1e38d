/*
 * Supplies a new, initialised RpEvalConsole before each test for the tests inherited from
 * ConsoleTest. It replaces the two index-shift tests with empty disabled methods because this
 * console does not handle lists.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extexamples.consoles.RpEvalConsole;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;

public class RpEvalConsoleTest extends ConsoleTest {
    @Override
    @BeforeEach
    public void setUp() throws Exception {
        console = new RpEvalConsole();
        console.initialise();
    }

    @Override
    @Disabled("Lists not defines for reEval")
    public void testSetIndexShift0() { }

    @Override
    @Disabled("Lists not defines for reEval")
    public void testSetIndexShift1() { }
}
