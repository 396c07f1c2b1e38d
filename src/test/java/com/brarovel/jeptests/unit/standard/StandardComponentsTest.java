/*
 * Checks that StandardComponents built with a given parser and print visitor keeps exactly those
 * two objects and fills every other slot with its standard implementation.
 */
package com.brarovel.jeptests.unit.standard;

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

public class StandardComponentsTest {

	@Test
	public void test_StandardComponents_with_replacements() {
		StandardComponents sc = new StandardComponents(NullParser.NULL_PARSER, PrintVisitor.NULL_PRINT_VISITOR);
		// The function and operator tables default to the standard concrete classes.
		Assertions.assertInstanceOf(StandardFunctionTable.class, sc.getFunctionTable());
		Assertions.assertInstanceOf(StandardOperatorTable2.class, sc.getOperatorTable());
		// Passed-in replacements are checked by identity with assertSame, while the defaulted
		// components below are checked only by type.
		Assertions.assertSame(NullParser.NULL_PARSER, sc.getParser());
		Assertions.assertInstanceOf(VariableFactory.class, sc.getVariableFactory());
		Assertions.assertInstanceOf(VariableTable.class, sc.getVariableTable());
		Assertions.assertInstanceOf(NodeFactory.class, sc.getNodeFactory());
		Assertions.assertInstanceOf(NumberFactory.class, sc.getNumberFactory());
		Assertions.assertSame(PrintVisitor.NULL_PRINT_VISITOR, sc.getPrintVisitor());
		// The default evaluator is expected to be a FastEvaluator, not just any evaluator type.
		Assertions.assertInstanceOf(FastEvaluator.class, sc.getEvaluator());
	}
}
