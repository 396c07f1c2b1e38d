/*
 * Checks that the node factory links each child node back to the operator or function node built
 * from it. setUp builds a Jep with the Java operator table, so the tests can get the add, unary
 * minus and ternary conditional operators from that table and pass them to the factory along with
 * variable and constant nodes.
 */
package com.brarovel.jeptests.unit;

import com.brarovel.jep.Jep;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.ArcTangent2;
import com.brarovel.jep.misc.javaops.JavaOperatorTable;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;

import static org.junit.jupiter.api.Assertions.assertEquals;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class NodeFactoryTest {

	NodeFactory nf;
	JavaOperatorTable ot;
	
	
	@BeforeEach
	public void setUp() throws Exception {
		Jep j = new Jep(new StandardConfigurableParser(), new JavaOperatorTable());
		nf = j.getNodeFactory();
		// The cast matters because getTernCond is called below; the table is the JavaOperatorTable
		// that was passed to the Jep constructor.
		ot = (JavaOperatorTable) j.getOperatorTable();
	}

	@Test
	public void buildOperatorNode_sets_parent() throws ParseException {
		Node a = nf.buildVariableNode("x");
        Node b = nf.buildConstantNode(3.5);
        ASTOpNode addnode = nf.buildOperatorNode(ot.getAdd(), a, b);
        
        // check we added the parent pointers.
        assertEquals(addnode, a.jjtGetParent());
        assertEquals(addnode, b.jjtGetParent());
        
        // Node a is already a child of addnode; using it again as a child moves its parent pointer
        // to the newest node, and the assertion checks that.
        ASTOpNode unode = nf.buildOperatorNode(ot.getUMinus(), a);
        assertEquals(unode, a.jjtGetParent());
        
        Node c = nf.buildConstantNode(3.5);
        // The ternary operator takes three children, and each one's parent must become tnode.
        ASTOpNode tnode = nf.buildOperatorNode(ot.getTernCond(), a, b, c);
        // check we added the parent pointers.
        assertEquals(tnode, a.jjtGetParent());
        assertEquals(tnode, b.jjtGetParent());
        assertEquals(tnode, c.jjtGetParent());
	}
	
	@Test
	public void buildUnfinishedOperatorNode_sets_parent() throws ParseException {
		Node a = nf.buildVariableNode("x");
		Node b = nf.buildConstantNode(3.5);
        ASTOpNode addnode = nf.buildOperatorNode(ot.getAdd(), a, b);
        
        // check we added the parent pointers.
        assertEquals(addnode, a.jjtGetParent());
        assertEquals(addnode, b.jjtGetParent());
	}
	
	@Test
	public void buildFunctionNode_sets_parent() throws ParseException {
		Node a = nf.buildVariableNode("x");
		Node b = nf.buildConstantNode(3.5);
		// The function node is given a name and a function object; atan2 takes the two children as
		// its arguments.
		ASTFunNode fn = nf.buildFunctionNode("atan2", new ArcTangent2(), a, b);
		assertEquals(fn,a.jjtGetParent());
		assertEquals(fn,b.jjtGetParent());
	}

}
