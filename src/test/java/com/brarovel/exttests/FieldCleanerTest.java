/*
 * Reruns the inherited expression-cleaner tests with arithmetic backed by a double field. setUp
 * builds a Jep whose operator table and tree utilities both use one DoubleField and installs an
 * ExpressionCleaner. The overridden power test builds its tree by hand and cleans it.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.extensions.xjep.FieldTreeUtils;
import com.brarovel.jep.Jep;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.DoubleNumberFactory;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class FieldCleanerTest extends CleanerTest {

	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	@Override
	@BeforeEach
	public void setUp() {
		DoubleNumberFactory nf = new DoubleNumberFactory();
		DoubleField df = new DoubleField();
		FieldOperatorTable fot = new FieldOperatorTable(df);
		FieldTreeUtils ftu = new FieldTreeUtils(df);

		// The operator table built from the DoubleField replaces the standard table, so operators
		// in cleaned trees come from the field table.
		jep = new Jep(nf,fot);
		jep.addStandardConstants();
		jep.setAllowAssignment(true);
		// Undeclared variables are allowed, so expressions can use names like x without adding
		// them first.
		jep.setAllowUndeclared(true);
		jep.setImplicitMul(true);

		sv = new ExpressionCleaner();
		// Installing the tree utilities and cleaner as components makes jep use the same cleaner
		// instance that the tests reach through sv.
		jep.setComponents(ftu, sv);

	}

	

	
	@Override
	@Test
    public void Integer_power() throws ParseException {
        if(PRINT_RESULTS) System.out.println("Integer_power start");
    	
        NodeFactory nf = jep.getNodeFactory();
    	// Builds x^1 directly from nodes rather than parsing it. This gives the cleaner an
    	// explicit power node whose exponent is a constant 1 made by the field's number factory.
    	// The assertion below expects the power to be cleaned away, leaving just x.
    	ASTOpNode expr = nf.buildOperatorNode(jep.getOperatorTable().getPower(), nf.buildVariableNode("x"), nf.buildConstantNode(jep.getNumberFactory().createNumber(1)));
    	Node res = sv.clean(expr);

    	Assertions.assertEquals("x",jep.toString(res));
    	
        if(PRINT_RESULTS) System.out.println("Integer_power done");
    }

}
