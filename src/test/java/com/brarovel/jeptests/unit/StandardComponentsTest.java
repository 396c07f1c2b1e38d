/*
 * Checks that building StandardComponents with a given parser and print visitor keeps those two
 * exact objects, while every other component gets a default of the expected type.
 */
package com.brarovel.jeptests.unit;

import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.VariableFactory;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.misc.NullParser;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jep.standard.StandardComponents;
import com.brarovel.jep.standard.StandardFunctionTable;
import com.brarovel.jep.standard.StandardOperatorTable2;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

class StandardComponentsTest {
	/**
	 * Test method for {@link com.brarovel.jep.standard.StandardComponents#StandardComponents(com.brarovel.jep.Parser, com.brarovel.jep.PrintVisitor)}.
	 */
	@Test
	public void test_StandardComponents_with_replacements() {
		// Both arguments are shared static constants, so the identity checks below can tell the
		// passed objects apart from newly built ones.
		StandardComponents comp = new StandardComponents(NullParser.NULL_PARSER, PrintVisitor.NULL_PRINT_VISITOR);
		Assertions.assertInstanceOf(StandardFunctionTable.class, comp.getFunctionTable());
		Assertions.assertInstanceOf(StandardOperatorTable2.class, comp.getOperatorTable());
		// assertSame checks identity, not type, so it shows the constructor keeps the given parser
		// rather than replacing it.
		Assertions.assertSame(NullParser.NULL_PARSER, comp.getParser());
		Assertions.assertInstanceOf(VariableFactory.class, comp.getVariableFactory());
		Assertions.assertInstanceOf(VariableTable.class,comp.getVariableTable());
		Assertions.assertInstanceOf(NodeFactory.class,comp.getNodeFactory());
		Assertions.assertInstanceOf(NumberFactory.class, comp.getNumberFactory());
		Assertions.assertSame(PrintVisitor.NULL_PRINT_VISITOR, comp.getPrintVisitor());
		// No evaluator is passed in, yet a FastEvaluator is expected, so the constructor supplies
		// it as a default.
		Assertions.assertInstanceOf(FastEvaluator.class, comp.getEvaluator());
	}

}
