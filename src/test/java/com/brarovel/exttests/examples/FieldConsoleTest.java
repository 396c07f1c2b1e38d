/*
 * Runs the console tests against a FieldConsole whose field is switched with the setfield command.
 * The outer setUp builds and initialises the console and selects the double field. The nested
 * group then switches to the mixed field before each of its tests. Both nested tests capture what
 * the console prints for a listing command and fail if any printed line names a com.brarovel
 * class, echoing the offending lines so they show in the test output.
 */
package com.brarovel.exttests.examples;

import com.brarovel.extexamples.consoles.FieldConsole;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

public class FieldConsoleTest extends ConsoleTest {
    @Override
    @BeforeEach
    public void setUp() throws Exception {
        console = new FieldConsole();
        console.initialise();
        // Initialisation must come before any command, and the field chosen here is what the tests
        // outside the nested group see.
        console.processCommand("setfield double");
    }

    @Nested
    public class mixedTests {
        /**
         * JUnit runs the outer setUp first, so each nested test starts from a fresh console set to
         * double and then switched to mixed.
         */
        @BeforeEach
        public void setUp() throws Exception {
            console.processCommand("setfield mixed");
        }

        /** 
        * All functions must have descriptions.
        */
        @Tag("function_descriptions")
        @Test
        public void testAllFunctionsHaveDescriptions() throws IOException {
            if(PRINT_RESULTS) {
                System.out.println();
                System.out.println(console.getClass().getName());
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream oldOut = System.out;
            // Output goes to an in-memory buffer only for the listing command and is restored
            // straight after, so the PRINT_RESULTS echoes below reach the real console.
            System.setOut(new PrintStream(baos));
            console.processCommand("functions");
            System.setOut(oldOut);
            baos.close();
            String[] lines = baos.toString().split("\n");
            boolean fail=false;
            for(String line: lines) {
                // Any line naming a com.brarovel class counts as a function with no
                // description.
                if(line.trim().contains("com.brarovel")) {
                    System.out.print(line);
                    fail=true;
                } else {
                    if(PRINT_RESULTS)System.out.print(line);
                }
            }
            // Every line is checked before failing, so all offending entries are printed, not just
            // the first.
            if(fail) {         
                Assertions.fail("Some functions have no description");
            }
        }
        
        /** 
         * All operators must have descriptions.
         */
        @Tag("operator_descriptions")
        @Test
        public void testAllOperatorHaveDescriptions() throws IOException {
            if(PRINT_RESULTS) {
                System.out.println();
                System.out.println(console.getClass().getName());
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream oldOut = System.out;
            System.setOut(new PrintStream(baos));
            console.processCommand("operators");
            System.setOut(oldOut);
            baos.close();
            String[] lines = baos.toString().split("\n");
            boolean fail=false;
            for(String line: lines) {
                // Same rule as for functions: a line with a com.brarovel class name counts as
                // an operator with no description.
                if(line.trim().contains("com.brarovel")) {
                    System.out.print(line);
                    fail=true;
                } else {
                    if(PRINT_RESULTS) System.out.print(line);
                }
            }
            if(fail) {         
                Assertions.fail("Some operators have no description");
            }
        }
    }
}
