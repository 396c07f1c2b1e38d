/*
 * Runs the console tests against a MathMLConsole and, when PRINT_RESULTS is set, logs elapsed
 * wall-clock times around setUp and the two description tests. The description tests reuse
 * ConsoleTest's versions through super, wrapped in timing and tagged slow_tests. The two
 * index-shift tests are replaced with empty disabled bodies because the output format differs.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extexamples.consoles.MathMLConsole;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import java.io.IOException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

public class MathMLConsoleTest extends ConsoleTest {

    private long curTime;
    /**
     * Each checkpoint prints the gap since lastTime and then moves lastTime forward, so the
     * printed times chain: with lastTime 1000 and curTime 1250 the line shows 250ms, and the next
     * gap is measured from 1250.
     */
    private long lastTime = System.currentTimeMillis();

    @Override
    @BeforeEach
    public void setUp() throws Exception {
        curTime = System.currentTimeMillis();
        if(PRINT_RESULTS) System.out.println("Start setUp time: " + (curTime-lastTime) + "ms");
        lastTime = curTime;

        // Console construction and initialisation are the span that the Done setUp time covers.
        console = new MathMLConsole();
        console.initialise();

        curTime = System.currentTimeMillis();
        if(PRINT_RESULTS) System.out.println("Done setUp time: " + (curTime-lastTime) + "ms");
        lastTime = curTime;
    }

    @Override
    @Disabled("Different output format for PrintConsole")
    public void testSetIndexShift0() { }

    @Override
    @Disabled("Different output format for PrintConsole")
    public void testSetIndexShift1() { }

    @Override
    @Test
    @Tag("slow_tests")
    public void testAllFunctionsHaveDescriptions() throws IOException {
        curTime = System.currentTimeMillis();
        if(PRINT_RESULTS) System.out.println("Start testAllFunctionsHaveDescriptions time: " + (curTime-lastTime) + "ms");
        lastTime = curTime;

        super.testAllFunctionsHaveDescriptions();

        curTime = System.currentTimeMillis();
        if(PRINT_RESULTS) System.out.println("Done testAllFunctionsHaveDescriptions time: " + (curTime-lastTime) + "ms");
        lastTime = curTime;
    }
    
    @Override
    @Test
    @Tag("slow_tests")
    public void testAllOperatorHaveDescriptions() throws IOException {
        curTime = System.currentTimeMillis();
        if(PRINT_RESULTS) System.out.println("Start testAllOperatorHaveDescriptions time: " + (curTime-lastTime) + "ms");
        lastTime = curTime;

        super.testAllOperatorHaveDescriptions();

        curTime = System.currentTimeMillis();
        if(PRINT_RESULTS) System.out.println("Done testAllOperatorHaveDescriptions time: " + (curTime-lastTime) + "ms");
        lastTime = curTime;
    }
}
