/*
 * Supplies a new, initialised MrpEvalConsole before each test so the tests inherited from
 * ConsoleTest run against it.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extexamples.consoles.MrpEvalConsole;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import org.junit.jupiter.api.BeforeEach;

public class MrpEvalConsoleTest extends ConsoleTest {
    @Override
    @BeforeEach
    public void setUp() throws Exception {
        console = new MrpEvalConsole();
        console.initialise();
    }
    
}
