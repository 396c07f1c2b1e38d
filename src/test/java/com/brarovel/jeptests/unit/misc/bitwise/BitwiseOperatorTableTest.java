package com.brarovel.jeptests.unit.misc.bitwise;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.misc.bitwise.BitwiseOperatorTable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import org.junit.jupiter.api.Test;

public class BitwiseOperatorTableTest {

	@Test
	public void testXorSymbolSharedWithCross() throws JepException {
		Jep jep = new Jep(new StandardConfigurableParser(), new BitwiseOperatorTable("^", "^^"));
		// "^^" is also the symbol of the cross product; the xor operator, added later, takes it.
		assertEquals(5, jep.evaluate(jep.parse("6^^3")));
		assertEquals(2, jep.evaluate(jep.parse("6&3")));
		assertEquals(8.0, jep.evaluate(jep.parse("2^3")));
	}
}
