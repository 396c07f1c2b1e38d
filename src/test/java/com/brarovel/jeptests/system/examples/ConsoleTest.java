package com.brarovel.jeptests.system.examples;

import com.brarovel.jepexamples.consoles.Console;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ConsoleTest {

	protected Console console;

	@BeforeEach
	protected void setUp() throws Exception {
		console = new Console();
		console.initialise();
	}

	@Test
	protected void testSetIndexShift0() {
		console.processCommand("setarrayoffset 0");
		console.processCommand("v=[4.1,5.2,6.3]");
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		// Stdout is captured only after the setup commands, so the buffer holds just the output of
		// the next command.
		System.setOut(new PrintStream(out));
		console.processCommand("a=v[0]");
		Object val = out.toString().trim();
		Assertions.assertEquals("4.1",val);
	}

	@Test
	protected void testSetIndexShift1() {
		// With offset 1, index 1 names the first element, so v[1] gives 4.1.
		console.processCommand("setarrayoffset 1");
		console.processCommand("v=[4.1,5.2,6.3]");
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		System.setOut(new PrintStream(out));
		console.processCommand("a=v[1]");
		Object val = out.toString().trim();
		Assertions.assertEquals("4.1",val);
	}

}
