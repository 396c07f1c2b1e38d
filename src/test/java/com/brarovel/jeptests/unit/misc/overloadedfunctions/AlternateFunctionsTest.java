/*
 * Tests AlternateFunctions, which holds several functions and dispatches by argument count.
 * getFunctionForNArgs returns the member whose fixed count matches, or null.
 * checkNumberOfParameters accepts exactly those counts, and evaluation runs the matching member.
 * Nodes are built directly through the NodeFactory or parsed by a standard parser, which keeps the
 * AlternateFunctions itself on the node. Other tests cover lightweight copies and an
 * EvaluationException when no member fits the number of children. MyFun provides a three-argument
 * member.
 */
package com.brarovel.jeptests.unit.misc.overloadedfunctions;

import static org.junit.jupiter.api.Assertions.*;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.ArcTangent;
import com.brarovel.jep.functions.ArcTangent2;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.Node;

import java.util.Stack;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class AlternateFunctionsTest {

	Jep jep;
	OperatorTableI ot;
	NodeFactory nf;
	
	@BeforeEach
	public void setUp() throws Exception {
		jep = new Jep(new StandardConfigurableParser());
		ot = jep.getOperatorTable();
		nf = jep.getNodeFactory();
	}


	@Test
	public void testAlternateFunctions() throws JepException {
		UnaryFunction uf = UnaryFunction.instanceOf(x -> -1.0);
		BinaryFunction bf = BinaryFunction.instanceOf((x, y) -> -2.0);

		MyFun mf = new MyFun();

		AlternateFunctions af = new AlternateFunctions(uf, bf, mf);

		af.init(jep);

		// uf, bf and mf take 1, 2 and 3 arguments, so 0 and 4 have no member and give null.
		assertNull(af.getFunctionForNArgs(0));
		assertEquals(uf, af.getFunctionForNArgs(1));
		assertEquals(bf, af.getFunctionForNArgs(2));
		assertEquals(mf, af.getFunctionForNArgs(3));
		assertNull(af.getFunctionForNArgs(4));

		assertTrue(af.checkNumberOfParameters(1));
		assertTrue(af.checkNumberOfParameters(2));
		assertTrue(af.checkNumberOfParameters(3));
		assertFalse(af.checkNumberOfParameters(4));
		assertFalse(af.checkNumberOfParameters(0));

		
		ASTConstant n1 = nf.buildConstantNode(1.0);
		ASTConstant n2 = nf.buildConstantNode(2.0);
		ASTConstant n3 = nf.buildConstantNode(3.0);

		// Nodes built by hand, bypassing the parser, still dispatch by their child count when
		// evaluated.
		ASTFunNode fun1 = nf.buildFunctionNode("fun", af, n1);
		Object res = jep.evaluate(fun1);
		assertEquals(-1.0, res);

		ASTFunNode fun2 = nf.buildFunctionNode("fun", af,  n1, n2);
		res = jep.evaluate(fun2);
		assertEquals(-2.0, res);

		ASTFunNode fun3 = nf.buildFunctionNode("fun", af,  n1, n2, n3);
		res = jep.evaluate(fun3);
		// MyFun sums its three numbers: 1 + 2 + 3 = 6.0.
		assertEquals(6.0, res);		
	}

	@Test
	public void testAtan() throws JepException {
		ArcTangent a = new ArcTangent();
		ArcTangent2 a2 = new ArcTangent2();
		AlternateFunctions af = new AlternateFunctions(a, a2);
		jep.addFunction("atan", af);
		jep.reinitializeComponents();

		Node n = jep.parse("atan(1)");

		Object res = jep.evaluate(n);

		// atan(1) uses the one-argument ArcTangent, giving pi/4.
		assertEquals(Math.PI / 4.0, ((Double) res).doubleValue(), 1e-9);

		n = jep.parse("atan(1,2)");
		res = jep.evaluate(n);

		assertEquals(Math.atan2(1.0, 2.0), ((Double) res).doubleValue(), 1e-9);

		// Two arguments select ArcTangent2: atan2(sqrt(3)/2, 1/2) is the angle whose cosine is
		// 1/2, which is pi/3.
		n = jep.parse("atan(sqrt(3)/2,1/2)");
		res = jep.evaluate(n);

		assertEquals(Math.PI / 3, ((Double) res).doubleValue(), 1e-9);
	}

	@Test
	public void test_with_jep() throws JepException {
		UnaryFunction uf = UnaryFunction.instanceOf(x -> -1.0);
		BinaryFunction bf = BinaryFunction.instanceOf((x, y) -> -2.0);

		MyFun mf = new MyFun();

		AlternateFunctions af = new AlternateFunctions(uf, bf, mf);
		jep.addFunction("fun", af);
		jep.reinitializeComponents();

		Node fun1 = jep.parse("fun(1)");
		// Unlike the wrapped matcher in AlternateFunctionGrammerMatcherTest, the standard parser
		// keeps af on the node.
		assertSame(af, fun1.getPFMC());
		Object res = jep.evaluate(fun1);
		assertEquals(-1.0, res);

		Node fun2 = jep.parse("fun(1,2)");
		assertSame(af, fun2.getPFMC());
		res = jep.evaluate(fun2);
		assertEquals(-2.0, res);

		Node fun3 = jep.parse("fun(1,2,3)");
		res = jep.evaluate(fun3);
		assertEquals(6.0, res);		
	}

	@Test
	public void testLightweightInstance() throws JepException {
		UnaryFunction uf = UnaryFunction.instanceOf(x -> -1.0);
		BinaryFunction bf = BinaryFunction.instanceOf((x, y) -> -2.0);

		MyFun mf = new MyFun();

		AlternateFunctions af = new AlternateFunctions(uf, bf, mf);
		af.init(jep);

		// uf and bf are expected to be shared with the copy, while mf, whose
		// getLightWeightInstance returns a new MyFun, must be a distinct object.
		AlternateFunctions lwi = (AlternateFunctions) af.getLightWeightInstance();

		assertNotSame(af, lwi);
		assertSame(af.getFunctionForNArgs(1),
				lwi.getFunctionForNArgs(1));
		assertSame(af.getFunctionForNArgs(2),
				lwi.getFunctionForNArgs(2));
		assertNotSame(af.getFunctionForNArgs(3), lwi
				.getFunctionForNArgs(3));

		lwi.init(jep);
		

	}

	@Test
	public void testExceptions() throws JepException {
		ArcTangent a = new ArcTangent();
		ArcTangent2 a2 = new ArcTangent2();
		AlternateFunctions af = new AlternateFunctions(a, a2);

		ASTFunNode fun = new ASTFunNode(4);
		fun.setFunction(af.getName(), af);

		// With no children yet, the node matches no member, so evaluation throws.
		Assertions.assertThrows(EvaluationException.class, () -> {
			jep.evaluate(fun);
		});

		// One child selects ArcTangent, so the same node now evaluates to atan(1) = pi/4.
		fun.jjtAddChild(nf.buildConstantNode(1.0), 0);

		Object res = jep.evaluate(fun);
		assertEquals(Math.PI / 4, ((Double) res).doubleValue(), 1e-9);

		fun.jjtAddChild(nf.buildConstantNode(2.0), 1);

		res = jep.evaluate(fun);
		assertEquals(Math.atan2(1.0, 2.0), ((Double) res).doubleValue(), 1e-9);

		// With a third child no member fits, so evaluation fails again.
		fun.jjtAddChild(nf.buildConstantNode(3.0), 2);

		Assertions.assertThrows(EvaluationException.class, () -> {
			jep.evaluate(fun);
		});

	}

	/**
	 * Three-argument command: arguments are popped last-first, so f(1,2,3) pops 3, 2, 1 and pushes
	 * 6.0. If any argument is not a Number, it pushes their strings joined in pop order, so
	 * "a","b","c" gives "cba".
	 */
	static class MyFun extends PostfixMathCommand implements JepComponent {
		private static final long serialVersionUID = 1L;

		public MyFun() {
			super(3);
		}

		@Override
		public void run(Stack<Object> inStack) throws EvaluationException {
			// Checked before popping, so a short stack raises EvaluationException instead of an
			// empty-stack error.
			if (inStack.size() < 3)
				throw new EvaluationException("Not enough arguments"); 
			Object param = inStack.pop();
			Object param2 = inStack.pop();
			Object param3 = inStack.pop();
			if (param instanceof Number && param2 instanceof Number
					&& param3 instanceof Number) {
				double val1 = ((Number) param).doubleValue();
				double val2 = ((Number) param2).doubleValue();
				double val3 = ((Number) param3).doubleValue();
				inStack.push(val1 + val2 + val3);
			} else {
				inStack.push(param.toString() + param2.toString() + param3.toString());
			}
		}

		@Override
		public void init(Jep jep) {
		}

		@Override
		public JepComponent getLightWeightInstance() {
			// Each lightweight instance is a new object, which testLightweightInstance relies on.
			return new MyFun();
		}
	}

}
