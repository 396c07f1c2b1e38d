/*
 * Tests that a parallel-capable parser, paired with a concurrent variable table, can read several
 * semicolon-separated equations from one reader, one at a time. Each test gets a fresh Jep with
 * constants from setUp. The test pulls each equation with continueParsing and evaluates it against
 * the shared table, so earlier assignments reach later expressions.
 */
package com.brarovel.jeptests.unit.misc.parallelparsing;

import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.parallelparsing.ConcurrentVariableTable;
import com.brarovel.jep.misc.parallelparsing.MultipleEquationParser;
import com.brarovel.jep.misc.parallelparsing.MultipleEquationParsingJep;
import com.brarovel.jep.misc.parallelparsing.ParallelConfigurableParser;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jeptests.system.CPTest;

import java.io.StringReader;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ConcurrentVariableTableTest extends CPTest {
	
	/**
	 * Printing stays on unless the environment variable DO_NOT_PRINT_TESTS is set; any value, even
	 * empty, turns it off.
	 */
	public static final boolean PRINT_RESULTS = (System.getenv("DO_NOT_PRINT_TESTS") == null);

	@BeforeEach
	@Override
	public void setUp() {
		jep = new MultipleEquationParsingJep(
				new ParallelConfigurableParser(new StandardConfigurableParser()),
				new ConcurrentVariableTable()
				);
		try {
			jep.addConstant("pi", Math.PI);
			jep.addConstant("e",Math.E);
			jep.addConstant("i",new Complex(0,1));
			jep.addConstant("true",Boolean.TRUE);
			jep.addConstant("false",Boolean.FALSE);
		} catch (JepException e) {
			// Failures adding constants are only printed, not rethrown, so setup still finishes.
			if(PRINT_RESULTS)
				System.out.println(e);
		}
		
	}
	
 	@Test 
	public void testRentrantParser() throws Exception
	{
		String str = "x=5; y=6; x+y";

		printTestHeader("Testing reading multiple equations: " + str);
		
		StringReader sr;
		Node node;
		Object o1;
		sr = new StringReader(str);
		// The cast holds because getParser returns the ParallelConfigurableParser passed in setUp.
		MultipleEquationParser mep = 
			((ParallelConfigurableParser) jep.getParser()).newMultipleEquationParser(sr);
		
		node = mep.continueParsing();
		o1 = jep.evaluate(node);
		myAssertEquals("x=5", getNumber(5.), o1);
		
		node = mep.continueParsing();
		o1 = jep.evaluate(node);
		myAssertEquals("y=6", getNumber(6.), o1);
		
		node = mep.continueParsing();
		o1 = jep.evaluate(node);
		// This gives 11 only because x=5 and y=6 from the earlier calls are stored in the same
		// variable table.
		myAssertEquals("x+y", getNumber(11.), o1);

		// After the third equation the reader is exhausted, so parsing yields null.
		Assertions.assertNull( mep.continueParsing(), "Next parse should give a null result");
	}
}
