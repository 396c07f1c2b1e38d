package com.brarovel.exttests.examples;

import com.brarovel.extexamples.consoles.StructuredConsole;
import com.brarovel.jeptests.system.examples.ConsoleTest;

import org.junit.jupiter.api.BeforeEach;

public class StructuredConsoleTest extends ConsoleTest{
    @Override
    @BeforeEach
    public void setUp() throws Exception {
        console = new StructuredConsole();
        console.initialise();
    }    
}
