package com.brarovel.jeptests.unit.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/**
 * Statements separated by ';' for the standard parser, and its errors as ParseExceptions.
 */
class StandardParserTest {

	@Test
	public void test_multiple_statements_and_errors() throws Exception {
		Jep jep = new Jep();
		// The empty statement between the semicolons is skipped; null marks the end of input.
		jep.initMultiParse("x=1;; y=2;\n z=x+y;");
		Assertions.assertEquals(1.0, jep.evaluate(jep.continueParsing()));
		Assertions.assertEquals(2.0, jep.evaluate(jep.continueParsing()));
		Assertions.assertEquals(3.0, jep.evaluate(jep.continueParsing()));
		Assertions.assertNull(jep.continueParsing());

		// A character the lexer cannot read is a ParseException too, not an Error.
		ParseException pe = Assertions.assertThrows(ParseException.class, () -> jep.parse("1 $ 2"));
		Assertions.assertEquals(3, pe.getColumnNumber());
		Assertions.assertThrows(ParseException.class, () -> jep.parse("foo(1)"));
		jep.setImplicitMul(false);
		Assertions.assertThrows(ParseException.class, () -> jep.parse("2 x"));
	}
}
