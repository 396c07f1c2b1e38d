/*
 * Drives a Console through text commands and checks both what it prints and what its Jep's
 * function and operator tables hold. Before each test, setUp builds a fresh console and calls
 * initialise, so a subclass can target another console by overriding setUp alone. The output
 * checks redirect System.out into a byte buffer around a single processCommand call and restore it
 * before asserting, so only that command's printing becomes the tested text. The inheritance
 * checks walk every entry of the live function table and operator table and apply one rule to each
 * entry's PFMC.
 */
package com.brarovel.jeptests.system.examples;

import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jepexamples.consoles.Console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

public class ConsoleTest {
	/** Output is printed unless DO_NOT_PRINT_TESTS is set. */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	protected Console console;

	@BeforeEach
	protected void setUp() throws Exception {
		console = new Console();
		console.initialise();
	}

	@Test
	protected void testSetIndexShift0() {
		// With offset 0, index 0 reaches the first element, so a=v[0] must print 4.1.
		console.processCommand("setarrayoffset 0");
		console.processCommand("v=[4.1,5.2,6.3]");
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		// Only the assignment's output is captured; anything printed while setting the offset and
		// defining v came earlier and is not part of val.
		System.setOut(new PrintStream(out));
		console.processCommand("a=v[0]");
		// The stream is restored before asserting, so a failure message and later tests print to
		// the real console.
		System.setOut(oldOut);
		Object val = out.toString().trim();
		Assertions.assertEquals("4.1",val);
	}

	@Test
	protected void testSetIndexShift1() {
		// With offset 1, the same first element 4.1 is reached by index 1 instead of 0.
		console.processCommand("setarrayoffset 1");
		console.processCommand("v=[4.1,5.2,6.3]");
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		System.setOut(new PrintStream(out));
		console.processCommand("a=v[1]");
		System.setOut(oldOut);
		Object val = out.toString().trim();
		Assertions.assertEquals("4.1",val);
	}

	/**
	 * Runs a listing command and fails if a line names a com.brarovel class, which is what a
	 * missing description key prints.
	 */
	private void checkDescriptions(String command, String failMessage) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream oldOut = System.out;
		System.setOut(new PrintStream(baos));
		console.processCommand(command);
		System.setOut(oldOut);
		baos.close();
		boolean fail = false;
		// Every line is checked before the single failure, so one run reports all offending
		// entries together.
		for(String line: baos.toString().split("\n")) {
			if(line.contains("com.brarovel")) {
				System.out.println(line);
				fail = true;
			} else if(PRINT_RESULTS)
				System.out.println(line);
		}
		if(fail)
			Assertions.fail(failMessage);
	}

	@Tag("function_descriptions")
	@Test
	public void testAllFunctionsHaveDescriptions() throws IOException {
		checkDescriptions("functions", "Some functions have no description");
	}

	@Tag("operator_descriptions")
	@Test
	public void testAllOperatorHaveDescriptions() throws IOException {
		checkDescriptions("operators", "Some operators have no description");
	}

	@Test
	public void testAllFunctionsHaveValidInheritance() {
		for(PostfixMathCommandI pfmc: console.getJep().getFunctionTable().values())
			check_pfmcHasValidInherits(pfmc);
	}

	@Test
	public void testAllOperatorsHaveValidInheritance() {
		for(Operator op: console.getJep().getOperatorTable().getOperators())
			check_pfmcHasValidInherits(op.getPFMC());
	}

	/**
	 * A PFMC evaluated from its arguments (unary, binary, nary-binary, nary, nullary) must not
	 * also be a callback function.
	 */
	public void check_pfmcHasValidInherits(PostfixMathCommandI pfmc) {
		// fixed is true when the PFMC has any of the five argument-count bases. For example, a
		// class that extends BinaryFunction and also implements CallbackEvaluationI makes the
		// assertion fail.
		boolean fixed = pfmc instanceof UnaryFunction || pfmc instanceof BinaryFunction
				|| pfmc instanceof NaryBinaryFunction || pfmc instanceof NaryFunction
				|| pfmc instanceof NullaryFunction;
		Assertions.assertFalse(fixed && pfmc instanceof CallbackEvaluationI,
				"Function cannot be both a Callback and a Unary/Binary/Nary/Nullary function");
	}
}
