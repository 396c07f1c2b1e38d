package com.brarovel.jeptests.unit.configurableparser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import org.junit.jupiter.api.Test;

public class ShuntingYardTest {

	@Test
	public void ternary_chooses_and_prints_with_brackets() throws JepException {
		Jep jep = new Jep(new StandardConfigurableParser(), new JavaOperatorTable());
		assertEquals(2.0, jep.evaluate(jep.parse("1 > 0 ? 2 : 3")));
		assertEquals(4.0, jep.evaluate(jep.parse("0 ? 2 : 3+1")));
		assertEquals("(1.0?2.0:3.0)+1.0", jep.toString(jep.parse("(1 ? 2 : 3)+1")));
	}

	@Test
	public void statements_are_parsed_one_by_one() throws JepException {
		Jep jep = new Jep(new StandardConfigurableParser());
		jep.initMultiParse("x=5; y=x^2;\n y");
		assertEquals(5.0, jep.evaluate(jep.continueParsing()));
		assertEquals(25.0, jep.evaluate(jep.continueParsing()));
		assertEquals(25.0, jep.evaluate(jep.continueParsing()));
		assertNull(jep.continueParsing());
	}
}
