/*
 * Tests a ".." range operator written inside square brackets. setUp adds a RangeOperator backed by
 * Range to a StandardOperatorTable2, positioned relative to the list operator, then builds a Jep
 * from that table and a ConfigurableParserWithRange for the same symbol. The tests parse range
 * literals and check the generated lists, nested lists, computed endpoints and printing.
 */
package com.brarovel.jeptests.unit.configurableparser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.jep.misc.functions.Range;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class RangeOperatorTest {
	
	private Jep jep;
	
	@BeforeEach
	public void setUp() throws Exception {
		OperatorTable2 ot = new StandardOperatorTable2();
		RangeOperator range = new RangeOperator("..","[", "]", new Range(), 16386);
		ot.addOperator(OperatorTable2.SpecialOperators.RANGE, range,ot.getList());
		
		// The parser is given the same ".." symbol as the operator.
		ConfigurableParserWithRange cwr = new ConfigurableParserWithRange("..");
		jep = new Jep(cwr, ot);
	}

	@Test
	public void test() throws JepException {
		// Counts up in steps of 1: [1..5] gives 1.0 to 5.0.
		Node n = jep.parse("[1..5]");
		assertEquals(List.of(1.0, 2.0, 3.0, 4.0, 5.0).toString(), jep.evaluate(n).toString());
		
		// A start above the end gives an empty list, not a descending one.
		Node n1 = jep.parse("[5..1]");
		assertEquals(Collections.emptyList().toString(), jep.evaluate(n1).toString());
		
		// sqrt(2) is about 1.414, below the start 2, so the list is empty.
		Node n2 = jep.parse("[2..sqrt(2)]");
		assertEquals(Collections.emptyList().toString(), jep.evaluate(n2).toString());
		
		Node n3 = jep.parse("[2..sqrt(2)]");
		assertEquals(Collections.emptyList().toString(), jep.evaluate(n3).toString());
		
		// Equal endpoints give a single element.
		Node n4 = jep.parse("[5..5]");
		assertEquals(List.of(5.0).toString(), jep.evaluate(n4).toString());
		
		Node n5 = jep.parse("[5.2..5.2]");
		// The fraction of 5.2 is dropped, giving 5.0.
		assertEquals(List.of(5.0).toString(), jep.evaluate(n5).toString());
		
		Node n6 = jep.parse("[5.2..7]");
		assertEquals(List.of(5.0, 6.0, 7.0).toString(), jep.evaluate(n6).toString());
		
	}
	
	@Test
	public void test_list_of_ranges() throws JepException {
		Node n = jep.parse("[[1..3], [5..7]]");
		assertEquals("[[1.0, 2.0, 3.0], [5.0, 6.0, 7.0]]", jep.evaluate(n).toString());
		
	}
	
	@Test
	public void test_cacluated_endpoints() throws JepException {
		// Endpoints are expressions: 4+1 is 5 and 3*3 is 9.
		Node n = jep.parse("[4+1..3*3]");
		assertEquals("[5.0, 6.0, 7.0, 8.0, 9.0]", jep.evaluate(n).toString());
		
	}
	
	@Test
	public void test_dot_of_ranges() throws JepException {
		Node n = jep.parse("[1..2] . [3..4]");
		// Dot product of [1, 2] and [3, 4]: 1*3 + 2*4 = 11.
		assertEquals("11.0", jep.evaluate(n).toString());
		// Printing turns the ranges back into ".." form with Double endpoints.
		assertEquals("[1.0..2.0].[3.0..4.0]", jep.toString(n));
	}
	
}
