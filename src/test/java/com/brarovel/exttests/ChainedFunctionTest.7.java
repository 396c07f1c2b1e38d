package com.brarovel.exttests;
import com.brarovel.extensions.chained.ChainableUnaryFunction;
import com.brarovel.extensions.chained.ChainedBinaryFunction;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedOperator;
import com.brarovel.jep.parser.Node;
import java.util.List;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class ChainedFunctionTest {

	/**
	 * False when the environment variable DO_NOT_PRINT_TESTS is set
	 * (to anything), which disables the printing.
	 */
	public final static boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	// The Jep object we will use for testing
	Jep jep;

	@Nested
	public class ChainableSetup {

		private Operator overloadedOp;

		@Test
public void testSendTo() throws JepException {
	// tsum folds Add over a sequence starting from 0. reinitializeComponents is needed so the
	// parser sees the new function. For example, [1..10] sums to 55.
	jep.addFunction("tsum", new ChainableUnaryFunction(new TerminalNaryBinaryFunction(new Add(),0d)));
	jep.reinitializeComponents();
	jep.addVariable("x");
	Node n = jep.parse("[1..10] . tsum() -> x");
	Object o = jep.evaluate(n);
	Assertions.assertEquals(55d, jep.getVariableValue("x"));
	// The assignment "-> x" both stores the value and returns it, so the variable and the result
	// must match.
	Assertions.assertEquals(55d, o);
	
	n = jep.parse("[1..10] -> v");
	o = jep.evaluate(n);
	Assertions.assertTrue(o instanceof List);
	@SuppressWarnings("unchecked") List<Double> l = (List<Double>)o;
	Assertions.assertEquals(10, l.size());
	Assertions.assertEquals(1d, l.get(0));
	Assertions.assertEquals(10d, l.get(9));
	
	// Index 1 writes the first element (get(0) becomes 5), so indexing is one-based. The list
	// keeps its 10 elements.
	n = jep.parse("5 -> v[1]");
	o = jep.evaluate(n);
	Assertions.assertEquals(5d, o);
	l = (List<Double>)jep.getVariableValue("v");
	Assertions.assertEquals(10, l.size());
	Assertions.assertEquals(5d, l.get(0));
	Assertions.assertEquals(10d, l.get(9));
}

		@Test
public void testDot() throws JepException {
	// Between two vectors "." is the dot product: 1*4 + 2*5 + 3*6 = 32. Before a function call it
	// chains the left value into that call.
	Node n = jep.parse("[1,2,3] . [4,5,6]");
	Object o = jep.evaluate(n);
	Assertions.assertEquals(32d, o);
	n = jep.parse("[1,2,3] . map(x=>x^2)");
	Assertions.assertEquals("[1.0, 4.0, 9.0]", jep.evaluate(n).toString());

	n = jep.parse("v=[1,2,3]");
	o = jep.evaluate(n);
	n = jep.parse("v . [4,5,6]");
	o = jep.evaluate(n);
	Assertions.assertEquals(32d, o);
	
	n = jep.parse("v=[1,2,3]");
	 o = jep.evaluate(n);
	n = jep.parse("v . map(x=>x^2)");
	Assertions.assertEquals("[1.0, 4.0, 9.0]", jep.evaluate(n).toString());

	n = jep.parse("[1..3] . [4..6]");
	o = jep.evaluate(n);
	Assertions.assertEquals(32d, o);
	n = jep.parse("[1..3] . map(x=>x^2)");
	Assertions.assertEquals("[1.0, 4.0, 9.0]", jep.evaluate(n).toString());
	
}

		@Tag("slow_tests")
		@Test
public void testSphereVolume() throws JepException {
	// Monte Carlo estimate of the unit sphere's volume. v.v is the squared length of each random
	// point, so the count is the points with length under 1. That fraction times 8 should be near
	// 4π/3 ≈ 4.18879, within 0.02.
	Node n = jep.parse("[1..1000000] . map(x=>[rand(),rand(),rand()]) . filter(v=>v.v < 1) .count() / 1000000 * 8");
	Object o;
	long t1 = System.currentTimeMillis();
	o = jep.evaluate(n);
	long t2 = System.currentTimeMillis();
	Assertions.assertEquals(4.1887902047863905, (Double)o,0.02);
	System.out.println("Time: "+(t2-t1)+" ms");
	// Evaluates the same tree again after overloads are resolved, so the two printed times compare
	// unresolved and resolved dispatch.
	OverloadResolver res = new OverloadResolver();
	res.visit(n);
	t1 = System.currentTimeMillis();
	o = jep.evaluate(n);
	t2 = System.currentTimeMillis();
	Assertions.assertEquals(4.1887902047863905, (Double)o,0.02);
	System.out.println("Time after resolve: "+(t2-t1)+" ms");
}
		@Test
public void testResolveOverloadedOperator() throws JepException {
	OverloadedOperator overloadedOp = (OverloadedOperator)jep.getOperatorTable2().getOperator(ChainedOperatorTable.ChainedOperators.OVERLOADED_CHAINED);
	PostfixMathCommandI overloadedOpPFMC = overloadedOp.getPFMC();
	Operator chainingOp = overloadedOp.getOp1();
	PostfixMathCommandI chainingOpPFMC = chainingOp.getPFMC();
	Operator dotOp = overloadedOp.getOp2();
	PostfixMathCommandI dotOpPFMC =  dotOp.getPFMC();
	Node n;
	
	jep.reinitializeComponents();
	OverloadResolver res = new OverloadResolver();
	
	System.out.println("Part 1");
	n = jep.parse("[1,2,3] . map(x=>x^2)");
	// Before resolving, the root holds the overloaded operator, which picks dot or chaining at
	// evaluation time.
	Assertions.assertSame(overloadedOpPFMC, n.getPFMC(), "chained unresolved");
	Assertions.assertEquals("[1.0, 4.0, 9.0]", jep.evaluate(n).toString());
	res.visit(n);
	Assertions.assertSame(chainingOpPFMC, n.getPFMC(), "chained resolved");
	Assertions.assertEquals("[1.0, 4.0, 9.0]", jep.evaluate(n).toString());

	System.out.println("Part 2");
	n = jep.parse("[1,2,3] . [4,5,6]");
	Assertions.assertSame(overloadedOpPFMC, n.getPFMC(), "dot unresolved");
	Assertions.assertSame(overloadedOp, n.getOperator(), "dot unresolved");
	Assertions.assertEquals("32.0", jep.evaluate(n).toString());
	res.visit(n);
	Assertions.assertSame(dotOp, n.getOperator(), "dot resolved");
	Assertions.assertSame(dotOpPFMC, n.getPFMC(), "dot resolved");
	Assertions.assertEquals("32.0", jep.evaluate(n).toString());

	System.out.println("Part 3");
	BinaryFunction f2 = BinaryFunction.instanceOf(Double.class, (x,y)->x+y);
	// The chained form is picked when the call node has exactly one child, as in "7 . add(5)". The
	// plain form is picked for add(5,7).
	OverloadedFunctionByStructure o = new OverloadedFunctionByStructure(new ChainedBinaryFunction(f2), f2, n1->n1.jjtGetNumChildren()==1);
	jep.addFunction("add", o);
	jep.reinitializeComponents();

	n = jep.parse("7 . add(5)");
	Assertions.assertSame(overloadedOpPFMC, n.getPFMC(), "A");
	Assertions.assertSame(overloadedOp, n.getOperator(), "B");
	Assertions.assertSame(o, n.jjtGetChild(1).getPFMC(), "C");
	Node addNode = n;
	// Unresolved, the add child still holds the overloaded function, and this evaluation must
	// throw.
	Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(addNode));
	// Resolving swaps the root to the chaining operator and the child to the one-argument chained
	// form, after which 7 + 5 = 12.
	res.visit(n);
	Assertions.assertSame(chainingOp, n.getOperator(), "D");
	Assertions.assertSame(chainingOpPFMC, n.getPFMC(), "E");
	Assertions.assertSame(o.getFunction1(), n.jjtGetChild(1).getPFMC(), "F");
	Assertions.assertEquals("12.0", jep.evaluate(n).toString());

	System.out.println("Part 4");
	n = jep.parse("add(5,7)");
	Assertions.assertSame(o, n.getPFMC(), "G");
	Assertions.assertEquals("12.0", jep.evaluate(n).toString());
	res.visit(n);
	Assertions.assertSame(o.getFunction2(), n.getPFMC(), "H");
	Assertions.assertEquals("12.0", jep.evaluate(n).toString());

	System.out.println("Part 5");
	// f3 and f4 give the same 3 only if the chained form passes the piped 8 as y and the written 5
	// as x. This case checks argument order as well as dispatch.
	BinaryFunction f3 = BinaryFunction.instanceOf(Double.class, (x,y)-> y-x);
	BinaryFunction f4 = BinaryFunction.instanceOf(Double.class, (x,y)-> x-y);
	AlternateFunctions af = new AlternateFunctions(new ChainedBinaryFunction(f3), f4);
	jep.addFunction("sub", af);
	jep.reinitializeComponents();
	n = jep.parse("8 . sub(5)");
	Assertions.assertSame(overloadedOpPFMC, n.getPFMC(), "I");
	Assertions.assertSame(overloadedOp, n.getOperator(), "J");
	Assertions.assertSame(af, n.jjtGetChild(1).getPFMC(), "K");
	Node subNode = n;
	Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(subNode));
	res.visit(n);
	Assertions.assertSame(chainingOpPFMC, n.getPFMC(), "L");
	Assertions.assertSame(chainingOp, n.getOperator(), "M");
	// getFunctionForNArgs(1) is the chained variant, since "sub(5)" has one written argument.
	Assertions.assertSame(af.getFunctionForNArgs(1), n.jjtGetChild(1).getPFMC(), "N");
	Assertions.assertEquals("3.0", jep.evaluate(n).toString());

	System.out.println("Part 6");
	n = jep.parse("sub(8,5)");
	Assertions.assertSame(af, n.getPFMC(), "O");
	Assertions.assertEquals("3.0", jep.evaluate(n).toString());
	res.visit(n);
	Assertions.assertSame(af.getFunctionForNArgs(2), n.getPFMC(), "P");
	Assertions.assertEquals("3.0", jep.evaluate(n).toString());

	System.out.println("Part 7");
}
		@Test
public void testResolveOverloadedFunctions() throws JepException {
	// Same checks as testResolveOverloadedOperator, but the operators come from the
	// ChainedOperatorTable getters instead of a lookup by key.
	ChainedOperatorTable optable = (ChainedOperatorTable)jep.getOperatorTable();
	Operator overloadedChainingOp = optable.getOverloadedChainingOp();
	PostfixMathCommandI overloadedOpPFMC = overloadedChainingOp.getPFMC();
	Operator chainingOp = optable.getChainingOp();
	PostfixMathCommandI chainingOpPFMC = chainingOp.getPFMC();
	Operator dotOp = optable.getDot();
	PostfixMathCommandI dotOpPFMC =  dotOp.getPFMC();
	
	Node n;
	
	OverloadResolver res = new OverloadResolver();
	
	
	System.out.println(optable.toString());
	
	n = jep.parse("[1,2,3] . map(x=>x^2)");
	Assertions.assertSame(overloadedOpPFMC, n.getPFMC());
	Assertions.assertSame(overloadedOp, n.getOperator());
	Assertions.assertEquals("[1.0, 4.0, 9.0]", jep.evaluate(n).toString());
	res.visit(n);
	Assertions.assertSame(chainingOpPFMC, n.getPFMC());
	Assertions.assertSame(chainingOp, n.getOperator());
	Assertions.assertEquals("[1.0, 4.0, 9.0]", jep.evaluate(n).toString());

	n = jep.parse("[1,2,3] . [4,5,6]");
	Assertions.assertSame(overloadedOpPFMC, n.getPFMC());
	Assertions.assertSame(overloadedChainingOp, n.getOperator());
	Assertions.assertEquals("32.0", jep.evaluate(n).toString());
	res.visit(n);
	Assertions.assertSame(dotOp, n.getOperator());
	Assertions.assertSame(dotOpPFMC, n.getPFMC());
	Assertions.assertEquals("32.0", jep.evaluate(n).toString());

	BinaryFunction f2 = BinaryFunction.instanceOf(Double.class, (x,y)->x+y);
	OverloadedFunctionByStructure o = new OverloadedFunctionByStructure(new ChainedBinaryFunction(f2), f2, n1->n1.jjtGetNumChildren()==1);
	jep.addFunction("add", o);
	jep.reinitializeComponents();

	n = jep.parse("7 . add(5)");
	Assertions.assertSame(overloadedOpPFMC, n.getPFMC());
	Assertions.assertSame(overloadedChainingOp, n.getOperator());
	Assertions.assertSame(o, n.jjtGetChild(1).getPFMC());
	Node addNode = n;
	Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(addNode));
	res.visit(n);
	Assertions.assertSame(chainingOp, n.getOperator());
	Assertions.assertSame(chainingOpPFMC, n.getPFMC());
	Assertions.assertSame(o.getFunction1(), n.jjtGetChild(1).getPFMC());
	Assertions.assertEquals("12.0", jep.evaluate(n).toString());
	
	n = jep.parse("add(5,7)");
	Assertions.assertSame(o, n.getPFMC());
	Assertions.assertEquals("12.0", jep.evaluate(n).toString());
	res.visit(n);
	Assertions.assertSame(o.getFunction2(), n.getPFMC());
	Assertions.assertEquals("12.0", jep.evaluate(n).toString());

	BinaryFunction f3 = BinaryFunction.instanceOf(Double.class, (x,y)-> y-x);
	BinaryFunction f4 = BinaryFunction.instanceOf(Double.class, (x,y)-> x-y);
	AlternateFunctions af = new AlternateFunctions(new ChainedBinaryFunction(f3), f4);
	jep.addFunction("sub", af);
	jep.reinitializeComponents();
	n = jep.parse("8 . sub(5)");
	Assertions.assertSame(overloadedOpPFMC, n.getPFMC());
	Assertions.assertSame(overloadedChainingOp, n.getOperator());
	Assertions.assertSame(af, n.jjtGetChild(1).getPFMC());
	Node subNode = n;
	Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(subNode));
	res.visit(n);
	Assertions.assertSame(chainingOpPFMC, n.getPFMC());
	Assertions.assertSame(chainingOp, n.getOperator());
	Assertions.assertSame(af.getFunctionForNArgs(1), n.jjtGetChild(1).getPFMC());
	Assertions.assertEquals("3.0", jep.evaluate(n).toString());

	n = jep.parse("sub(8,5)");
	Assertions.assertSame(af, n.getPFMC());
	Assertions.assertEquals("3.0", jep.evaluate(n).toString());
	res.visit(n);
	Assertions.assertSame(af.getFunctionForNArgs(2), n.getPFMC());
	Assertions.assertEquals("3.0", jep.evaluate(n).toString());
}
		/**
		 * Each line is parsed and evaluated in order, so later lines can use the functions defined
		 * by earlier ones. E sums 1/n! for n = 0..18. The first omitted term, 1/19!, is far below
		 * the 1e-9 tolerance.
		 */
		@Test public void testCalcE() throws JepException {
			String s = 
"Sum = seq => seq . fold([x,y]=>x+y);\n"
+ "Prod = seq => seq . fold([x,y]=>x*y);\n" 
+ "Fact = n => n==0 ? 1 : [1..n] . apply(Prod);\n" 
+ "E = [0..18] .  map(x=>1/(x . apply(Fact))) . apply(Sum);\n";

			String[] ss = s.split("\n");
			Object r=null;
			for (String eq : ss) {
				Node n = jep.parse(eq);
				r = jep.evaluate(n);
			}
			Assertions.assertEquals(Math.E, (double)r,1e-9);
		}

		/**
		 * Unchained form of testCalcE. The function comes first and the sequence last, matching
		 * how the chained form passes its left value.
		 */
		@Test public void testCalcE2() throws JepException {
			String s = 
					"Sum = seq => fold([x,y]=>x+y,seq);\n"
					+ "Prod = seq => fold([x,y]=>x*y,seq);\n" 
					+ "Fact = n => n==0 ? 1 : apply(Prod,[1..n]);\n" 
					+ "E = apply(Sum, map(x=>1/apply(Fact,x),[0..18]));\n";

			String[] ss = s.split("\n");
			Object r=null;
			for (String eq : ss) {
				Node n = jep.parse(eq);
				r = jep.evaluate(n);
			}
			Assertions.assertEquals(Math.E, (double)r,1e-9);
		}
		
		@Test public void testAppendChained() throws Exception {
			Node n;
			
			n = jep.parse("[1,2,3,4,5] . append([7,8,9])");
			Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]", jep.evaluate(n).toString());		
		}
		
		@Test public void testAppend() throws Exception {
			Node n;
			
			n = jep.parse("append([1,2,3,4,5],[7,8,9])");
			Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]", jep.evaluate(n).toString());		
		}
		@Test public void testMerge() throws JepException {
			// The pairs are raised element by element: 2^1, 3^2, 3^3, 3^4, 2^5 = 32.
			jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..5])");
			Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0, 32.0]",jep.evaluate().toString());
		}
		@Test public void testMergeShortL() throws JepException {
			// The result has the length of the shorter list, whichever side is shorter.
			jep.parse("[2,3,3,3] . merge([x,y]=>x^y, [1..5])");
			Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0]",jep.evaluate().toString());
		}
		@Test public void testMergeShortR() throws JepException {
			jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..4])");
			Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0]",jep.evaluate().toString());
		}
		@Test public void testMergeUnchained() throws JepException {
			jep.parse("merge([x,y]=>x^y,[2,3,3,3,2],[1..5])");
			Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0, 32.0]",jep.evaluate().toString());
		}
		
		@Test
		public void test_flatten() throws Exception {
			String s;
			Node n;
			Object res;

			// The nested map gives three lists of three, and flatten joins them in order: row x=1
			// gives 7, 8, 9, and so on.
			s = "[1..3] . map(x=>[7..9] . map(y=>x*y)) . flatten()";
			n = jep.parse(s);

			if(PRINT_RESULTS) {
				jep.println(n);
			}
			res = jep.evaluate(n);
			if(PRINT_RESULTS) {
				System.out.println("\t"+res);
			}
			Assertions.assertEquals("[7.0, 8.0, 9.0, 14.0, 16.0, 18.0, 21.0, 24.0, 27.0]",res.toString());
			
			s = "flatten(map(x=>map(y=> x*y,[7..9]),[1..3]))";
			n = jep.parse(s);
			if(PRINT_RESULTS) {
				jep.println(n);
			}
			res = jep.evaluate(n);
			if(PRINT_RESULTS) {
				System.out.println("\t"+res);
			}
			Assertions.assertEquals("[7.0, 8.0, 9.0, 14.0, 16.0, 18.0, 21.0, 24.0, 27.0]",res.toString());
		}
	} // end of ChainableSetup
}
