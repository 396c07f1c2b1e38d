/*
 * Tests overloaded operators in a Jep built on the configurable parser. The first test swaps the
 * unary minus, add and subtract commands for overloaded ones, each holding a MyVal implementation,
 * a standard fallback and a predicate that picks between them. The second test overloads the list
 * operator so that a list whose first child is a ".." node is evaluated as a sequence. It then
 * checks that OverloadResolver fixes each node's operator to the chosen branch. In both tests the
 * operator table is changed before reinitializeComponents is called, and parsing comes only after
 * that.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import com.brarovel.jep.Jep;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.Subtract;
import com.brarovel.jep.functions.UMinus;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedBinaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedNaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedOperator;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedUnaryFunction;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.walkers.LightWeightImportationVisitor;

import java.util.stream.Stream;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SystemTests {

	Jep jep;
	OperatorTable2 ot;
	NodeFactory nf;
	
	@BeforeEach
	void setUp() throws Exception {
		// Each test mutates the operator table, so a fresh Jep is built every time; the cast
		// relies on the table this parser supplies being an OperatorTable2.
		jep=new Jep(new StandardConfigurableParser());
		ot = (OperatorTable2)jep.getOperatorTable();
		nf = jep.getNodeFactory();
	}

	@Test
	void test_package_info_examples() throws Exception {
		// The predicate is checked per call: a MyVal operand is negated through neg(), anything
		// else goes to UMinus.
		OverloadedUnaryFunction uminus = new OverloadedUnaryFunction(
				UnaryFunction.instanceOf(CommonClasses.MyVal.class, x->x.neg()),
				new UMinus(),
				x->x instanceof CommonClasses.MyVal
				);
		// Both operands must be MyVal; a mixed pair such as MyVal and Double falls through to
		// Subtract.
		OverloadedBinaryFunction sub = new OverloadedBinaryFunction(
				BinaryFunction.instanceOf(CommonClasses.MyVal.class, (x,y)->x.sub(y)),
				new Subtract(), 
				(x,y)->(x instanceof CommonClasses.MyVal) && (y instanceof CommonClasses.MyVal)
				);
		// Every argument must be MyVal for the add() branch, however many operands the node has.
		OverloadedNaryFunction add = new OverloadedNaryFunction(
				NaryBinaryFunction.instanceOf(CommonClasses.MyVal.class, (x,y)->x.add(y)),
				new Add(),
				args->Stream.of(args).allMatch(arg->arg instanceof CommonClasses.MyVal)
				);
		jep.getOperatorTable().getUMinus().setPFMC(uminus);
		jep.getOperatorTable().getAdd().setPFMC(add);
		jep.getOperatorTable().getSubtract().setPFMC(sub);
		// Swapped commands and table edits must be followed by this call before parsing, so that
		// the parser and evaluator see them.
		jep.reinitializeComponents();
		// These trees are parsed once and reused with Double values later, which shows that the
		// branch is chosen at evaluation and not at parse time.
		Node addnode = jep.parse("x+y");
		Node subnode = jep.parse("x-y");
		Node negnode = jep.parse("-x");
		jep.setVariableValue("x", new CommonClasses.MyVal(3.0));
		jep.setVariableValue("y", new CommonClasses.MyVal(4.0));
		Object res = jep.evaluate(addnode);
		Assertions.assertEquals(new CommonClasses.MyVal(7.0), res);
		Object res2 = jep.evaluate(subnode);
		Assertions.assertEquals(new CommonClasses.MyVal(-1.0), res2);
		Object res3 = jep.evaluate(negnode);
		Assertions.assertEquals(new CommonClasses.MyVal(-3.0), res3);
		jep.setVariableValue("x", 3.0);
		jep.setVariableValue("y", 4.0);
		Object res4 = jep.evaluate(addnode);
		Object res5 = jep.evaluate(subnode);
		Object res6 = jep.evaluate(negnode);
		Assertions.assertEquals(Double.valueOf(7.0), res4);
		Assertions.assertEquals(Double.valueOf(-1.0),res5);
		Assertions.assertEquals(Double.valueOf(-3.0),res6);
		Node node = jep.parse("-x+y-z");
		jep.setVariableValue("x", 3.0);
		jep.setVariableValue("y", 4.0);
		jep.setVariableValue("z", 5.0);
		Object res7 = jep.evaluate(node);
		// With x=3, y=4, z=5 the tree computes -3+4-5 = -4 through all three overloaded commands.
		Assertions.assertEquals(Double.valueOf(-4.0), res7);
		jep.setVariableValue("x", new CommonClasses.MyVal(3.0));
		jep.setVariableValue("y", new CommonClasses.MyVal(4.0));
		jep.setVariableValue("z", new CommonClasses.MyVal(5.0));
		Object res8 = jep.evaluate(node);
		Assertions.assertEquals(new CommonClasses.MyVal(-4.0), res8);
	}

	@Test
	void test_LightWeightImportationVisitor() throws Exception {
		Operator dotdotOp = new Operator("..", new CommonClasses.DotDotFun(), Operator.BINARY);
		Operator listOp = ot.getList();
		PostfixMathCommandI listPfmc = listOp.getPFMC();
		// The first branch, SequenceFun, applies only when the list node's first child was built
		// with dotdotOp; otherwise the original list command is used.
		OverloadedOperator overOp = new OverloadedOperator(
				listOp, 
				new CommonClasses.SequenceFun(), 
				listPfmc, 
				n->n.jjtGetChild(0).getOperator()== dotdotOp);
		ot.addOperator(OperatorTable2.SpecialOperators.LIST, overOp, listOp);
		ot.appendOperator(dotdotOp, ot.getAssign());
		OverloadResolver or = new OverloadResolver();
		LightWeightImportationVisitor lwiv = new LightWeightImportationVisitor(jep);
		jep.reinitializeComponents();

		Node node = jep.parse("[1..3]");
		Assertions.assertSame(overOp, node.getOperator());
		Object res = jep.evaluate(node);
		Assertions.assertEquals("[1.0, 2.0, 3.0]",res.toString());
		// The predicate holds for [1..3], so the resolver replaces overOp with getOp1, and
		// evaluation still gives the same list.
		or.visit(node);
		Assertions.assertSame(overOp.getOp1(), node.getOperator());
		res = jep.evaluate(node);
		Assertions.assertEquals("[1.0, 2.0, 3.0]",res.toString());
		
		// The copy keeps the operator already resolved on the source node.
		Node copy = lwiv.visit(node);
		Assertions.assertSame(overOp.getOp1(), copy.getOperator());
		
		Node node2 = jep.parse("[1,3]");
		Assertions.assertSame(overOp, node2.getOperator());
		Object res1 = jep.evaluate(node2);
		Assertions.assertEquals("[1.0, 3.0]",res1.toString());
		// For [1,3] the first child is a plain number, so the predicate fails and the node
		// resolves to getOp2.
		or.visit(node2);
		Assertions.assertSame(overOp.getOp2(), node2.getOperator());
		res1 = jep.evaluate(node2);
		Assertions.assertEquals("[1.0, 3.0]",res1.toString());		
	}


}
