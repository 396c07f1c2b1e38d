/*
 * Exercises TestingVisitor, which applies a Node predicate across an expression tree. Per these
 * tests, it reports false when any node fails the predicate, including nodes nested in operator
 * and function arguments. Before each test a fresh Jep with a StandardConfigurableParser is built.
 * Its node factory builds single nodes, and parse builds whole trees. The predicate goes either to
 * the constructor or, with the no-argument constructor, to each test call.
 */
package com.brarovel.jeptests.unit.walkers;

import com.brarovel.jep.Jep;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.TestingVisitor;

import java.util.function.Predicate;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class TestingVisitorTest {

	Jep jep;
	OperatorTable2 ot;
	NodeFactory nf;

	@BeforeEach
	public void setUp() throws Exception {
		jep = new Jep(new StandardConfigurableParser());
		ot = (OperatorTable2) jep.getOperatorTable();
		nf = jep.getNodeFactory();
	}

	@Test
	public void test_Constant() throws Exception {
		// Non-constant nodes return true, so only ASTConstant leaves can make the test fail.
		TestingVisitor sut = new TestingVisitor(n->{
			if(n instanceof ASTConstant)
				return n.getValue() instanceof Double;
			else
				return true;
		});
	
		Node n = nf.buildConstantNode(3.5);
		Assertions.assertTrue(sut.test(n));

		n = nf.buildConstantNode("String");
		Assertions.assertFalse(sut.test(n));

		n = jep.parse("5+8");
		Assertions.assertTrue(sut.test(n));

		// The quoted 'pi' is expected to parse to a non-Double constant, so one bad leaf under the
		// + makes the whole tree fail.
		n = jep.parse("5+'pi'");
		Assertions.assertFalse(sut.test(n));

		n = jep.parse("atan2(5,8)");
		Assertions.assertTrue(sut.test(n));

		n = jep.parse("atan2('pi',5)");
		Assertions.assertFalse(sut.test(n));
	}

	@Test
	public void test_Variable() throws Exception {
		TestingVisitor sut = new TestingVisitor(n->{
			if(n instanceof ASTVarNode) { 
				return n.getVar().isConstant();
			} else
				return true;
		});
	
		// pi is expected to be a predefined constant variable, while x added by addVariable is
		// not. x then stays defined for the later parses in this test.
		Node n = nf.buildVariableNode(jep.getVariable("pi"));
		Assertions.assertTrue(sut.test(n));

		n = nf.buildVariableNode(jep.addVariable("x"));
		Assertions.assertFalse(sut.test(n));

		n = jep.parse("pi+e");
		Assertions.assertTrue(sut.test(n));

		n = jep.parse("pi+x");
		Assertions.assertFalse(sut.test(n));

		n = jep.parse("atan2(pi,e)");
		Assertions.assertTrue(sut.test(n));

		n = jep.parse("atan2(pi,x)");
		Assertions.assertFalse(sut.test(n));
	}
	
	@Test
	public void test_Functions() throws Exception {
		TestingVisitor sut = new TestingVisitor(n->{
			if(n instanceof ASTFunNode) { 
				// Fails any function whose evaluator implements CallbackEvaluationI. The test
				// expects if to be one and sin not.
				return !(((ASTFunNode)n).getPFMC() instanceof CallbackEvaluationI);
			} else
				return true;
		});
	
		Node n = jep.parse("sin(pi)");
		Assertions.assertTrue(sut.test(n));

		n = jep.parse("if(x==0,2,3)");
		Assertions.assertFalse(sut.test(n));
	}

	@Test
	public void test_Operators() throws Exception {
		TestingVisitor sut = new TestingVisitor(n->{
			if(n instanceof ASTOpNode) { 
				return !(((ASTOpNode)n).getPFMC() instanceof CallbackEvaluationI);
			} else
				return true;
		});
	
		Node n = jep.parse("3+5");
		Assertions.assertTrue(sut.test(n));

		n = jep.parse("true&&false");
		Assertions.assertFalse(sut.test(n));
		
		// with default visitor
		sut = new TestingVisitor();

		n = jep.parse("3+5");
		// This predicate only looks at ASTFunNode, yet the && case below is expected to fail, so
		// the operator node must also match instanceof ASTFunNode.
		Predicate<Node> p = (Node i)->{
			if(i instanceof ASTFunNode) { 
				return !(((ASTFunNode)i).getPFMC() instanceof CallbackEvaluationI);
			} else
				return true;
		};
		Assertions.assertTrue(sut.test(n,p));

		n = jep.parse("true&&false");
		Assertions.assertFalse(sut.test(n,p));	
	}

}
