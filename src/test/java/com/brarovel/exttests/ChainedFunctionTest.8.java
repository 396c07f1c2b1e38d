package com.brarovel.exttests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.brarovel.extensions.chained.ChainableBinaryFunction;
import com.brarovel.extensions.chained.ChainableFunctionSet;
import com.brarovel.extensions.chained.ChainableGeneralFunction;
import com.brarovel.extensions.chained.ChainableUnaryFunction;
import com.brarovel.extensions.chained.ChainedBinaryFunction;
import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.chained.ChainedNaryFunction;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.chained.ChainedUnaryFunction;
import com.brarovel.extensions.chained.ChainingOpPfmc;
import com.brarovel.extensions.lambda.ExternalMap;
import com.brarovel.extensions.lambda.Filter;
import com.brarovel.extensions.lambda.Fold;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.LambdaRange;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.lambda.Reduce;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.configurableparser.matchers.ArrayAccessGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.ListGrammarMatcher;
import com.brarovel.jep.configurableparser.matchers.ListOrRangeGrammarMatcher;
import com.brarovel.jep.configurableparser.tokens.SymbolToken;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedOperator;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.io.IOException;
import java.util.List;
import java.util.Map.Entry;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class ChainedFunctionTest {

	/**
	 * Printing is on unless the DO_NOT_PRINT_TESTS environment variable is set; any value, even
	 * empty, turns it off.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	Jep jep;
	protected ListProcessor lp;

	@Nested
	public class ChainableSetup {
		private Operator lambdaOp;
		private TernaryOperator ternOp;
		private  Operator sendTo;
		private Operator overloadedOp;

		@Test
		public void test_distinct_unchained() throws Exception {
			Node node = jep.parse("nsort(distinct([1,2,3,2,1]))");
			assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(node).toString());
			// The lambda maps both +0.0 and -0.0 to 0, so distinct sees a single zero and the
			// result holds only one 0.0.
			node = jep.parse("nsort(distinct(map(x=> x==0 ? 0 : x, [+0.0, 1,2,3,2,1, -0.0])))");
			assertEquals("[0.0, 1.0, 2.0, 3.0]", jep.evaluate(node).toString());

			jep.addVariable("inf", Double.POSITIVE_INFINITY);
			jep.addVariable("ninf", Double.NEGATIVE_INFINITY);
			jep.addVariable("nan", Double.NaN);
			
			// The expected result keeps one NaN, even though NaN never equals itself, and nsort
			// places it after Infinity.
			node = jep.parse("nsort(distinct(map(x=> x==0 ? 0 : x, [inf, ninf, nan ,inf, ninf, nan])))");
			assertEquals("[-Infinity, Infinity, NaN]", jep.evaluate(node).toString());
		}

		@Test
		public void test_distinct() throws Exception {
			// There is no nsort here, so the expected order is the order of first occurrence: 1,
			// 2, 3.
			Node node = jep.parse("[1,2,3,2,1] . distinct()");
			assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(node).toString());
			node = jep.parse("[+0.0, 1,2,3,2,1, -0.0] . map(x=> x==0 ? 0 : x) . distinct() . nsort()");
			assertEquals("[0.0, 1.0, 2.0, 3.0]", jep.evaluate(node).toString());

			jep.addVariable("inf", Double.POSITIVE_INFINITY);
			jep.addVariable("ninf", Double.NEGATIVE_INFINITY);
			jep.addVariable("nan", Double.NaN);
			
			node = jep.parse("[inf, ninf, nan ,inf, ninf, nan] . map(x=> x==0 ? 0 : x) . distinct() . nsort()");
			assertEquals("[-Infinity, Infinity, NaN]", jep.evaluate(node).toString());
		}

		

		@Test
		public void testApplySumChained() throws JepException {
			// Sum is stored as a lambda variable. [1..5] folds to 1+2+3+4+5 = 15.
			Node node = jep.parse(	"Sum = arr => arr . fold([x,y]=>x+y)" );
			jep.evaluate(node);		
			node = jep.parse(	"[1..5] . apply(Sum)" );
			Object o1 = jep.evaluate(node);		
			assertEquals(Double.valueOf(15.0),o1,"apply sum");
		}

		@Test
		public void testApplySum() throws JepException {
			Node node = jep.parse(	"Sum = arr => arr . fold([x,y]=>x+y)" );
			jep.evaluate(node);		
			node = jep.parse(	"apply(Sum,[1..5])" );
			Object o1 = jep.evaluate(node);		
			assertEquals(Double.valueOf(15.0),o1, "apply sum");
		}

		@Test
		public void test_firstOr() throws Exception {
			Node node = jep.parse("firstOr([3,2,9,6,8],0)");
			assertEquals("3.0", jep.evaluate(node).toString());
		}

		@Test
		public void test_firstOrNone() throws Exception {
			// An empty list yields the fallback argument, 0.
			Node node = jep.parse("firstOr([],0)");
			assertEquals("0.0", jep.evaluate(node).toString());
		}

		
		@Test
		public void testOperatorPrecedence() throws JepException {
			// The dot binds tighter than +, so map squares only the right list: [1,2] + [1,4] =
			// [2,6].
			Node n = jep.parse("[1,2] + [1,2] . map(x=>x^2)");
			assertEquals(jep.getOperatorTable().getAdd(), n.getOperator());
			assertEquals(overloadedOp, n.jjtGetChild(1).getOperator());
			
			assertEquals("[2.0, 6.0]", jep.evaluate(n).toString());
			
			// The ternary binds tighter than the range, so each bound is a whole ternary.
			n = jep.parse("[x ? 1 : 2 .. y ? 3 : 4]");
			assertEquals(jep.getOperatorTable().getRange(), n.getOperator());
			assertEquals(ternOp,n.jjtGetChild(0).getOperator());
			assertEquals(ternOp,n.jjtGetChild(1).getOperator());
		
			// The ternary binds tighter than ->, so -> is the root.
			n = jep.parse("x ? 1 : 2 -> y");
			assertEquals(sendTo, n.getOperator());
			assertEquals(ternOp,n.jjtGetChild(0).getOperator());			
			
			// The lambda body extends to the right and takes in the -> expression.
			n = jep.parse("x => x -> y");	
			assertEquals(lambdaOp, n.getOperator());
			assertEquals(sendTo,n.jjtGetChild(1).getOperator());
			
			// Assignment binds looser than =>, so the whole lambda is assigned to Sq.
			n = jep.parse("Sq = x => x");	
			assertEquals(jep.getOperatorTable().getAssign(), n.getOperator());
			assertEquals(lambdaOp,n.jjtGetChild(1).getOperator());
			
		}		

		@Tag("function_descriptions")
		@Test
		public void testAllFunctionsHaveDescriptions() throws IOException {
			boolean found = false;
			if(PRINT_RESULTS)
				System.out.println(jep.getFunctionTable().getClass().getName());
			for(Entry<String,PostfixMathCommandI> x: jep.getFunctionTable().entrySet()) {
				String d = x.getValue().getDescription();
				// A description that still contains the package name is counted as not set, and
				// every such entry is reported before the test fails.
				if(d.contains("com.brarovel")) {
					System.out.println(x.getKey()+ "\t"+d);
					found = true;
				}
				else {
					if(PRINT_RESULTS)
						System.out.println(x.getKey()+"\t"+d);
				}
			}
			if(found)
				fail("Some functions have no description");
		}

		@Tag("operator_descriptions")
		@Test
		public void testAllOperatorHaveDescriptions() throws IOException {
			boolean found = false;
			// Sorting by precedence only orders the printed listing; the check itself is
			// unaffected.
			for(Operator op: jep.getOperatorTable().getOperators().stream()
					.sorted((a,b)-> Integer.compare(a.getPrecedence(), b.getPrecedence()))
					.toList()) {
				// An operator without a PFMC is reported as "null". That text does not contain the
				// package name, so it passes.
				String d = op.getPFMC()==null?"null":op.getPFMC().getDescription();
				if(d.contains("com.brarovel")) {
					System.out.println(op.getSymbol()+ "\t"+d);
					found = true;
				} else {
					if(PRINT_RESULTS)
						System.out.println(op.getSymbol()+"\t"+d);
				}
			}
			if(found)
				fail("Some operators have no description");
		}
		
		@Test
		public void testAllFunctionsHaveValidInheritance() throws IOException {
			for(Entry<String,PostfixMathCommandI> x: jep.getFunctionTable().entrySet()) {
				PostfixMathCommandI pfmc = x.getValue();
				check_pfmcHasValidInherits(pfmc);
			}
		}

		@Test
		public void testAllOperatorsHaveValidInheritance() throws IOException {
			for(Operator op: jep.getOperatorTable().getOperators()) {
				PostfixMathCommandI pfmc = op.getPFMC();
				// getPFMC() may be null. instanceof is false for null, so such operators pass the
				// check.
				check_pfmcHasValidInherits(pfmc);
			}
		}

		
		/**
		 * A PFMC with any of the fixed-arity bases (unary, binary, nary-binary, nary, nullary)
		 * must not also be a callback or a chained function.
		 */
		public void check_pfmcHasValidInherits(PostfixMathCommandI pfmc) {
			boolean b1 = pfmc instanceof UnaryFunction;
			boolean b2 = pfmc instanceof BinaryFunction;
			boolean b3 = pfmc instanceof NaryBinaryFunction;
			boolean b4 = pfmc instanceof NaryFunction;
			boolean b5 = pfmc instanceof NullaryFunction;
			
			boolean functionCount = (b1||b2||b3||b4||b5);
					
			boolean b6 = pfmc instanceof CallbackEvaluationI;
			boolean b7 = pfmc instanceof ChainedFunctionI;
					
			assertFalse(functionCount && b6,"Function cannot be both a Callback and a Unary/Binary/Nary/Nullary function");
			assertFalse(functionCount && b7,"Function cannot be both a Chained and a Unary/Binary/Nary/Nullary function");
		}
	
	}

	@Nested
	public class ExplicitChainedSetup {
		@BeforeEach
		public void setUp() throws Exception {
			StandardOperatorTable2 sot = new StandardOperatorTable2();
			RangeOperator range = new RangeOperator("..", "[", "]", new LambdaRange(), 16386);
			
			sot.addOperator(OperatorTable2.SpecialOperators.RANGE, range, sot.getList());
			sot.insertOperator(new Operator("=>", new LambdaFunGenerator(), 2),sot.getAssign());

			
			// In this setup the dot always chains, whatever function is on its right.
			sot.getDot().setPFMC(new ChainingOpPfmc());
			
			StandardConfigurableParser scp = new StandardConfigurableParser();
			scp.getSymbolTokenMatcher().add(new SymbolToken(".."));
			var gramList = scp.getGrammarMatchers();
			// The plain list and array-access matchers are removed so the combined list-or-range
			// matcher can parse both [1,2] and [1..5]. Array access is then added back.
			gramList.removeIf(m -> m instanceof ListGrammarMatcher);
			gramList.removeIf(m -> m instanceof ArrayAccessGrammarMatcher);
			scp.addGrammarMatcher(new ListOrRangeGrammarMatcher(
					scp.getSymbolToken("["), 
					scp.getSymbolToken("]"), 
					scp.getSymbolToken(","), 
					scp.getSymbolToken("..")));
			scp.addArrayAccessMatcher("[", "]");
			
			jep = new Jep(scp, sot,new StandardListProcessor());

			jep.getFunctionTable().addFunction("map", new ChainedBinaryFunction(new LambdaMap())); 		
			jep.getFunctionTable().addFunction("filter", new ChainedBinaryFunction(new Filter()));	
			jep.getFunctionTable().addFunction("fold", new ChainedBinaryFunction(new Fold()));	
			jep.getFunctionTable().addFunction("reduce", new ChainedNaryFunction(new Reduce()));

			jep.getFunctionTable().addFunction("sqrt",  new ChainedUnaryFunction(new ExternalMap(new SquareRoot())));
			// The terminal sum folds Add starting from 0.0. [1,4,9,16] . sqrt() gives [1,2,3,4],
			// which sums to 10.
			jep.getFunctionTable().addFunction("sum",  new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
			
			// This is called after the functions are added so the components pick up the new table
			// entries.
			jep.reinitializeComponents();
		}


		@Test
		public void test_chained_binary_function() throws JepException {
			// filter keeps [1,3,5], map gives [1,9,25], and reduce from 1 gives 1*1*9*25 = 225.
			Node n = jep.parse("[1..5] . filter(x=>x%2==1) . map(x=>x^2) . reduce(1,[x,y]=>x*y)");
			Object o = jep.evaluate(n);
			assertEquals(Double.valueOf(225.0), o);
		}

		@Test
		public void test_chained_unary_function() throws JepException {
			Node n = jep.parse("[1,4,9] . sqrt()");
			Object o = jep.evaluate(n);
			assertTrue(o instanceof List);
			List l = (List)o;
			assertEquals(3, l.size());
			assertEquals(Double.valueOf(1.0), l.get(0));
			assertEquals(Double.valueOf(2.0), l.get(1));
			assertEquals(Double.valueOf(3.0), l.get(2));			
		}

		
		@Test
		public void test_chained_terminal_function() throws JepException {
			Node n = jep.parse("[1,4,9,16] . sqrt() . sum()");
			Object o = jep.evaluate(n);
			assertEquals(Double.valueOf(10.0), o);
		}


	}

	@Nested
	public class ExplicitChainableSetup {
		@BeforeEach
		public void setUp() throws Exception {
			StandardOperatorTable2 sot = new StandardOperatorTable2();
			RangeOperator range = new RangeOperator("..", "[", "]", new LambdaRange(), 16386);
			
			sot.addOperator(OperatorTable2.SpecialOperators.RANGE, range, sot.getList());
			sot.insertOperator(new Operator("=>", new LambdaFunGenerator(), 2),sot.getAssign());

			
			// The dot operator chains only when its right-hand side is a chained function
			OverloadedOperator.extendOperator(
					sot, 
					new ChainingOpPfmc(),
					sot.getDot(), 
					oc -> oc.jjtGetChild(1).getPFMC() instanceof ChainedFunctionI,
					new EmptyOperatorTable.OperatorKey() {},
					new EmptyOperatorTable.OperatorKey() {},
					OperatorTable2.SpecialOperators.DOT);
			
			StandardConfigurableParser scp = new StandardConfigurableParser();
			scp.getSymbolTokenMatcher().add(new SymbolToken(".."));
			var gramList = scp.getGrammarMatchers();
			gramList.removeIf(m -> m instanceof ListGrammarMatcher);
			gramList.removeIf(m -> m instanceof ArrayAccessGrammarMatcher);
			scp.addGrammarMatcher(new ListOrRangeGrammarMatcher(
					scp.getSymbolToken("["), 
					scp.getSymbolToken("]"), 
					scp.getSymbolToken(","), 
					scp.getSymbolToken("..")));
			scp.addArrayAccessMatcher("[", "]");
			
			jep = new Jep(scp, sot,new StandardListProcessor());

			
			jep.getFunctionTable().addFunction("map", new ChainableBinaryFunction(new LambdaMap())); 		
			jep.getFunctionTable().addFunction("filter", new ChainableBinaryFunction(new Filter()));	
			jep.getFunctionTable().addFunction("fold", new ChainableBinaryFunction(new Fold()));	
			
			// The chained form is chosen when the call has exactly two arguments, as in
			// reduce(1,f) after a dot. The three-argument reduce(1,f,list) uses the root Reduce.
			ChainableGeneralFunction reduce = new ChainableGeneralFunction(new ChainedNaryFunction(new Reduce()), new Reduce(), 
					node -> node.jjtGetNumChildren() == 2);
			jep.getFunctionTable().addFunction("reduce", reduce); 
			assertInstanceOf(ChainedNaryFunction.class, reduce.getChainedFunction());
			assertInstanceOf(Reduce.class, reduce.getRootFunction());
			

			jep.addFunction("sqrt",  new ChainableUnaryFunction(new ExternalMap(new SquareRoot())));
			jep.getFunctionTable().addFunction("sum",  new ChainableUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
			
			jep.reinitializeComponents();
		}


		@Test
		public void test_chained() throws JepException {
			Node n = jep.parse("[1..5] . filter(x=>x%2==1) . map(x=>x^2) . reduce(1,[x,y]=>x*y)");
			Object o = jep.evaluate(n);
			assertEquals(Double.valueOf(225.0), o);

			n = jep.parse("[1,4,9] . sqrt() . sum()");
			o = jep.evaluate(n);
			// sqrt gives [1,2,3], which sums to 6.
			assertEquals(Double.valueOf(6.0), o);
		}

		
		@Test
		public void test_unchained() throws JepException {
			// This is the same pipeline with nested calls; it must match the chained result of
			// 225.
			Node n = jep.parse(" reduce(1,[x,y]=>x*y , map(x=>x^2, filter(x=>x%2==1, [1..5])))");
			Object o = jep.evaluate(n);
			assertEquals(Double.valueOf(225.0), o);
			
			n = jep.parse("sum( sqrt([1,4,9] ))");
			o = jep.evaluate(n);
			assertEquals(Double.valueOf(6.0), o);
		}
	}
	
	
	@Nested
	public class XJepSetup {

		XJep xjep;
		
		@BeforeEach
		public void setUp() throws Exception {
			ChainedOperatorTable cot = new ChainedOperatorTable("=>", "..", "->", true);
			ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
			// This assigns the outer lp field, not a local variable.
			lp = new StandardListProcessor();
			ChainableFunctionSet fs = new ChainableFunctionSet();
			jep = new XJep(cot, parser, lp, fs);
			xjep = (XJep)jep;
		}

		@Test
		public void testMax() throws JepException {
			Node n = jep.parse("[3,2,7,6,8] . max()");
			// The tree is preprocessed and then cleaned before evaluation. The max of [3,2,7,6,8]
			// is 8.
			Node dotNode = xjep.preprocess(n);
			dotNode = xjep.clean(dotNode);
			Object o = jep.evaluate(dotNode);
			assertEquals(Double.valueOf(8.0),o);
		}

		
	}

}
