/*
 * Exercises the chained-function extensions of the expression parser. Each nested setup builds a
 * Jep from its own operator table, range-aware parser, list processor and function set, and stores
 * it in the shared outer fields jep and lp. Its tests then parse expressions such as "[1..5] .
 * map(x=>x^2)" and compare the evaluated result, usually as its toString text. Chained setups are
 * driven through the receiver . function(args) form, while chainable setups use both that form and
 * a direct call that takes the sequence as an argument. Other tests inspect trees before and after
 * an OverloadResolver pass or an unchaining rewrite, or check every registered function and
 * operator for a description and consistent interfaces.
 */
package com.brarovel.exttests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.brarovel.extensions.chained.ChainableBinaryFunction;
import com.brarovel.extensions.chained.ChainableFunctionSet;
import com.brarovel.extensions.chained.ChainableGeneralFunction;
import com.brarovel.extensions.chained.ChainableUnaryFunction;
import com.brarovel.extensions.chained.ChainedBinaryFunction;
import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.chained.ChainedFunctionSet;
import com.brarovel.extensions.chained.ChainedGeneralFunction;
import com.brarovel.extensions.chained.ChainedNaryFunction;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.chained.ChainedUnaryFunction;
import com.brarovel.extensions.chained.ChainingOpPfmc;
import com.brarovel.extensions.chained.MonitoringChainingOp;
import com.brarovel.extensions.chained.UnchainingRewriteRule;
import com.brarovel.extensions.field.FieldCollection;
import com.brarovel.extensions.field.FieldComparator;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.functions.RationalFunctionTable;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.field.implementations.SimpleVectorField;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.ExternalMap;
import com.brarovel.extensions.lambda.ExternalSort;
import com.brarovel.extensions.lambda.Filter;
import com.brarovel.extensions.lambda.FirstOr;
import com.brarovel.extensions.lambda.Fold;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.LambdaRange;
import com.brarovel.extensions.lambda.Last;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.lambda.Reduce;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.extensions.lambda.TerminalFunction;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.extensions.rewrite.RewriteRuleI;
import com.brarovel.extensions.rewrite.RewriteVisitor;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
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
import com.brarovel.jep.functions.Dot;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedOperator;
import com.brarovel.jep.misc.publishingvariable.PublishingVariableFactory;
import com.brarovel.jep.misc.publishingvariable.PublishingVariableTable;
import com.brarovel.jep.misc.publishingvariable.VariableTableSubscriber;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.StandardOperatorTable2;
import com.brarovel.jep.walkers.TreeAnalyzer;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Map;
import java.util.concurrent.SubmissionPublisher;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * The tag lets the whole suite be selected or excluded by name. JUnit creates an outer instance
 * for every nested test, so each nested BeforeEach overwrites jep and lp on that instance before
 * its test runs, and tests never share a parser.
 */
@Tag("lambda")
public class ChainedFunctionTest {

	/** Whether to print results; false when DO_NOT_PRINT_TESTS is set. */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;


	/** The parser for parsing the problem. */
	Jep jep;

	/** List processor to test */
	protected ListProcessor lp;

	/**
	 * Registers the extension message bundle while the outer instance is built, which happens
	 * before any nested setUp, so every configuration below is created after the bundle is added.
	 */
	public ChainedFunctionTest() {
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}
	
	
	/**
	 * Checks how each wrapper answers getLightWeightInstance. When the inner function is a
	 * JepComponent that returns a fresh copy, the wrapper returns a new wrapper around that copy.
	 * With SquareRoot, the same wrapper and the same inner object come back. Each block declares
	 * its own local class, so the types cannot clash between blocks.
	 */
	@Test
	public void test_lightWeightInstances() throws Exception {
		{
			// Minimal unary stub whose getLightWeightInstance builds a new MyUf on every call, so
			// assertNotSame can tell the copy from cuf1's inner function; its eval is a
			// placeholder that is never called here.
			class MyUf extends UnaryFunction implements JepComponent {
				private static final long serialVersionUID = 1L;
				@Override public void init(Jep jep) {}
				@Override public JepComponent getLightWeightInstance() { return new MyUf();	}
				@Override public Object eval(Object param0) throws EvaluationException {return null;}			
			}
			ChainedUnaryFunction cuf1 = new ChainedUnaryFunction(new MyUf());
			JepComponent jc = cuf1.getLightWeightInstance();
			assertInstanceOf(ChainedUnaryFunction.class, jc);
			// A distinct wrapper object shows that a copy was made instead of cuf1 being returned.
			assertNotSame(cuf1, jc);
			assertInstanceOf(MyUf.class, ((ChainedUnaryFunction)jc).getInner());
			// The inner function was copied as well, so the two wrappers do not share one MyUf.
			assertNotSame(cuf1.getInner(), ((ChainedUnaryFunction)jc).getInner());
			
			
			// Contrasting case: around SquareRoot the wrapper returns itself, and the inner
			// instance is identical too.
			ChainedUnaryFunction cuf2 = new ChainedUnaryFunction(new SquareRoot());
			jc = cuf2.getLightWeightInstance();
			assertInstanceOf(ChainedUnaryFunction.class, jc);
			assertSame(cuf2, jc);
			assertInstanceOf(SquareRoot.class, ((ChainedUnaryFunction)jc).getInner());
			assertSame(cuf2.getInner(), ((ChainedUnaryFunction)jc).getInner());
		}
		{
			// The same copy rule holds for the binary wrapper, using a two-argument stub.
			class MyBf extends BinaryFunction implements JepComponent {
				private static final long serialVersionUID = 1L;
				@Override public void init(Jep jep) {}
				@Override public JepComponent getLightWeightInstance() { return new MyBf();	}
				@Override public Object eval(Object param0, Object param1) throws EvaluationException {return null;}			
			}
			ChainedBinaryFunction cuf1 = new ChainedBinaryFunction(new MyBf());
			JepComponent jc = cuf1.getLightWeightInstance();
			assertInstanceOf(ChainedBinaryFunction.class, jc);
			assertNotSame(cuf1, jc);
			assertInstanceOf(MyBf.class, ((ChainedBinaryFunction)jc).getInner());
			assertNotSame(cuf1.getInner(), ((ChainedBinaryFunction)jc).getInner());
		}
		{
			// The same copy rule holds for the n-ary wrapper, whose stub takes an Object array.
			class MyNf extends NaryFunction implements JepComponent {
				private static final long serialVersionUID = 1L;
				@Override public void init(Jep jep) {}
				@Override public JepComponent getLightWeightInstance() { return new MyNf();	}
				@Override public Object eval(Object[] params) throws EvaluationException {return null;}			
			}
			ChainedNaryFunction cuf1 = new ChainedNaryFunction(new MyNf());
			JepComponent jc = cuf1.getLightWeightInstance();
			assertInstanceOf(ChainedNaryFunction.class, jc);
			assertNotSame(cuf1, jc);
			assertInstanceOf(MyNf.class, ((ChainedNaryFunction)jc).getInner());
			assertNotSame(cuf1.getInner(), ((ChainedNaryFunction)jc).getInner());
		}
		
		
		{
			class MyUf extends UnaryFunction implements JepComponent {
				private static final long serialVersionUID = 1L;
				@Override public void init(Jep jep) {}
				@Override public JepComponent getLightWeightInstance() { return new MyUf();	}
				@Override public Object eval(Object param0) throws EvaluationException {return null;}			
			}
			// ChainedGeneralFunction accepts a unary inner function and follows the same copy
			// rule.
			ChainedGeneralFunction cuf1 = new ChainedGeneralFunction(new MyUf());
			JepComponent jc = cuf1.getLightWeightInstance();
			assertInstanceOf(ChainedGeneralFunction.class, jc);
			assertNotSame(cuf1, jc);
			assertInstanceOf(MyUf.class, ((ChainedGeneralFunction)jc).getInner());
			assertNotSame(cuf1.getInner(), ((ChainedGeneralFunction)jc).getInner());
		}
		{
			class MyUf extends UnaryFunction implements JepComponent {
				private static final long serialVersionUID = 1L;
				@Override public void init(Jep jep) {}
				@Override public JepComponent getLightWeightInstance() { return new MyUf();	}
				@Override public Object eval(Object param0) throws EvaluationException {return null;}			
			}
			// ExternalMap also rebuilds itself around a copied inner function.
			ExternalMap cuf1 = new ExternalMap(new MyUf());
			JepComponent jc = cuf1.getLightWeightInstance();
			assertInstanceOf(ExternalMap.class, jc);
			assertNotSame(cuf1, jc);
			assertInstanceOf(MyUf.class, ((ExternalMap)jc).getInner());
			assertNotSame(cuf1.getInner(), ((ExternalMap)jc).getInner());
		}
		{
			class MyUf extends UnaryFunction implements JepComponent {
				private static final long serialVersionUID = 1L;
				@Override public void init(Jep jep) {}
				@Override public JepComponent getLightWeightInstance() { return new MyUf();	}
				@Override public Object eval(Object param0) throws EvaluationException {return null;}			
			}
			// TerminalFunction follows the same rule for its wrapped function.
			TerminalFunction cuf1 = new TerminalFunction(new MyUf());
			JepComponent jc = cuf1.getLightWeightInstance();
			assertInstanceOf(TerminalFunction.class, jc);
			assertNotSame(cuf1, jc);
			assertInstanceOf(MyUf.class, ((TerminalFunction)jc).getInner());
			assertNotSame(cuf1.getInner(), ((TerminalFunction)jc).getInner());
		}
		{
			class MyNBf extends NaryBinaryFunction implements JepComponent {
				private static final long serialVersionUID = 1L;
				@Override public void init(Jep jep) {}
				@Override public JepComponent getLightWeightInstance() { return new MyNBf();	}
				@Override public Object eval(Object param0, Object param1) throws EvaluationException {return null;}			
			}
			// TerminalNaryBinaryFunction also takes a start value, 0.0 here; only the copying of
			// its inner function is checked.
			TerminalNaryBinaryFunction cuf1 = new TerminalNaryBinaryFunction(new MyNBf(), 0.0);
			JepComponent jc = cuf1.getLightWeightInstance();
			assertInstanceOf(TerminalNaryBinaryFunction.class, jc);
			assertNotSame(cuf1, jc);
			assertInstanceOf(MyNBf.class, ((TerminalNaryBinaryFunction)jc).getInner());
			assertNotSame(cuf1.getInner(), ((TerminalNaryBinaryFunction)jc).getInner());
		}
	}
	
	
	/**
	 * Tests against a Jep built from a ChainedOperatorTable and a ChainedFunctionSet. Here
	 * sequence functions are reached through '.', with the sequence on the left as the receiver.
	 */
	@Nested
	public class ChainedSetup {
		
		/** Ternary operator for operator table. */
		private TernaryOperator ternOp;
		
		/** Lambda Operator for operator table. */
		private Operator lambdaOp;
		
		
		/** Send to operator for operator table. */
		private Operator sendTo;
		
		/** Overloaded chained operator. */
		private Operator overloadedOp;	
		
		/**
		 * Builds a fresh parser for every test. The operators the table creates are kept in
		 * fields, so testOperatorPrecedence can compare tree operators by identity.
		 */
		@BeforeEach
		public void setUp() throws Exception {
			// The symbols "=>", ".." and "->" are the lambda, range and send-to spellings used by
			// every expression in this class.
			ChainedOperatorTable symTab = new ChainedOperatorTable("=>","..","->",true);
			
			lambdaOp = symTab.getLambdaDef();
			ternOp = symTab.getTernary();
			sendTo = symTab.getSendTo();
			// OVERLOADED_CHAINED is the operator a freshly parsed '.' carries, as
			// testOperatorPrecedence asserts. It is kept so its identity can be compared.
			overloadedOp = symTab.getOperator(ChainedOperatorTable.ChainedOperators.OVERLOADED_CHAINED);
			
			// modify ConfigurableParser so that '..' is a Range operator
			ConfigurableParserWithRange cp = new ConfigurableParserWithRange("..");
			
			// create a list processor 
			lp = new StandardListProcessor();
			
			// create the function set
			ChainedFunctionSet cfs = new ChainedFunctionSet();
			
			// create the parser
			jep = new Jep(symTab,cp,lp,cfs); 
		}
	
		/**
		 * Replaces the chaining operator's command with MonitoringChainingOp, then resolves the
		 * tree. The root '.' switches from the overloaded operator to the chaining operator and so
		 * carries the monitoring command, while [1,2,3] . last() still gives 3.0.
		 */
		@Test
		public void test_monitoringChainingOpWithoutEvaluator() throws Exception {
			((ChainedOperatorTable) jep.getOperatorTable()).getChainingOp().setPFMC(new MonitoringChainingOp());
			OverloadResolver resolver = new OverloadResolver();
			resolver.init(jep);
			Node n = jep.parse("[1,2,3] . last()");
			// Without this visit the root would still hold the overloaded operator's command, as
			// testResolveOverloadedOperator shows for an unresolved tree.
			resolver.visit(n);
			assertInstanceOf(MonitoringChainingOp.class, n.getPFMC());
			assertEquals(3.0, jep.evaluate(n));
		}

		/**
		 * Covers anyMatch, allMatch, noneMatch and firstMatchOr on odd-only, mixed, single and
		 * empty lists. On an empty list anyMatch is false, while allMatch and noneMatch hold
		 * vacuously and firstMatchOr returns its default. Example: [1,2,3] .
		 * firstMatchOr(x=>x%2==0,-1) returns the first even element, 2.0.
		 */
		@Test
		public void test_anyMatch() throws Exception {
			Node node1 = jep.parse("[1,3,5] . anyMatch(x=> x%2==0)");
			Object res = jep.evaluate(node1);
			assertEquals(false, res);
			
			Node node2 = jep.parse("[1,2,3] . anyMatch(x=> x%2==0)");
			res = jep.evaluate(node2);
			assertEquals(true, res);
			
			// There is nothing to match in an empty list, so anyMatch yields false.
			Node node3 = jep.parse("[] . anyMatch(x=> x%2==0)");
			res = jep.evaluate(node3);
			assertEquals(false, res);
		
			Node node4 = jep.parse("[1,3,5] . allMatch(x=> x%2==1)");
			res = jep.evaluate(node4);
			assertEquals(true, res);

			// A one-element list whose only value is odd satisfies allMatch.
			Node node5 = jep.parse("[5] . allMatch(x=> x%2==1)");
			res = jep.evaluate(node5);
			assertEquals(true, res);
			
			Node node6 = jep.parse("[1,2,3] . allMatch(x=> x%2==0)");
			res = jep.evaluate(node6);
			assertEquals(false, res);

			Node node7 = jep.parse("[5] . allMatch(x=> x%2==0)");
			res = jep.evaluate(node7);
			assertEquals(false, res);
			
			// allMatch on an empty list is true because no element fails the test.
			Node node8 = jep.parse("[] . allMatch(x=> x%2==0)");
			res = jep.evaluate(node8);
			assertEquals(true, res);
		
			Node node9 = jep.parse("[1,3,5] . noneMatch(x=> x%2==0)");
			res = jep.evaluate(node9);
			assertEquals(true, res);

			Node node10 = jep.parse("[1,2,3] . noneMatch(x=> x%2==0)");
			res = jep.evaluate(node10);
			assertEquals(false, res);

			// noneMatch on an empty list is true for the same reason.
			Node node11 = jep.parse("[] . noneMatch(x=> x%2==0)");
			res = jep.evaluate(node11);
			assertEquals(true, res);

			Node node12 = jep.parse("[1,2,3] . firstMatchOr(x=> x%2==0, -1)");
			res = jep.evaluate(node12);
			assertEquals(2.0, res);
			
			Node node13 = jep.parse("[1,3,5] . firstMatchOr(x=> x%2==0, -1)");
			res = jep.evaluate(node13);
			assertEquals(-1.0, res);

			// An empty list has no match, so the default -1 comes back as the Double -1.0, the
			// type numeric literals evaluate to throughout these tests.
			Node node14 = jep.parse("[] . firstMatchOr(x=> x%2==0, -1)");
			res = jep.evaluate(node14);
			assertEquals(-1.0, res);
		}
	
		/**
		 * Computes a compensated sum inside reduce, using the state [s,c] for the running sum and
		 * the lost low-order parts; the branch adds the smaller operand's rounding error. Trace:
		 * v=1 gives [1,0]; v=1e30 gives s=1e30 and c=1, because the 1 vanished; the next 1 also
		 * vanishes, so c=2; v=-1e30 gives s=0 and c=2. Summing [0,2] gives 2.0, whereas a plain
		 * running sum ends at 0.
		 */
		@Test
		public void test_compensated_sum() throws Exception {
			Node node = jep.parse("[1,1e30,1,-1e30] . reduce([0,0], [[s,c],v] => abs(s) >= abs(v) ? [s+v, c + ((s - (s+v))+v) ] : [s+v, c + ((v - (s+v))+s) ] ) . sum()");
			Object res = jep.evaluate(node);
			assertEquals(2.0, res);
		}

		
		
		/**
		 * accumulate works like reduce but returns every intermediate state, not counting the
		 * seed. With seed [0,0] and [[val,tot],x]=>[x,tot+x], the input 1 gives [1,1], then 2
		 * gives [2,3], then 3 gives [3,6].
		 */
		@Test
		public void test_accumulate() throws Exception {
			// new way
			Node node = jep.parse("[1,2,3] . accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
			assertEquals("[[1.0, 1.0], [2.0, 3.0], [3.0, 6.0]]", jep.evaluate(node).toString());	
			
			// new way with empty sequence
			node = jep.parse("[].accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
			// An empty input yields an empty list, not a list holding the seed.
			assertEquals("[]", jep.evaluate(node).toString());	
			
			// traditional way
			node = jep.parse("[1..5] . accumulate(0,[tot,x]=>tot+x)");
			// A scalar seed of 0 gives the running totals 1, 3, 6, 10, 15.
			assertEquals("[1.0, 3.0, 6.0, 10.0, 15.0]", jep.evaluate(node).toString());	
			

		}
		
		/**
		 * define takes a name, a lambda, a description and a comma-separated kind. With
		 * 'Function,Chained', the receiver of '.' fills the lambda's last parameter, so [1..5] .
		 * pow(3) binds n=3 and seq=[1..5]. 'Function,Chainable' also allows the direct call
		 * cube([1..5]). With 'Function,BinarySwapped', both [1..5] . contains(3) and
		 * contains([1..5],3) give true.
		 */
		@Test
		public void testDefineChainedFunction() throws JepException {
			jep.getVariableTable().clear();
			String expr = "define('sq',seq=>seq.map(x=>x^2),'square a sequence','Function,Chained');";
			Node node = jep.parse(expr);
			if(PRINT_RESULTS) jep.println(node);
			jep.evaluate(node);
			// Each define is evaluated and then reinitializeComponents runs before the new name is
			// parsed in an expression; this test keeps that order for all four definitions.
			jep.reinitializeComponents();
			String expr2 = "[1..5] . sq()";
			Node n2 = jep.parse(expr2);
			if(PRINT_RESULTS) jep.println(n2);
			Object res = jep.evaluate(n2);
			if(PRINT_RESULTS) System.out.println("\t" + res.toString());
			// The squares of 1 to 5.
			Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", res.toString());
			
			String expr3 = "define('pow',[n,seq]=>seq.map(x=>x^n),'square a sequence','Function,Chained');";
			Node node3 = jep.parse(expr3);
			if(PRINT_RESULTS) jep.println(node3);
			jep.evaluate(node3);
			jep.reinitializeComponents();
			String expr4 = "[1..5] . pow(3)";
			Node n4 = jep.parse(expr4);
			if(PRINT_RESULTS) jep.println(n4);
			Object r4 = jep.evaluate(n4);
			if(PRINT_RESULTS) System.out.println("\t" + r4.toString());
			// x^n with n=3 gives the cubes 1, 8, 27, 64, 125.
			Assertions.assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", r4.toString());
			
			String expr5 = "define('cube',seq=>seq.map(x=>x^3),'cube a sequence','Function,Chainable');";
			Node node5 = jep.parse(expr5);
			if(PRINT_RESULTS) jep.println(node5);
			jep.evaluate(node5);
			jep.reinitializeComponents();
			String expr6 = "[1..5] . cube()";
			Node n6 = jep.parse(expr6);
			if(PRINT_RESULTS) jep.println(n6);
			Object r6 = jep.evaluate(n6);
			if(PRINT_RESULTS) System.out.println("\t" + r6.toString());
			String expResult6 = "[1.0, 8.0, 27.0, 64.0, 125.0]";
			Assertions.assertEquals(expResult6, r6.toString());

			// The direct call with the sequence as its only argument must give the same list as
			// the chained cube().
			String expr7 = "cube([1..5])";
			Node n7 = jep.parse(expr7);
			if(PRINT_RESULTS) jep.println(n7);
			Object r7 = jep.evaluate(n7);
			if(PRINT_RESULTS) System.out.println("\t" + r7.toString());
			Assertions.assertEquals(expResult6, r7.toString());
			
			String expr8 = "define('contains',[seq,a]=>seq.anyMatch(x=>x==a),'contains','Function,BinarySwapped');";
			Node node8 = jep.parse(expr8);
			if(PRINT_RESULTS) jep.println(node8);
			jep.evaluate(node8);
			jep.reinitializeComponents();
			// The receiver [1..5] is the list that anyMatch searches, and 3 is the value it looks
			// for; 3 is present, so the result prints as true.
			String expr9 = "[1..5] . contains(3)";
			Node n9 = jep.parse(expr9);
			if(PRINT_RESULTS) jep.println(n9);
			Object r9 = jep.evaluate(n9);
			if(PRINT_RESULTS) System.out.println("\t" + r9.toString());
			String expResult9 = "true";
			Assertions.assertEquals(expResult9, r9.toString());
			
			// The direct call passes the sequence first, matching the lambda's [seq,a] order, and
			// gives the same result.
			String expr10 = "contains([1..5], 3)";
			Node n10 = jep.parse(expr10);
			if(PRINT_RESULTS) jep.println(n10);
			Object r10 = jep.evaluate(n10);
			if(PRINT_RESULTS) System.out.println("\t" + r10.toString());
			Assertions.assertEquals(expResult9, r10.toString());
			
		}
        /**
         * Checks that UnchainingRewriteRule turns receiver . f(args) trees into ordinary calls
         * once OverloadResolver has replaced the overloaded '.' with the chaining operator. The
         * receiver becomes an argument: the last one for map and Apply, the first one for firstOr.
         * Each case asserts the rewritten root command, its child layout and an unchanged value.
         * The PRINT_RESULTS blocks only report node counts and depths before and after.
         */
        @Test
        public void test_unchaining() throws JepException {
            RewriteVisitor rv = new RewriteVisitor();
            rv.add(new UnchainingRewriteRule());
            rv.init(jep);
            for(RewriteRuleI rule: rv.getRules()) {
                if(PRINT_RESULTS) System.out.println("Rule "+rule);
            }
            // The resolver runs before any rewrite; the two assertions after its visit check that
            // the root then holds ChainingOpPfmc with a ChainedFunctionI as its right child.
            OverloadResolver resolver = new OverloadResolver();
            resolver.init(jep);

            Node n = jep.parse("[1..5] . last()");
            resolver.visit(n);
            assertInstanceOf(ChainingOpPfmc.class,n.getPFMC());
            assertInstanceOf(ChainedFunctionI.class,n.jjtGetChild(1).getPFMC());

            // The rewrite returns a new root in n2, while n is kept for the before-and-after
            // printout.
            Node n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // [1..5] . last() becomes last([1..5]): a Last node whose only child is the range,
            // still evaluating to 5.0.
            assertInstanceOf(Last.class, n2.getPFMC());
            assertEquals(1, n2.jjtGetNumChildren());
            Node nr = n2.jjtGetChild(0);
            assertInstanceOf(LambdaRange.class, nr.getPFMC());
            assertEquals("5.0",jep.evaluate(n2).toString());

            n = jep.parse("[1..5] . map(x=>x^2)");
            resolver.visit(n);
            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // map is rewritten to a LambdaMap node with the lambda generator first and the range
            // second.
            assertInstanceOf(LambdaMap.class, n2.getPFMC());
            assertEquals(2, n2.jjtGetNumChildren());
            Node nl = n2.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, nl.getPFMC());
            Node nr2 = n2.jjtGetChild(1);
            assertInstanceOf(LambdaRange.class, nr2.getPFMC());
            assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", jep.evaluate(n2).toString());

            n = jep.parse("[1..5] . map(x=>x^2) . last()");
            resolver.visit(n);
            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // In the nested chain, last wraps map, and map holds the lambda and then the range.
            assertInstanceOf(Last.class, n2.getPFMC());
            assertEquals(1, n2.jjtGetNumChildren());
            Node lm = n2.jjtGetChild(0);
            assertInstanceOf(LambdaMap.class, lm.getPFMC());
            assertEquals(2, nr.jjtGetNumChildren());
            assertInstanceOf(LambdaFunGenerator.class, lm.jjtGetChild(0).getPFMC());
            assertInstanceOf(LambdaRange.class, lm.jjtGetChild(1).getPFMC());
            assertEquals("25.0", jep.evaluate(n2).toString());

            // Constants print with a decimal point because the literals are stored as Doubles, so
            // 2 prints as 2.0.
            assertEquals("last(map(x=>x^2.0,[1.0..5.0]))", jep.toString(n2));

            n = jep.parse("[1..5] . firstOr(7)");
            resolver.visit(n);
            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // firstOr keeps the range as its first child and the default 7 as a constant second
            // child. The range is not empty, so the result is its first element, 1.0.
            assertInstanceOf(FirstOr.class, n2.getPFMC());
            assertEquals(2, n2.jjtGetNumChildren());
            Node nc = n2.jjtGetChild(0);
            assertInstanceOf(LambdaRange.class, nc.getPFMC());
            Node nl2 = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, nl2);
            assertEquals("1.0", jep.evaluate(n2).toString());

            n = jep.parse("5 . chained(x=>x^2)");
            resolver.visit(n);

            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // 5 . chained(x=>x^2) becomes Apply(lambda, 5), giving 25.0.
            assertInstanceOf(Apply.class, n2.getPFMC());
            assertEquals(2, n2.jjtGetNumChildren());
            Node l2 = n2.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, l2.getPFMC());
            Node c = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, c);
            assertEquals("25.0", jep.evaluate(n2).toString());

            n = jep.parse("5 . chained([n,x]=>x^n,3)");
            resolver.visit(n);

            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // With an extra argument the children are the lambda, then 3, then the receiver 5. The
            // lambda [n,x] therefore gets n=3 and x=5, and the value is 5^3 = 125.
            assertInstanceOf(Apply.class, n2.getPFMC());
            assertEquals(3, n2.jjtGetNumChildren());
            Node l3a = n2.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, l3a.getPFMC());
            Node c2 = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, c2);
            assertEquals(3d, n2.jjtGetChild(1).getValue());
            Node c3 = n2.jjtGetChild(2);
            assertInstanceOf(ASTConstant.class, c3);
            assertEquals(5d, n2.jjtGetChild(2).getValue());
            assertEquals("125.0", jep.evaluate(n2).toString());

            n = jep.parse("5 . apply(x=>x^2)");
            resolver.visit(n);

            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // apply takes the same two-child Apply shape as a one-argument chained call.
            assertInstanceOf(Apply.class, n2.getPFMC());
            assertEquals(2, n2.jjtGetNumChildren());
            Node x3 = n2.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, x3.getPFMC());
            Node c3a = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, c3a);
            assertEquals("25.0", jep.evaluate(n2).toString());

            n = jep.parse("[1..5] . chained([n,seq]=>seq.map(x=>x^n),3)");
            resolver.visit(n);

            n2 = rv.rewrite(n, false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(n);
                System.out.println(jep.toString(n)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());
                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(n2);
                System.out.println(" "+jep.toString(n2)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // The receiver [1..5] ends up as the third child. The seq.map call inside the lambda
            // was rewritten too, so the lambda node's second child is a LambdaMap whose sequence
            // operand is the variable seq.
            assertInstanceOf(Apply.class, n2.getPFMC());
            assertEquals(3, n2.jjtGetNumChildren());
            Node l4 = n2.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, l4.getPFMC());
            Node i4 = n2.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, i4); 
            Node ax4 = n2.jjtGetChild(2); // range
            assertInstanceOf(LambdaRange.class, ax4.getPFMC());

            assertEquals(2, l4.jjtGetNumChildren());
            Node lm4 = l4.jjtGetChild(1);
            assertInstanceOf(LambdaMap.class, lm4.getPFMC());
            assertEquals(2, lm4.jjtGetNumChildren());
            assertInstanceOf(LambdaFunGenerator.class, lm4.jjtGetChild(0).getPFMC());
            assertInstanceOf(ASTVarNode.class, lm4.jjtGetChild(1));

            assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", jep.evaluate(n2).toString());
        }

        /**
         * chained passes 3 to n and the receiver to seq, which gives the cubes of 1 to 5.
         */
        @Test
        public void test_chained() throws JepException {
            Node n = jep.parse("[1..5] . chained([n,seq]=>seq.map(x=>x^n),3)");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            Assertions.assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", res.toString());
        }

        /**
         * Builds the matrices [[x,x+1],[x+2,x+3]] and destructures each one as [[[a,b],[c,d]]] to
         * return [[d,-b],[-c,a]]. For x=1, [[1,2],[3,4]] becomes [[4,-2],[-3,1]]. Only evaluation
         * without an exception is checked.
         */
        @Test
        public void test_lambda_with_matrix_arg() throws JepException {
            Node n = jep.parse("[1..2] . map(x=>[[x,x+1],[x+2,x+3]]) . map([[[a,b],[c,d]]]=>[[d,-b],[-c,a]])");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
        }


        /**
         * merge pairs elements by position, here the single pairs [1,2] and [3,4]. The lambda
         * destructures them and returns 1*3 + 2*4 = 11, using juxtaposition as multiplication, and
         * first() takes the single element.
         */
        @Test
        public void testDotProduct() throws JepException {
            Node n = jep.parse("[[1,2]] . merge([[x1,y1],[x2,y2]] => x1 x2 + y1 y2, [[3,4]]).first()");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            Assertions.assertEquals("11.0", res.toString());
        }

        /**
         * The same continued-fraction evaluator as testContinuedFractions, except that reduce
         * destructures its state as [a,b,c,d] and each term as [y1,y2] instead of indexing into
         * them.
         */
        @Test
        public void testContinuedFractionsWithComplexSignature() throws JepException {
            // reduction, but limited to first two arguments
            Node n = jep.parse("CF = [b0,seq] => seq . reduce([1,0,b0,1],[[a,b,c,d],[y1,y2]]=>[c,d,c y2+a y1,d y2+b y1]).apply([[a,b,n,d]]=>n/d)");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            // Thirty terms [1,1] with b0=1 approximate the golden ratio (1+sqrt 5)/2 to within
            // 1e-10.
            n = jep.parse("[1..30] . map(x=>[1,1]) . chained(CF,1)"); 
            if(PRINT_RESULTS) jep.println(n);
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            double result = (double)res;
            Assertions.assertEquals( (1.0+Math.sqrt(5))/2.0, result, 1e-10 );
        }

        /**
         * Continued fractions tests using chained
         */
        @Test
        public void testContinuedFractions() throws JepException {

            // reduces!
            Node n = jep.parse("CF = [b0,seq] => seq . reduce([1,0,b0,1],[x,y]=>[x[3],x[4],y[2]x[3]+y[1]x[1],y[2]x[4]+y[1]x[2]]).apply(v=>v[3]/v[4])");
            if(PRINT_RESULTS) jep.println(n);
            // Evaluating the assignment stores CF as a lambda. Its reduce state is
            // [A(k-2),B(k-2),A(k-1),B(k-1)], seeded with [1,0,b0,1]. Each term [a,b] yields A =
            // b*A(k-1) + a*A(k-2), and B likewise, using 1-based indexing; apply then returns A/B.
            // For phi (b0=1, terms [1,1]) the states give 2/1, then 3/2, then 5/3: ratios of
            // Fibonacci numbers.
            jep.evaluate(n);

            // phi=[1;1,1,1,...]
            n = jep.parse("[1..30] . map(x=>[1,1]) . chained(CF,1)"); 
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            double result = (double)res;
            Assertions.assertEquals( (1.0+Math.sqrt(5))/2.0, result, 1e-10 );

            // pi=[4;1,3,5,7,9,11,...,2n+1,...]
            n = jep.parse("[0..20] . map(n=>[n==0?4:n^2,2n+1]) . chained(CF,0)"); 
            if(PRINT_RESULTS) jep.println(n);
            // The terms are [4,1] followed by [n^2,2n+1], with b0=0, that is
            // 4/(1+1/(3+4/(5+9/(7+...)))), a continued fraction for pi.
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            result = (double)res;
            Assertions.assertEquals( Math.PI, result, 1e-10 );

            // sqrt(5)=[1;1,4]
            n = jep.parse("[1..20] . map(n=>[1,4]) . chained(CF,2)"); 
            if(PRINT_RESULTS) jep.println(n);
            // Constant terms [1,4] with b0=2 give 2+1/(4+1/(4+...)). The tail y = 4+1/y solves to
            // 2+sqrt 5, so the value is 2+1/(2+sqrt 5), which equals sqrt 5.
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            result = (double)res;
            Assertions.assertEquals( Math.sqrt(5), result, 1e-10 );

            // sqrt(3)=[1;1,2,1,2,1,2,....]
            n = jep.parse("[1..20] . map(n=>[1,n%2==1?1:2]) . chained(CF,1)"); 
            if(PRINT_RESULTS) jep.println(n);
            // With b0=1 and denominators alternating 1,2,1,2 from n=1, the fraction converges to
            // sqrt 3.
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            result = (double)res;
            Assertions.assertEquals( Math.sqrt(3), result, 1e-10 );

            // e=[2;1,2,1,1,4,1,1,6,1,1,8,1,1,10,1,1,12,...]
            n = jep.parse("[2..20] . map(n=>[1,n%3==0?2*n/3:1]) . chained(CF,2)"); 
            if(PRINT_RESULTS) jep.println(n);
            // For n from 2, the denominator is 2n/3 when n is a multiple of 3 and 1 otherwise.
            // After b0=2 this gives 1,2,1,1,4,1,1,6,..., the expansion of e.
            res = jep.evaluate(n);
            if(PRINT_RESULTS) {
                System.out.println("\t"+res);
            }
            result = (double)res;
            Assertions.assertEquals( Math.E, result, 1e-10 );
        }

        /**
         * setappend appends a only if no element equals it. filter keeps the equal elements, map
         * turns any survivor into true, and firstOr(false) yields false when none survive.
         * Appending 6 to [1..5] grows the list, while 3 leaves it unchanged. This define is used
         * without a reinitializeComponents call and the direct call still resolves.
         */
        @Test
        public void test_set_append() throws Exception {
            Node n = jep.parse("define('setappend', [set,a]=> set. filter(x=>x==a) . map(x=>true). firstOr(false) ? set : set.append(a))");
            Object res = jep.evaluate(n);
            n = jep.parse("setappend([1..5],6)");
            res = jep.evaluate(n);
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 6.0]", res.toString());
            n = jep.parse("[1..5] . apply(seq=>setappend(seq,6))");
            res = jep.evaluate(n);
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 6.0]", res.toString());
            n = jep.parse("[1..5] . apply(seq=>setappend(seq,3))");
            res = jep.evaluate(n);
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]", res.toString());
        }

        /**
         * The outer map yields [[7,8,9],[14,16,18],[21,24,27]], and flatten joins the inner lists
         * in order.
         */
        @Test
        public void test_flatten() throws Exception {
            Node n = jep.parse("[1..3] . map(x=>[7..9] . map(y=>x*y)) . flatten()");
            if(PRINT_RESULTS) jep.println(n);
            Object res = jep.evaluate(n);
            if(PRINT_RESULTS) System.out.println("\t"+res);
            Assertions.assertEquals("[7.0, 8.0, 9.0, 14.0, 16.0, 18.0, 21.0, 24.0, 27.0]", res.toString());
        }

        @Test
        public void testBinary() throws JepException {
            // fold without a seed sums the squares: 1+4+9+16+25 = 55.
            Node n = jep.parse("[1..5] . map(x=>x^2) . fold([x,y]=>x+y)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(55.0, r, "sum squares");
        }

        @Test
        public void testMapBinaryFun() throws JepException {
            // [[a,b]] destructures each pair element, so [2,3] gives 2^3 = 8.
            Node n = jep.parse("[[1,1],[2,2],[2,3],[3,2]] . map([[a,b]]=>a^b)");
            Assertions.assertEquals("[1.0, 4.0, 8.0, 9.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testFilter() throws JepException {
            // Only the even values of 1..10 remain.
            Node n = jep.parse("[1..10] . filter(x => x%2==0)");
            Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testLimit() throws JepException {
            // limit keeps the first five elements of the hundred.
            Node n = jep.parse("[1..100] . limit(5)");
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testLimitEmpty() throws JepException {
            // limit on an empty list gives an empty list rather than an error.
            Node n = jep.parse("[] . limit(5)");
            Assertions.assertEquals("[]", jep.evaluate(n).toString());
        }

        @Test
        public void testLimitOne() throws JepException {
            // A limit larger than the list returns the whole list.
            Node n = jep.parse("[5] . limit(5)");
            Assertions.assertEquals("[5.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testSkip() throws JepException {
            // skip drops the first five elements.
            Node n = jep.parse("[1..10] . skip(5)");
            Assertions.assertEquals("[6.0, 7.0, 8.0, 9.0, 10.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testSkipEmpty() throws JepException {
            Node n = jep.parse("[] . skip(5)");
            Assertions.assertEquals("[]", jep.evaluate(n).toString());
        }

        @Test
        public void testSkipOne() throws JepException {
            // Skipping past the end leaves an empty list.
            Node n = jep.parse("[5] . skip(5)");
            Assertions.assertEquals("[]", jep.evaluate(n).toString());
        }

        @Test
        public void testLambdaSort() throws JepException {
            // The lambda acts as a comparator, and a negative x-y puts x first, so the list sorts
            // ascending.
            Node n = jep.parse("[3,2,7,6,8] . sort([x,y]=>x-y)");
            Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testComparitorSort() throws JepException {
            // ExternalSort wraps a Java Comparator. comparingDouble casts each element to Double,
            // which works here because numeric literals evaluate to Doubles. addFunction is
            // followed by reinitializeComponents before the parse.
            jep.addFunction("csort", new ChainedUnaryFunction(new ExternalSort(Comparator.comparingDouble(o -> (Double) o))));
            jep.reinitializeComponents();
            Node n = jep.parse("[3,2,7,6,8] . csort()");
            Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]", jep.evaluate(n).toString());
        }

        @Test
        public void test_rsort() throws Exception {
            // rsort orders the values in descending order without taking a comparator argument.
            Node n = jep.parse("[3,2,9,6,8] . rsort()");
            Assertions.assertEquals("[9.0, 8.0, 6.0, 3.0, 2.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testFieldSort() throws JepException {
            // FieldComparator orders elements through a DoubleField instead of a Java lambda,
            // giving the same ascending result.
            jep.addFunction("fsort", new ChainedUnaryFunction(new ExternalSort(new FieldComparator(new DoubleField()))));
            jep.reinitializeComponents();
            Node n = jep.parse("[3,2,7,6,8] . fsort()");
            Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testIterate() throws JepException {
            // iterate(seed, step, condition) starts from the seed and keeps applying n+2 while the
            // condition holds, returning 2 to 10 with the seed included. Its list result can be
            // chained further.
            Node n = jep.parse("iterate(2, n=>n+2, n=>n<=10)");
            Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]", jep.evaluate(n).toString());
            Node n2 = jep.parse("iterate(2, n=>n+2, n=>n<=10) . map(x=>x^2)");
            Assertions.assertEquals("[4.0, 16.0, 36.0, 64.0, 100.0]", jep.evaluate(n2).toString());
        }

        @Test
        public void testFold() throws JepException {
            // first create the function
            Node def = jep.parse("Sum = [x,y]=>x+y");
            // Assigning a two-parameter lambda to Sum lets fold take it by name.
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[1..10] . fold(Sum)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(55.0, r);
        }

        @Test
        public void testFoldEmpty() throws JepException {
            // first create the function
            Node def = jep.parse("Sum = [x,y]=>x+y");
            jep.evaluate(def);
            // now test the function
            final Node n = jep.parse("[] . fold(Sum)");
            // fold has no seed, so an empty list raises EvaluationException.
            Assertions.assertThrows(EvaluationException.class, () -> {
                jep.evaluate(n);
            });
        }

        @Test
        public void testFoldSingle() throws JepException {
            // first create the function
            Node def = jep.parse("Sum = [x,y]=>x+y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[5] . fold(Sum)");
            // A single element folds to itself, 5.0.
            Object r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testFoldOr() throws JepException {
            // foldOr(f, default, seq) folds like fold but falls back to its default for an empty
            // list; here 1+2+3+4+5 = 15.
            Node n = jep.parse("foldOr([x,y]=>x+y,-1,[1..5])");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(15.0, r, "sum squares");
        }

        @Test
        public void testFoldOrEmpty() throws JepException {
            Node n = jep.parse("foldOr([x,y]=>x+y,-1,[])");
            Object r = jep.evaluate(n);
            // The empty list returns the default -1 as -1.0.
            Assertions.assertEquals(-1.0, r, "sum squares");
        }

        @Test
        public void testFoldOrOne() throws JepException {
            Node n = jep.parse("foldOr([x,y]=>x+y,-1,[3])");
            Object r = jep.evaluate(n);
            // One element folds to itself, 3.0, not the default.
            Assertions.assertEquals(3.0, r);
        }

        @Test
        public void testReduce() throws JepException {
            // first create the function
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[1..4] . reduce(1,Prod)");
            // reduce(seed, f) starts from the seed 1: 1*1*2*3*4 = 24.
            Object r = jep.evaluate(n);
            Assertions.assertEquals(24.0, r);
        }

        @Test
        public void testReduceEmpty() throws JepException {
            // first create the function
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[] . reduce(1,Prod)");
            // An empty list returns the seed 1 unchanged.
            Object r = jep.evaluate(n);
            Assertions.assertEquals(1.0, r);
        }

        @Test
        public void testReduceSingle() throws JepException {
            // first create the function
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[5] . reduce(1,Prod)");
            Object r = jep.evaluate(n);
            // One element gives 1*5 = 5.
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testReduce2() throws JepException {
            // Reduce is registered under a new name through the general chained wrapper, to show
            // that the wrapper passes the seed and the lambda through; the results match the
            // built-in reduce.
            jep.addFunction("reduce2", new ChainedGeneralFunction(new Reduce()));
            jep.reinitializeComponents();
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[] . reduce2(1,Prod)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(1.0, r);
        }

        @Test
        public void testReduce2Empty() throws JepException {
            jep.addFunction("reduce2", new ChainedGeneralFunction(new Reduce()));
            jep.reinitializeComponents();
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[] . reduce2(1,Prod)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(1.0, r);
        }

        @Test
        public void testReduce2Single() throws JepException {
            jep.addFunction("reduce2", new ChainedGeneralFunction(new Reduce()));
            jep.reinitializeComponents();
            Node def = jep.parse("Prod = [x,y]=>x*y");
            jep.evaluate(def);
            // now test the function
            Node n = jep.parse("[5] . reduce2(1,Prod)");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testVSqrt() throws JepException {
            // ExternalMap applies SquareRoot to each element, and the ChainedUnaryFunction wrapper
            // lets it be written as list . vsqrt().
            jep.addFunction("vsqrt", new ChainedUnaryFunction(new ExternalMap(new SquareRoot())));
            jep.reinitializeComponents();
            Node n = jep.parse("[1,4,9,16] . vsqrt()");
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testTerminalNaryBinaryWithStart() throws JepException {
            // TerminalNaryBinaryFunction folds the list with Add starting from 0.0, giving 55 for
            // 1..10.
            jep.addFunction("sum", new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
            jep.reinitializeComponents();
            Node n = jep.parse("[1..10] . sum()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(55.0, r);
        }

        @Test
        public void testTerminalNaryBinaryWithStartEmpty() throws JepException {
            jep.addFunction("sum", new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
            jep.reinitializeComponents();
            Node n = jep.parse("[] . sum()");
            Object r = jep.evaluate(n);
            // Because of the start value 0.0, an empty list sums to 0.0 instead of failing as fold
            // does.
            Assertions.assertEquals(0.0, r);
        }

        @Test
        public void testTerminalNaryBinaryWithStartOne() throws JepException {
            jep.addFunction("sum", new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
            jep.reinitializeComponents();
            Node n = jep.parse("[5] . sum()");
            Object r = jep.evaluate(n);
            // One element gives 0.0+5 = 5.
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testFirst() throws JepException {
            // first returns the range's first value, 3.
            Node n = jep.parse("[3..100] . first()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(3.0, r);
        }

        @Test
        public void testFirstOne() throws JepException {
            Node n = jep.parse("[3] . first()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(3.0, r);
        }

        @Test
        public void testFirstNone() throws JepException {
            final Node n = jep.parse("[] . first()");
            // first on an empty list raises EvaluationException, unlike firstOr.
            Assertions.assertThrows(EvaluationException.class, () -> {
                jep.evaluate(n);
            });
        }

        @Test
        public void test_firstOr() throws Exception {
            Node n = jep.parse("[3,2,9,6,8] . firstOr(0)");
            Assertions.assertEquals("3.0", jep.evaluate(n).toString());
        }

        @Test
        public void test_firstOrNone() throws Exception {
            Node n = jep.parse("[] . firstOr(0)");
            // On an empty list firstOr yields its argument 0 as 0.0.
            Assertions.assertEquals("0.0", jep.evaluate(n).toString());
        }

        @Test
        public void testLast() throws JepException {
            // last returns the range's final value, 100.
            Node n = jep.parse("[3..100] . last()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(100.0, r);
        }

        @Test
        public void testLastOne() throws JepException {
            Node n = jep.parse("[3] . last()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(3.0, r);
        }

        @Test
        public void testLastNone() throws JepException {
            final Node n = jep.parse("[] . last()");
            // last on an empty list raises EvaluationException.
            Assertions.assertThrows(EvaluationException.class, () -> {
                jep.evaluate(n);
            });
        }

        @Test
        public void testMax() throws JepException {
            Node n = jep.parse("[5,3,7,9,3] . max()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(9.0, r);
        }

        @Test
        public void testMaxOne() throws JepException {
            Node n = jep.parse("[5] . max()");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);
        }

        @Test
        public void testMaxNone() throws JepException {
            // max has no value to return for an empty list and throws.
            final Node n = jep.parse("[] . max()");
            Assertions.assertThrows(EvaluationException.class, () -> {
                jep.evaluate(n);
            });
        }

        /**
         * '->' stores the left value in the variable on its right and also returns it, so both the
         * variable and the result equal 55. The expression 5 -> v[1] writes into the first element
         * of the list already held in v, because indexing is 1-based, and the list keeps its
         * length of 10.
         */
        @Test
        public void testSendTo() throws JepException {
            jep.addFunction("sum", new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
            jep.reinitializeComponents();

            // x is added before parsing. v is never added, yet after the send-to its value can be
            // read back.
            jep.addVariable("x");
            Node n = jep.parse("[1..10] . sum() -> x");
            Object r = jep.evaluate(n);
            Assertions.assertEquals(55.0, jep.getVariableValue("x"));
            Assertions.assertEquals(55.0, r);

            n = jep.parse("[1..10] -> v");
            r = jep.evaluate(n);
            Assertions.assertTrue(r instanceof List<?>);
            List<?> lr = (List<?>) r;
            Assertions.assertEquals(10, lr.size());
            Assertions.assertEquals(1.0, lr.get(0));
            Assertions.assertEquals(10.0, lr.get(9));

            n = jep.parse("5 -> v[1]");
            r = jep.evaluate(n);
            Assertions.assertEquals(5.0, r);

            List<?> var = (List<?>) jep.getVariableValue("v");
            Assertions.assertEquals(10, var.size());
            Assertions.assertEquals(5.0, var.get(0));
            Assertions.assertEquals(10.0, var.get(9));
        }

        @Test
        public void testDot() throws JepException {
            // Replaces '.' with an OverloadedFunctionByStructure that chains when the node's right
            // child holds a ChainedFunctionI and otherwise computes Dot. For example, [1,2,3] .
            // [4,5,6] = 4+10+18 = 32, while [1,2,3] . map(x=>x^2) chains. The choice looks only at
            // the right child, so a variable or range on the left works either way.
            jep.getOperatorTable().getDot().setPFMC(new OverloadedFunctionByStructure(
                    new ChainingOpPfmc(), new Dot(), n -> n.jjtGetChild(1).getPFMC() instanceof ChainedFunctionI));
            jep.reinitializeComponents();

            Node e = jep.parse("[1,2,3] . [4,5,6]");
            Object vx = jep.evaluate(e);
            Assertions.assertEquals(32.0, vx);

            e = jep.parse("[1,2,3] . map(x=>x^2)");
            vx = jep.evaluate(e);
            Assertions.assertEquals("[1.0, 4.0, 9.0]", vx.toString());

            e = jep.parse("v=[1,2,3]");
            jep.evaluate(e);

            e = jep.parse("v . [4,5,6]");
            vx = jep.evaluate(e);
            Assertions.assertEquals(32.0, vx);

            e = jep.parse("v=[1,2,3]");
            jep.evaluate(e);

            e = jep.parse("v . map(x=>x^2)");
            vx = jep.evaluate(e);
            Assertions.assertEquals("[1.0, 4.0, 9.0]", vx.toString());

            // Ranges on both sides still give the dot product 1*4+2*5+3*6 = 32.
            e = jep.parse("[1..3] . [4..6]");
            vx = jep.evaluate(e);
            Assertions.assertEquals(32.0, vx);

            e = jep.parse("[1..3] . map(x=>x^2)");
            vx = jep.evaluate(e);
            Assertions.assertEquals("[1.0, 4.0, 9.0]", vx.toString());
        }

        @Test
        public void testAppend() throws Exception {
            // The parsed tree is not kept; evaluate() with no argument evaluates the tree from the
            // last parse.
            jep.parse("[1,2,3,4,5] . append([7,8,9])");
            Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]", jep.evaluate().toString());
        }

        @Test
        public void testMerge() throws JepException {
            // merge pairs elements by position: 2^1, 3^2, 3^3, 3^4, 2^5.
            jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..5])");
            Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0, 32.0]", jep.evaluate().toString());
        }

        @Test
        public void testMergeShortL() throws JepException {
            // A shorter receiver cuts the result to its four elements.
            jep.parse("[2,3,3,3] . merge([x,y]=>x^y, [1..5])");
            Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0]", jep.evaluate().toString());
        }

        @Test
        public void testMergeShortR() throws JepException {
            // A shorter argument list likewise gives four elements.
            jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..4])");
            assertEquals("[2.0, 9.0, 27.0, 81.0]", jep.evaluate().toString());
        }

        /**
         * Replaces the variable table and factory with publishing versions that share one
         * SubmissionPublisher, and subscribes a listener that prints changes to the variable named
         * lambda1::x. The definitions are parsed, resolved and evaluated in order, because
         * PrimeFactors uses primes. conseq.map(PrimeFactors) passes a named lambda to map: 8 keeps
         * only 2, and 12 keeps 2 and 3.
         */
        @Test
        public void testConseq() throws JepException {
            // The table and the factory both post to this one publisher, so the subscriber below
            // receives changes from both.
            SubmissionPublisher pub = PublishingVariableTable.createCurrentThreadPublisher();
            var table = new PublishingVariableTable(pub);
            var factory = new PublishingVariableFactory(pub);
            jep.setComponents(table, factory);

            pub.subscribe(new VariableTableSubscriber() {

                @Override
                public void variableChanged(String name, Object old, Object val) {
                    // Only changes to lambda1::x are printed; other changes and all additions are
                    // ignored.
                    if (name.equals("lambda1::x"))
                        System.out.println("variableChanged " + name + " " + val);
                }

                @Override
                public void variableAdded(String name, Object val) {
                }

            });

            OverloadResolver resolver = new OverloadResolver();
            for (String s : new String[] {
                    "primes = [2,3,5]",
                    "conseq = [8, 12]",
                    "PrimeFactors = x => primes.filter(p=>x%p==0)" }) {
                Node n = jep.parse(s);
                resolver.visit(n);
                jep.evaluate(n);
            }

            Node conseq = jep.parse("conseq.map(PrimeFactors)");
            Object o = jep.evaluate(conseq);
            System.out.println(o);
            assertEquals("[[2.0], [2.0, 3.0]]", o.toString());
        }

        /**
         * Uses the same data as testConseq, but calls PrimeFactors inside an inline lambda through
         * apply. This test first re-registers apply as a ChainedNaryFunction around Apply, without
         * a following reinitializeComponents.
         */
        @Test
        public void testConseq2() throws JepException {

            jep.addFunction("apply", new ChainedNaryFunction(new Apply()));
            // PublishingVariableTable with current thread publisher
            SubmissionPublisher pub = PublishingVariableTable.createCurrentThreadPublisher();
            var table = new PublishingVariableTable(pub);
            // with a publishing variable factory
            var factory = new PublishingVariableFactory(pub);
            jep.setComponents(table, factory);

            pub.subscribe(new VariableTableSubscriber() {

                @Override
                public void variableChanged(String name, Object old, Object val) {
                    if (name.equals("lambda1::x"))
                        System.out.println("variableChanged " + name + " " + val);
                }

                @Override
                public void variableAdded(String name, Object val) {
                }

            });

            OverloadResolver resolver = new OverloadResolver();
            for (String s : new String[] {
                    "primes = [2,3,5]",
                    "conseq = [8, 12]",
                    "PrimeFactors = x => primes.filter(p=>x%p==0)" }) {
                Node n = jep.parse(s);
                resolver.visit(n);
                jep.evaluate(n);
            }

            Node conseq = jep.parse("conseq.map(x=>apply(PrimeFactors,x))");
            Object o = jep.evaluate(conseq);
            System.out.println(o);
            assertEquals("[[2.0], [2.0, 3.0]]", o.toString());
        }

        @Test
        public void test_distinct() throws Exception {
            // Duplicates are removed: [1,2,3,2,1] gives [1,2,3].
            Node n = jep.parse("[1,2,3,2,1] . distinct()");
            assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(n).toString());
            n = jep.parse(
                    "[+0.0, 1,2,3,2,1, -0.0] . map(x=> x==0 ? 0 : x) . distinct() . nsort()");
            assertEquals("[0.0, 1.0, 2.0, 3.0]", jep.evaluate(n).toString());
            // Infinities and NaN enter the expression through variables.
            jep.addVariable("inf", Double.POSITIVE_INFINITY);
            jep.addVariable("ninf", Double.NEGATIVE_INFINITY);
            jep.addVariable("nan", Double.NaN);

            n = jep.parse(
                    "[inf, ninf, nan ,inf, ninf, nan] . map(x=> x==0 ? 0 : x) . distinct() . nsort()");
            // Repeated infinities and NaNs collapse to one each, and nsort puts NaN after
            // +Infinity.
            assertEquals("[-Infinity, Infinity, NaN]", jep.evaluate(n).toString());
        }

        @Test
        public void testAddMap() throws Exception {
            // A list built by map is an ordinary list for '+', which adds element by element.
            Node n = jep.parse("v = [1..5] . map(x=>x^2)");
            assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", jep.evaluate(n).toString());
            n = jep.parse("v+v");
            assertEquals("[2.0, 8.0, 18.0, 32.0, 50.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testAddFilter() throws Exception {
            // Only the odd values 1, 3, 5 remain, and v+v doubles them.
            Node n = jep.parse("v = [1..5] . filter(x=>x%2==1)");
            assertEquals("[1.0, 3.0, 5.0]", jep.evaluate(n).toString());
            n = jep.parse("v+v");
            assertEquals("[2.0, 6.0, 10.0]", jep.evaluate(n).toString());
        }

        @Test
        public void testCalcE() throws JepException {
            // Sum and Prod fold a sequence, Fact uses Prod over [1..n] with Fact(0)=1, and E is
            // the sum of 1/k! for k = 0 to 18, which is within 1e-9 of e.
            String s = """
                    Sum = seq => seq . fold([x,y]=>x+y);
                    Prod = seq => seq . fold([x,y]=>x*y);
                    Fact = n => n==0 ? 1 : [1..n] . apply(Prod);
                    E = [0..18] .  map(x=>1/(x . apply(Fact))) . apply(Sum);
                    """;
            jep.initMultiParse(s);
            Object p = null;
            // Each line is parsed and evaluated in turn, so every name exists before a later line
            // uses it, and p ends up holding E.
            for (String line : s.split("\n")) {
                Node n = jep.parse(line);
                p = jep.evaluate(n);
            }
            assertEquals(Math.E, ((Double) p).doubleValue(), 1e-9);
        }

        /**
         * Checks precedence by looking at each tree's root operator. '.' binds tighter than '+',
         * so [1,2] + [1,2] . map(x=>x^2) is [1,2]+[1,4] = [2,6]. The ternary binds tighter than
         * both the range and send-to, send-to sits inside a lambda body, and assignment sits above
         * the lambda.
         */
        @Test
        public void testOperatorPrecedence() throws JepException {
            Node n = jep.parse("[1,2] + [1,2] . map(x=>x^2)");
            assertEquals(jep.getOperatorTable().getAdd(), n.getOperator());
            assertEquals(overloadedOp, n.jjtGetChild(1).getOperator());
            assertEquals("[2.0, 6.0]", jep.evaluate(n).toString());

            // These trees are parsed but never evaluated, so x and y need no values.
            n = jep.parse("[x ? 1 : 2 .. y ? 3 : 4]");
            assertEquals(jep.getOperatorTable().getRange(), n.getOperator());
            assertEquals(ternOp, n.jjtGetChild(0).getOperator());
            assertEquals(ternOp, n.jjtGetChild(1).getOperator());

            n = jep.parse("x ? 1 : 2 -> y");
            assertEquals(sendTo, n.getOperator());
            assertEquals(ternOp, n.jjtGetChild(0).getOperator());

            n = jep.parse("x => x -> y");
            assertEquals(lambdaOp, n.getOperator());
            assertEquals(sendTo, n.jjtGetChild(1).getOperator());

            n = jep.parse("Sq = x => x");
            assertEquals(jep.getOperatorTable().getAssign(), n.getOperator());
            assertEquals(lambdaOp, n.jjtGetChild(1).getOperator());
        }

        /**
         * A description that contains the package name counts as missing, as the failure message
         * says. Every offending entry is printed before the single fail at the end, so one run
         * lists all of them.
         */
        @Tag("function_descriptions")
        @Test
        public void testAllFunctionsHaveDescriptions() throws IOException {
            if (PRINT_RESULTS) {
                System.out.println(jep.getFunctionTable().getClass().getName());
            }
            boolean fail = false;
            for (Map.Entry<String, PostfixMathCommandI> e : jep.getFunctionTable().entrySet()) {
                String d = (e.getValue()).getDescription();
                if (d.contains("com.brarovel")) {
                    System.out.println(e.getKey() + "\t" + d);
                    fail = true;
                } else if (PRINT_RESULTS) {
                    System.out.println(e.getKey() + "\t" + d);
                }
            }
            if (fail)
                fail("Some functions have no description");
        }

        /**
         * Operators are sorted by precedence only to order the printout. An operator without a
         * command is reported as the text null, which passes the check.
         */
        @Tag("operator_descriptions")
        @Test
        public void testAllOperatorHaveDescriptions() throws IOException {
            boolean fail = false;
            List<Operator> ol = jep.getOperatorTable().getOperators().stream()
                    .sorted((a, b) -> Integer.compare(a.getPrecedence(), b.getPrecedence()))
                    .toList();
            for (Operator op : ol) {
                String d = op.getPFMC() == null ? "null" : op.getPFMC().getDescription();
                if (d.contains("com.brarovel")) {
                    System.out.println(op.getSymbol() + "\t" + d);
                    fail = true;
                } else if (PRINT_RESULTS) {
                    System.out.println(op.getSymbol() + "\t" + d);
                }
            }
            if (fail)
                fail("Some operators have no description");
        }

        /**
         * Every registered function goes through check_pfmcHasValidInherits.
         */
        @Test
        public void testAllFunctionsHaveValidInheritance() throws IOException {
            for (Map.Entry<String, PostfixMathCommandI> e : jep.getFunctionTable().entrySet()) {
                check_pfmcHasValidInherits(e.getValue());
            }
        }

        /**
         * Every operator's command goes through the same check.
         */
        @Test
        public void testAllOperatorsHaveValidInheritance() throws IOException {
            for (Operator op : jep.getOperatorTable().getOperators()) {
                check_pfmcHasValidInherits(op.getPFMC());
            }
        }

        /**
         * A command that extends one of the fixed-arity bases (unary, binary, n-ary binary, n-ary
         * or nullary) must not also implement CallbackEvaluationI or ChainedFunctionI, and a
         * violation fails with the command in the message. A null command passes, since instanceof
         * is false for null.
         */
        public void check_pfmcHasValidInherits(PostfixMathCommandI pfmc) {
            var isUnary = pfmc instanceof UnaryFunction;
            var isBinary = pfmc instanceof BinaryFunction;
            var isNaryBinary = pfmc instanceof NaryBinaryFunction;
            var isNary = pfmc instanceof NaryFunction;
            var isNullary = pfmc instanceof NullaryFunction;
            var isCallback = pfmc instanceof CallbackEvaluationI;
            var isChained = pfmc instanceof ChainedFunctionI;

            var isFixedArity = isUnary || isBinary || isNaryBinary || isNary || isNullary;

            assertFalse(isFixedArity && isCallback,
                    "Function " + pfmc + " cannot be both a Callback and a Unary/Binary/Nary/Nullary function");
            assertFalse(isFixedArity && isChained,
                    "Function " + pfmc + " cannot be both a Chained and a Unary/Binary/Nary/Nullary function");

        }

    }

    /**
     * Uses the same operator table and parser as ChainedSetup but with a ChainableFunctionSet,
     * whose functions can be written as receiver . f(args) or called directly with the sequence as
     * an argument; many tests pair the two forms.
     */
    @Nested
    public class ChainableSetup {
        private Operator lambdaOp;
        private TernaryOperator ternOp;
        private Operator sendTo;
        private Operator overloadedOp;

        @BeforeEach
        public void setUp() throws Exception {
            ChainedOperatorTable opTab = new ChainedOperatorTable("=>", "..", "->", true);
            lambdaOp = opTab.getLambdaDef();
            ternOp = opTab.getTernary();
            sendTo = opTab.getSendTo();
            overloadedOp = opTab.getOperator(ChainedOperatorTable.ChainedOperators.OVERLOADED_CHAINED);
            ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
            lp = new StandardListProcessor();
            ChainableFunctionSet fun = new ChainableFunctionSet();
            jep = new Jep(opTab, parser, lp, fun);
        }

        /**
         * The same expectations as the chained version, with the expected values written as boxed
         * Boolean and Double.
         */
        @Test
        public void test_anyMatch() throws Exception {
            Node n = jep.parse("[1,3,5] . anyMatch(x=> x%2==0)");
            Object r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("[1,2,3] . anyMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("[] . anyMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);

            n = jep.parse("[1,3,5] . allMatch(x=> x%2==1)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("[5] . allMatch(x=> x%2==1)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("[1,2,3] . allMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("[5] . allMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("[] . allMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);

            n = jep.parse("[1,3,5] . noneMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("[1,2,3] . noneMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("[] . noneMatch(x=> x%2==0)");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);

            n = jep.parse("[1,2,3] . firstMatchOr(x=> x%2==0, -1)");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(2), r);
            n = jep.parse("[1,3,5] . firstMatchOr(x=> x%2==0,-1)");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(-1), r);
            n = jep.parse("[] . firstMatchOr(x=> x%2==0,-1)");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(-1), r);
        }

        /**
         * Direct calls take the sequence last, as in anyMatch(lambda, list) or
         * firstMatchOr(lambda, default, list), and must agree with the chained results.
         */
        @Test
        public void test_anyMatchUnchained() throws Exception {
            Node n = jep.parse("anyMatch(x=> x%2==0, [1,3,5])");
            Object r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("anyMatch(x=> x%2==0, [1,2,3])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("anyMatch(x=> x%2==0, [])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);

            n = jep.parse("allMatch(x=> x%2==1, [1,3,5])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("allMatch(x=> x%2==1, [5])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("allMatch(x=> x%2==0, [1,2,3])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("allMatch(x=> x%2==0, [5])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("allMatch(x=> x%2==0, [])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);

            n = jep.parse("noneMatch(x=> x%2==0, [1,3,5])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);
            n = jep.parse("noneMatch(x=> x%2==0, [1,2,3])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(false), r);
            n = jep.parse("noneMatch(x=> x%2==0, [])");
            r = jep.evaluate(n);
            assertEquals(Boolean.valueOf(true), r);

            n = jep.parse("firstMatchOr(x=> x%2==0, -1, [1,2,3])");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(2), r);
            n = jep.parse("firstMatchOr(x=> x%2==0, -1, [1,3,5])");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(-1), r);
            n = jep.parse("firstMatchOr(x=> x%2==0, -1, [])");
            r = jep.evaluate(n);
            assertEquals(Double.valueOf(-1), r);
        }

        /**
         * Repeats ChainedSetup.test_unchaining with chainable functions; the rewritten shapes and
         * values are the same with either function set installed.
         */
        @Test
        /*
         [1..5] . last()
         [1..5] . map(x=>x^2)
         [1..5] . map(x=>x^2) . last()
         [1..5] . firstOr(7)
         5 . chained(x=>x^2)
         5 . chained([n,x]=>x^n,3)
         5 . apply(x=>x^2)
         [1..5] . chained([n,seq]=>seq.map(x=>x^n),3)
         */
        public void test_unchaining() throws JepException {
            RewriteVisitor rw = new RewriteVisitor();
            rw.add(new UnchainingRewriteRule());
            rw.init(jep);
            OverloadResolver or = new OverloadResolver();
            or.init(jep);

            /*[1..5] . last()*/
            Node node = jep.parse("[1..5] . last()");
            or.visit(node);
            assertInstanceOf(ChainingOpPfmc.class, node.getPFMC());
            assertInstanceOf(ChainedFunctionI.class, node.jjtGetChild(1).getPFMC());
            // before keeps the unrewritten tree for the printout, because node is reassigned to
            // the rewrite.
            Node before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Last.class, node.getPFMC());
            assertEquals(1, node.jjtGetNumChildren());
            Node n2 = node.jjtGetChild(0);
            assertInstanceOf(LambdaRange.class, n2.getPFMC());
            assertEquals("5.0", jep.evaluate(node).toString());

            /* [1..5] . map(x=>x^2) */
            node = jep.parse("[1..5] . map(x=>x^2)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // Same as the chained case: LambdaMap with the lambda generator first and the range
            // second.
            assertInstanceOf(LambdaMap.class, node.getPFMC());
            assertEquals(2, node.jjtGetNumChildren());
            Node n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            assertInstanceOf(LambdaRange.class, node.jjtGetChild(1).getPFMC());
            assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", jep.evaluate(node).toString());


            /* [1..5] . map(x=>x^2) . last() */
            node = jep.parse("[1..5] . map(x=>x^2) . last()");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Last.class, node.getPFMC());
            assertEquals(1, node.jjtGetNumChildren());
            Node n3 = node.jjtGetChild(0);
            assertInstanceOf(LambdaMap.class, n3.getPFMC());
            assertEquals(2, n2.jjtGetNumChildren());
            n1 = n3.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = n3.jjtGetChild(1);
            assertInstanceOf(LambdaRange.class, n2.getPFMC());
            assertEquals("25.0", jep.evaluate(node).toString());
            assertEquals("last(map(x=>x^2.0,[1.0..5.0]))",jep.toString(node));

            /* [1..5] . firstOr(7) */
            node = jep.parse("[1..5] . firstOr(7)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // The range is the first child and the default 7 the second, and the non-empty range
            // yields 1.0.
            assertInstanceOf(FirstOr.class, node.getPFMC());
            assertEquals(2, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaRange.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            assertEquals("1.0", jep.evaluate(node).toString());

            /* 5 . chained(x=>x^2) */
            node = jep.parse("5 . chained(x=>x^2)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Apply.class, node.getPFMC());
            assertEquals(2, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            assertEquals("25.0", jep.evaluate(node).toString());

            /* 5 . chained([n,x]=>x^n,3) */
            node = jep.parse("5 . chained([n,x]=>x^n,3)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            // The children are the lambda, then the constant 3, then the receiver 5, so the value
            // is 5^3 = 125.
            assertInstanceOf(Apply.class, node.getPFMC());
            assertEquals(3, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            assertEquals(3d, n2.getValue());
            n2 = node.jjtGetChild(2);
            assertInstanceOf(ASTConstant.class, n2);
            assertEquals(5d, n2.getValue());
            assertEquals("125.0", jep.evaluate(node).toString());

            /* 5 . apply(x=>x^2) */
            node = jep.parse("5 . apply(x=>x^2)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Apply.class, node.getPFMC());
            assertEquals(2, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            assertEquals("25.0", jep.evaluate(node).toString());

            /*  [1..5] . chained([n,seq]=>seq.map(x=>x^n),3) */
            node = jep.parse("[1..5] . chained([n,seq]=>seq.map(x=>x^n),3)");
            or.visit(node);
            before = node;
            node = rw.rewrite(node,false);
            if(PRINT_RESULTS) {
                TreeAnalyzer ta = new TreeAnalyzer();
                ta.analyze(before);
                System.out.println(jep.toString(before)+" \tNodes "+ta.getNumNodes()+" depth "+ta.getMaxDepth());

                TreeAnalyzer ta2 = new TreeAnalyzer();
                ta2.analyze(node);
                System.out.println(" "+jep.toString(node)+"\tNodes "+ta2.getNumNodes()+" depth "+ta2.getMaxDepth());
            }
            assertInstanceOf(Apply.class, node.getPFMC());
            assertEquals(3, node.jjtGetNumChildren());
            n1 = node.jjtGetChild(0);
            assertInstanceOf(LambdaFunGenerator.class, n1.getPFMC());
            n2 = node.jjtGetChild(1);
            assertInstanceOf(ASTConstant.class, n2);
            n2 = node.jjtGetChild(2);
            assertInstanceOf(LambdaRange.class, n2.getPFMC());

            assertEquals(2, n1.jjtGetNumChildren());
            Node n4 = n1.jjtGetChild(1);
            assertInstanceOf(LambdaMap.class, n4.getPFMC());
            assertEquals(2, n4.jjtGetNumChildren());
            assertInstanceOf(LambdaFunGenerator.class, n4.jjtGetChild(0).getPFMC());
            assertInstanceOf(ASTVarNode.class, n4.jjtGetChild(1));
            assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", jep.evaluate(node).toString());
        }

        /**
         * Builds the primes below N=100 in five ways and compares each with the same 25-element
         * list: a recursive PrimeBuild called through apply, the same recursion through a chained
         * define, iterate over [seq,i] states, reduce over [2..sqrt(N)], and a reduce that appends
         * each candidate no earlier prime divides.
         */
        @Test
        public void test_primes_builders() throws Exception {
            OverloadResolver or = new OverloadResolver();
            Node node, node2;

            jep.setVariable("N",100);
            String primesAstring100 = "[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]";

            node = jep.parse("candidates = [2..N]");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);

            // RmMul keeps w itself and every value that w does not divide.
            node = jep.parse("RmMul = [w,seq] => filter(x=> x==w || x%w!=0, seq)");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);

            // PrimeBuild stops once the square of the n-th remaining value exceeds N; otherwise it
            // removes that value's multiples and recurses with n+1. For N=100 it sieves with 2, 3,
            // 5 and 7; then the fifth value is 11, and since 121 > 100 the list is returned.
            node = jep.parse("PrimeBuild = [n,seq] => " +
                    "seq[n]^2 > N ?" +
                    " seq : " +
                    "apply(PrimeBuild,n+1," +
                    "    apply(RmMul,seq[n],seq))");
            // The recursive definition goes through the resolver before it is evaluated.
            or.visit(node);
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);
            node = jep.parse("apply(PrimeBuild,1,candidates)");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            assertEquals(primesAstring100, jep.evaluate(node).toString());

            // With the chained kind, seq . chRmMul(p) passes p as w and the receiver as seq.
            node = jep.parse("define('chRmMul', [w,seq] => filter(x=> x==w || x%w!=0, seq), 'chained rm mul', 'Function,Chained')");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);

            // seq . chRmMul(seq[n]) . chained(PrimeBuild2,n+1) calls PrimeBuild2 with n+1 first
            // and the sieved list last, matching its [n,seq] parameters.
            node = jep.parse("PrimeBuild2 = [n,seq] => " +
                    "seq[n]^2 > N ?" +
                    " seq : " +
                    "seq  . chRmMul(seq[n]) " +
                    "   . chained(PrimeBuild2,n+1)");
            or.visit(node);
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            jep.evaluate(node);

            node = jep.parse("apply(PrimeBuild2,1,candidates)");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            assertEquals(primesAstring100, jep.evaluate(node).toString());

            // iterate walks states [seq,i]. Each step sieves by seq[i] and increments i while the
            // square of the previous index's value stays below N. last() takes the final state,
            // and the apply destructures it to keep seq.
            node = jep.parse("iterate([candidates,1], [[seq,i]]=>[seq . chRmMul(seq[i]), i+1], [[seq,i]]=>(seq[i>1?i-1:1])^2<N ). last() . apply([[seq,n]]=>seq)");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            assertEquals(primesAstring100, jep.evaluate(node).toString());


            // reduce runs RmMul for n = 2 to 10, starting from candidates. Sieving by a composite
            // such as 4 removes nothing the earlier primes did not already remove, so the result
            // is the same prime list.
            node = jep.parse("[2..sqrt(N)] . reduce(candidates,[seq,n]=>seq. chained(RmMul,n));");
            if(PRINT_RESULTS) {
                jep.println(node);
            }
            assertEquals(primesAstring100, jep.evaluate(node).toString());

            // isComposite(n, primes) is true when some prime other than n divides n; the map and
            // firstOr pair turns a non-empty filter result into true and an empty one into false.
            node2 = jep.parse("define('isComposite', [n,primes] => primes.filter(p=>p!=n && n%p ==0 ) . map(x=>true) . firstOr(false),'true if multiple of any prime')");
            if(PRINT_RESULTS) {
                jep.println(node2);
            }
            jep.evaluate(node2);

            // Starting from [], each candidate is appended unless a prime already collected
            // divides it: 2 and 3 are kept, 4 is rejected by 2, 5 is kept, and so on.
            node2 = jep.parse("candidates . reduce([], [pr,n] => isComposite(n,pr) ? pr : pr . append(n) )");
            if(PRINT_RESULTS) {
                jep.println(node2);
            }
            assertEquals(primesAstring100, jep.evaluate(node2).toString());

        }
		
		/**
		 * Defines set helpers with the kind 'Function,Chained', where the receiver fills the last
		 * parameter. O . union(P) therefore runs with s1=P and s2=O, giving P followed by the
		 * elements of O not in P: [2,3] then 1. primes() returns the primes under 20, and
		 * while(p=>p<5) cuts them to [2,3]. Each tree is resolved before it is evaluated.
		 */
		@Test
		public void test_intersection_define() throws Exception {
			OverloadResolver or = new OverloadResolver();
			or.init(jep);
			Node node;

			// A zero-parameter lambda, so primes() returns the fixed list.
			node = jep.parse("define('primes', [] => [2,3,5,7,11,13,17,19], 'primes < 20')");
			or.visit(node);
			jep.println(node);
			jep.evaluate(node);

			// contains(a, s) is true when some element of s equals a; written as s . contains(v),
			// it checks v against s.
			node = jep.parse("define('contains', [a,s] => s.filter(v=>a==v).map(x=>true).firstOr(false), 'element contained in set', 'Function,Chained')");
			or.visit(node);
			jep.println(node);
			jep.evaluate(node);
			// reinitializeComponents runs after contains is defined and before intersection, whose
			// body calls contains through '.'.
			jep.reinitializeComponents();
			
			node = jep.parse("define('intersection', [s1,s2] => s1 . filter(u=>s2.contains(u)), 'intersection of two sets', 'Function,Chained')");
			or.visit(node);
			jep.println(node);
			jep.evaluate(node);
			
			node = jep.parse("define('union', [s1,s2] => s1 . append( s2 . filter(v=>! ( s1 . contains(v))) ) , 'union of two sets', 'Function,Chained')");
			or.visit(node);
			jep.println(node);
			jep.evaluate(node);
		
			node = jep.parse("O=[1.0, 3.0]");
			jep.evaluate(node);
			node = jep.parse("P=[2.0, 3.0]");
			jep.evaluate(node);
			
			// With s1=P and s2=O, P is filtered by membership in O, which leaves 3.
			node = jep.parse("O . intersection(P)");
			or.visit(node);
			jep.println(node);
			Object val = jep.evaluate(node);
			Assertions.assertEquals("[3.0]",val.toString());
			
			node = jep.parse("P . intersection(O)");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			Assertions.assertEquals("[3.0]",val.toString());

			node = jep.parse("primes().while(p=>p<5) . intersection( [1..4] . filter(x=>x%2==1))");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			Assertions.assertEquals("[3.0]",val.toString());
			
			node = jep.parse("[1..4] . filter(x=>x%2==1) . intersection(primes().while(p=>p<5))");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			Assertions.assertEquals("[3.0]",val.toString());
			

			
			node = jep.parse("O . union(P)");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			// P=[2,3] comes first, then 1 from O, the only element of O not in P.
			Assertions.assertEquals("[2.0, 3.0, 1.0]",val.toString());

			node = jep.parse("P . union(O)");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			// Reversed: O=[1,3] then 2.
			Assertions.assertEquals("[1.0, 3.0, 2.0]",val.toString());

			node = jep.parse("primes().while(p=>p<5) . union( [1..4] . filter(x=>x%2==1))");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			Assertions.assertEquals("[1.0, 3.0, 2.0]",val.toString());

			node = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5))");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			Assertions.assertEquals("[2.0, 3.0, 1.0]",val.toString());

			node = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5)) . union([2..4])");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			// [1,3] . union([2,3]) is [2,3,1]; the union with [2..4] then gives [2,3,4] followed
			// by 1.
			Assertions.assertEquals("[2.0, 3.0, 4.0, 1.0]",val.toString());

			node = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5) . union([2..4]))");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			// The inner union is [2,3,4], and uniting [1,3] with it appends 1.
			Assertions.assertEquals("[2.0, 3.0, 4.0, 1.0]",val.toString());

			node = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5)) . intersection([2..4])");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			// Intersecting [2,3,1] with [2..4] filters [2,3,4] by membership in [2,3,1], which
			// gives [2,3].
			Assertions.assertEquals("[2.0, 3.0]",val.toString());

			node = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5) . intersection([2..4]))");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			// The inner [2,3] . intersection([2,3,4]) is [2,3], and [1,3] . union of that is [2,3]
			// followed by 1.
			Assertions.assertEquals("[2.0, 3.0, 1.0]",val.toString());
		}

		@Test
	    public void test_chained() throws JepException {
			
	         // Inside the lambda, map is called in direct form, map(lambda, seq), which the
	         // chainable set accepts.
	         Node n = jep.parse("[1..5] . chained([n,seq]=>map(x=>x^n,seq),3)");
	         if(PRINT_RESULTS)jep.println(n);
	         Object result = jep.evaluate(n);
	         if(PRINT_RESULTS)System.out.println("\t"+result);
	         Assertions.assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", result.toString());
		}

		@Test
		public void test_accumulate() throws Exception {
			Node n = jep.parse("[1,2,3] . accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
			Assertions.assertEquals("[[1.0, 1.0], [2.0, 3.0], [3.0, 6.0]]",jep.evaluate(n).toString());
			n = jep.parse("[].accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
			Assertions.assertEquals("[]",jep.evaluate(n).toString());
			n = jep.parse("[1..5] . accumulate(0,[tot,x]=>tot+x)");
			Assertions.assertEquals("[1.0, 3.0, 6.0, 10.0, 15.0]",jep.evaluate(n).toString());
		}
		@Test
		public void test_accumulate_unchained() throws Exception {
			// The direct form accumulate(seed, lambda, seq) gives the same states as the chained
			// form.
			Node n = jep.parse("accumulate([0,0],[[val,tot],x]=>[x,tot+x],[1,2,3])");
			Assertions.assertEquals("[[1.0, 1.0], [2.0, 3.0], [3.0, 6.0]]",jep.evaluate(n).toString());
			n = jep.parse("accumulate([0,0],[[val,tot],x]=>[x,tot+x],[])");
			Assertions.assertEquals("[]",jep.evaluate(n).toString());
			n = jep.parse("accumulate(0,[tot,x]=>tot+x,[1..5])");
			Assertions.assertEquals("[1.0, 3.0, 6.0, 10.0, 15.0]",jep.evaluate(n).toString());
		}

		@Test
		public void testMapFold() throws JepException {
			Node n = jep.parse("[1..5] . map(x=>x^2) . fold([x,y]=>x+y)");
			Object result = jep.evaluate(n);
			Assertions.assertEquals(55.0, result, "sum squares");
		}
		
		@Test
		public void testMapBinaryFun() throws JepException {
			Node n = jep.parse("[[1,1],[2,2],[2,3],[3,2]] . map([[a,b]]=>a^b)");
			Assertions.assertEquals("[1.0, 4.0, 8.0, 9.0]",jep.evaluate(n).toString());
		}
		@Test
		public void testMapBinaryFunUnchained() throws JepException {
			// Direct map takes the lambda first and the list last.
			Node n = jep.parse("map([[a,b]]=>a^b,[[1,1],[2,2],[2,3],[3,2]])");
			Assertions.assertEquals("[1.0, 4.0, 8.0, 9.0]",jep.evaluate(n).toString());
		}
		
		@Test
		public void testFilter() throws JepException {
			Node n = jep.parse("[1..10] . filter(x=>x%2 ==0)");
			Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",jep.evaluate(n).toString());
		}
	
		
		@Test
		public void testSort() throws JepException {
			Node n = jep.parse("[3,2,7,6,8] . sort([x,y]=>x-y)");
		    Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",jep.evaluate(n).toString());
		}
		@Test
		public void testSortEmpty() throws JepException {
			// Sorting an empty list returns an empty list.
			Node n = jep.parse("[] . sort([x,y]=>x-y)");
		    Assertions.assertEquals("[]",jep.evaluate(n).toString());
		}
		@Test
		public void testNaturalSort() throws JepException {
			// nsort sorts in natural ascending order without a comparator.
			Node n = jep.parse("[3,2,7,6,8] . nsort()");
		    Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",jep.evaluate(n).toString());
		}
		@Test
		public void testNaturalSortEmpty() throws JepException {
			Node n = jep.parse("[] . nsort()");
		    Assertions.assertEquals("[]",jep.evaluate(n).toString());
		}

		@Test
		public void test_rsort() throws Exception {
			Node n = jep.parse("[3,2,9,6,8] . rsort()");
		    Assertions.assertEquals("[9.0, 8.0, 6.0, 3.0, 2.0]",jep.evaluate(n).toString());
		}

		@Test
		public void testIterate() throws JepException {
			Node n = jep.parse("iterate(2, n=>n+2, n=>n<=10)");
			Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",jep.evaluate(n).toString());
			
			n = jep.parse("iterate(2, n=>n+2, n=>n<=10) . map(x=>x^2)");
			Assertions.assertEquals("[4.0, 16.0, 36.0, 64.0, 100.0]",jep.evaluate(n).toString());		
		}
		

		
		
		@Test
	    public void testSum() throws JepException {
	         Node n = jep.parse("Sum = [x,y]=>x+y");
	         jep.evaluate(n);
	         // fold with the named Sum lambda: 1+...+10 = 55.
	         n = jep.parse("[1..10] . fold(Sum)");
	    	 Object result = jep.evaluate(n);	    
		     Assertions.assertEquals(55.0, result);
		}

		@Test
        public void testMax() throws JepException {
        	Node n = jep.parse("[3,2,7,6,8] . max()");
        	Object result = jep.evaluate(n);
        	Assertions.assertEquals(8.0, result);
        } 
        
        @Test
        public void testMaxUnChained() throws JepException {
        	// The direct max(list) gives the same 8.
        	Node n = jep.parse("max([3,2,7,6,8])");
        	Object result = jep.evaluate(n);
        	Assertions.assertEquals(8.0, result);
        } 
        
    
	     
        @Test
	    public void testFoldOr() throws JepException {
	         // Chained foldOr takes the lambda and the default, with the receiver as the sequence.
	         Node n = jep.parse("[1..5] . foldOr([x,y]=>x+y,-1)");
	         Object result = jep.evaluate(n);
	         Assertions.assertEquals(15.0, result, "sum squares");
		}
		@Test
	    public void testFoldOrEmpty() throws JepException {
	         Node n = jep.parse("[] . foldOr([x,y]=>x+y,-1)");
	         Object result = jep.evaluate(n);
	         Assertions.assertEquals(-1.0, result, "sum squares");
		}
		@Test
	    public void testFoldOrOne() throws JepException {
	         Node n = jep.parse("[3] . foldOr([x,y]=>x+y,-1)");
	         Object result = jep.evaluate(n);
	         Assertions.assertEquals(3.0, result);
		}
		@Test
	    public void testFoldOrUnchained() throws JepException {
	         // Direct foldOr takes the sequence as its third argument.
	         Node n = jep.parse("foldOr([x,y]=>x+y,-1,[1..5])");
	         Object result = jep.evaluate(n);
	         Assertions.assertEquals(15.0, result, "sum squares");
		}
		@Test
	    public void testFoldOrEmptyUnchained() throws JepException {
	         Node n = jep.parse("foldOr([x,y]=>x+y,-1,[])");
	         Object result = jep.evaluate(n);
	         Assertions.assertEquals(-1.0, result, "sum squares");
		}
		@Test
	    public void testFoldOrOneUnchained() throws JepException {
	         Node n = jep.parse("foldOr([x,y]=>x+y,-1,[3])");
	         Object result = jep.evaluate(n);
	         Assertions.assertEquals(3.0, result);
		}
		
		@Test
		public void testMin() throws JepException {
        	// min returns the smallest value, 2.
        	Node n = jep.parse("[3,2,7,6,8] . min()");
        	Object result = jep.evaluate(n);
        	Assertions.assertEquals(2.0, result);
        } 
	     
		@Test
		public void testReduce() throws JepException {
				Node n = jep.parse("Sum = [x,y]=>x+y");
		         jep.evaluate(n);
		         // Seed 10 plus 1 to 10 gives 65.
		         n = jep.parse("[1..10] . reduce(10,Sum)");
		    	 Object result = jep.evaluate(n);	    
			     Assertions.assertEquals(65.0, result);
		         // The direct reduce(10,Sum,[]) returns the seed for an empty list.
		         n = jep.parse("reduce(10,Sum,[])");
		    	 result = jep.evaluate(n);	    
			     Assertions.assertEquals(10.0, result);
		}
		
		@Test
		public void testVSum() throws JepException {
	        // ChainableUnaryFunction keeps the wrapped TerminalFunction as its root function,
	        // checked here by identity, and exposes a separate chained form that implements
	        // ChainedFunctionI. TerminalFunction around Add sums 1 to 10 to 55.
	        TerminalFunction ftf = new TerminalFunction(new Add());
	        ChainableUnaryFunction cuf = new ChainableUnaryFunction(ftf);
	        jep.getFunctionTable().addFunction("vsum", cuf);
	        jep.reinitializeComponents();
	         Node node = jep.parse("[1..10] . vsum()");
	    	 Object result = jep.evaluate(node);
		     Assertions.assertEquals(55.0, result);
		     Assertions.assertSame(ftf, cuf.getRootFunction());
		     Assertions.assertInstanceOf(ChainedFunctionI.class, cuf.getChainedFunction());
		}
		@Test
		public void testVSumUnchained() throws JepException {
	         jep.getFunctionTable().addFunction("vsum", new ChainableUnaryFunction(new TerminalFunction(new Add())));
	         jep.reinitializeComponents();
	         // The direct call vsum(list) uses the same wrapper.
	         Node node = jep.parse("vsum([1..10])");
	    	 Object result = jep.evaluate(node);
		     Assertions.assertEquals(55.0, result);
		}

		@Test
		public void testVSqrt() throws JepException {
	         // ExternalMap applies SquareRoot element-wise; the chainable wrapper allows both list
	         // . vsqrt() and vsqrt(list).
	         jep.addFunction("vsqrt",new ChainableUnaryFunction(new ExternalMap(new SquareRoot())));
	         jep.reinitializeComponents();
	         Node node = jep.parse("[1,4,9,16] . vsqrt()");
	         Object result = jep.evaluate(node);
	         Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0]",result.toString());
			}
		@Test
	    public void testVSqrtUnchained() throws JepException {
	         jep.addFunction("vsqrt",new ChainableUnaryFunction(new ExternalMap(new SquareRoot())));
	         jep.reinitializeComponents();
	         Node node = jep.parse("vsqrt([1,4,9,16])");
	         Object result = jep.evaluate(node);
	         Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0]",result.toString());

		}

	    @Test
	    public void testTSum() throws JepException {
	         // Add folded from start 0.0 sums 1 to 10 to 55.
	         jep.getFunctionTable().addFunction("tsum",
	                    new ChainableUnaryFunction(new TerminalNaryBinaryFunction(new Add(),0.0)));
	         jep.reinitializeComponents();
	         Node node = jep.parse("[1..10] . tsum()");
	    	 Object result = jep.evaluate(node);
		     Assertions.assertEquals(55.0, result);
		}
		@Test
	    public void testTSumUnchained() throws JepException {
	         jep.getFunctionTable().addFunction("tsum",
	                    new ChainableUnaryFunction(new TerminalNaryBinaryFunction(new Add(),0.0)));
	         jep.reinitializeComponents();
	         Node node = jep.parse("tsum([1..10])");
	    	 Object result = jep.evaluate(node);
		     Assertions.assertEquals(55.0, result);
		}

		@Test
public void testSendTo() throws JepException {
	// Repeats ChainedSetup.testSendTo with the chainable wrapper; '->' both stores 55 in x and
	// returns it.
	jep.addFunction("tsum", new ChainableUnaryFunction(new TerminalNaryBinaryFunction(new Add(),0d)));
	jep.reinitializeComponents();
	jep.addVariable("x");
	Node n = jep.parse("[1..10] . tsum() -> x");
	Object o = jep.evaluate(n);
	Assertions.assertEquals(55d, jep.getVariableValue("x"));
	Assertions.assertEquals(55d, o);
	
	n = jep.parse("[1..10] -> v");
	o = jep.evaluate(n);
	Assertions.assertTrue(o instanceof List);
	@SuppressWarnings("unchecked") List<Double> l = (List<Double>)o;
	Assertions.assertEquals(10, l.size());
	Assertions.assertEquals(1d, l.get(0));
	Assertions.assertEquals(10d, l.get(9));
	
	// v[1] is the first element, and the list keeps its length of 10.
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
	// This setup tells the dot product from chaining without replacing the dot command: [1,2,3] .
	// [4,5,6] is 32, and [1,2,3] . map(...) chains.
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
	// Monte Carlo estimate: one million random triples, the count of those whose squared length
	// v.v is below 1, divided by 1e6 and times 8, compared with 4*pi/3 (about 4.18879) within
	// 0.02. '.' appears both as chaining and as the dot product v.v.
	Node n = jep.parse("[1..1000000] . map(x=>[rand(),rand(),rand()]) . filter(v=>v.v < 1) .count() / 1000000 * 8");
	Object o;
	long t1 = System.currentTimeMillis();
	o = jep.evaluate(n);
	long t2 = System.currentTimeMillis();
	Assertions.assertEquals(4.1887902047863905, (Double)o,0.02);
	System.out.println("Time: "+(t2-t1)+" ms");
	// Times one evaluation before and one after OverloadResolver rewrites the overloaded
	// operators, printing both durations.
	OverloadResolver res = new OverloadResolver();
	res.visit(n);
	t1 = System.currentTimeMillis();
	o = jep.evaluate(n);
	t2 = System.currentTimeMillis();
	Assertions.assertEquals(4.1887902047863905, (Double)o,0.02);
	System.out.println("Time after resolve: "+(t2-t1)+" ms");
}
		/**
		 * A freshly parsed '.' node holds the overloaded operator and its command, and
		 * OverloadResolver swaps in either the chaining operator or the dot operator depending on
		 * the right side. Unresolved, map and vector dot already evaluate correctly, but 7 .
		 * add(5) and 8 . sub(5) throw EvaluationException until resolution replaces the right
		 * child's overloaded function with its chained form.
		 */
		@Test
public void testResolveOverloadedOperator() throws JepException {
	// getOp1 and getOp2 of the overloaded operator are the chaining and dot operators, as the
	// resolved assertions below confirm; their commands are kept for identity checks.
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
	// add is overloaded by structure. The predicate picks function1, the chained wrapper, when the
	// call node has exactly one child, as in 7 . add(5); add(5,7) has two children and gets the
	// plain f2.
	BinaryFunction f2 = BinaryFunction.instanceOf(Double.class, (x,y)->x+y);
	OverloadedFunctionByStructure o = new OverloadedFunctionByStructure(new ChainedBinaryFunction(f2), f2, n1->n1.jjtGetNumChildren()==1);
	jep.addFunction("add", o);
	jep.reinitializeComponents();

	n = jep.parse("7 . add(5)");
	Assertions.assertSame(overloadedOpPFMC, n.getPFMC(), "A");
	Assertions.assertSame(overloadedOp, n.getOperator(), "B");
	Assertions.assertSame(o, n.jjtGetChild(1).getPFMC(), "C");
	Node addNode = n;
	Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(addNode));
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
	// f3 computes y-x and is used in chained form, while f4 computes x-y for direct calls. 8 .
	// sub(5) gives 3 with f3, so the argument 5 arrives as x and the receiver 8 as y; sub(8,5)
	// gives 3 with f4.
	BinaryFunction f3 = BinaryFunction.instanceOf(Double.class, (x,y)-> y-x);
	BinaryFunction f4 = BinaryFunction.instanceOf(Double.class, (x,y)-> x-y);
	// AlternateFunctions chooses by argument count: getFunctionForNArgs(1) serves the chained call
	// with one explicit argument, and (2) serves the direct call.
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
		/**
		 * The same checks as testResolveOverloadedOperator, but the operators come from the
		 * ChainedOperatorTable accessors getOverloadedChainingOp, getChainingOp and getDot instead
		 * of being unpacked from the overloaded operator.
		 */
		@Test
public void testResolveOverloadedFunctions() throws JepException {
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
	// overloadedOp is the setup field taken from OVERLOADED_CHAINED; asserting that this node uses
	// it ties that lookup to getOverloadedChainingOp.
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
		 * The same e computation as ChainedSetup.testCalcE, with each line split off and evaluated
		 * in order so r ends with E.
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
		 * The same computation of e written entirely in direct-call form, with fold, apply and map
		 * taking the sequence last.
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
			
			// The chained append concatenates the argument list onto the receiver.
			n = jep.parse("[1,2,3,4,5] . append([7,8,9])");
			Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]", jep.evaluate(n).toString());		
		}
		
		@Test public void testAppend() throws Exception {
			Node n;
			
			// The direct append takes the two lists in output order.
			n = jep.parse("append([1,2,3,4,5],[7,8,9])");
			Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]", jep.evaluate(n).toString());		
		}
		@Test public void testMerge() throws JepException {
			// Element-wise powers, as in ChainedSetup.testMerge.
			jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..5])");
			Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0, 32.0]",jep.evaluate().toString());
		}
		@Test public void testMergeShortL() throws JepException {
			jep.parse("[2,3,3,3] . merge([x,y]=>x^y, [1..5])");
			Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0]",jep.evaluate().toString());
		}
		@Test public void testMergeShortR() throws JepException {
			jep.parse("[2,3,3,3,2] . merge([x,y]=>x^y, [1..4])");
			Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0]",jep.evaluate().toString());
		}
		@Test public void testMergeUnchained() throws JepException {
			// The direct merge takes the lambda, then the receiver list, then the second list.
			jep.parse("merge([x,y]=>x^y,[2,3,3,3,2],[1..5])");
			Assertions.assertEquals("[2.0, 9.0, 27.0, 81.0, 32.0]",jep.evaluate().toString());
		}
		
		@Test
		public void test_flatten() throws Exception {
			String s;
			Node n;
			Object res;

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
			
			// The same product table built with nested direct map calls and a direct flatten.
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

		@Test
		public void test_distinct_unchained() throws Exception {
			// The direct calls nest inside out: distinct, then nsort.
			Node node = jep.parse("nsort(distinct([1,2,3,2,1]))");
			assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(node).toString());
			node = jep.parse("nsort(distinct(map(x=> x==0 ? 0 : x, [+0.0, 1,2,3,2,1, -0.0])))");
			assertEquals("[0.0, 1.0, 2.0, 3.0]", jep.evaluate(node).toString());

			jep.addVariable("inf", Double.POSITIVE_INFINITY);
			jep.addVariable("ninf", Double.NEGATIVE_INFINITY);
			jep.addVariable("nan", Double.NaN);
			
			// Infinities and NaN collapse to one of each, with NaN sorted last.
			node = jep.parse("nsort(distinct(map(x=> x==0 ? 0 : x, [inf, ninf, nan ,inf, ninf, nan])))");
			assertEquals("[-Infinity, Infinity, NaN]", jep.evaluate(node).toString());
		}

		@Test
		public void test_distinct() throws Exception {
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
			// Sum folds whatever sequence it receives; apply passes the receiver [1..5] as that
			// sequence.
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
			// The direct apply(Sum, seq) gives the same 15.
			node = jep.parse(	"apply(Sum,[1..5])" );
			Object o1 = jep.evaluate(node);		
			assertEquals(Double.valueOf(15.0),o1, "apply sum");
		}

		@Test
		public void test_firstOr() throws Exception {
			// The direct firstOr takes the list first and the default second, unlike foldOr or
			// map, whose sequence comes last.
			Node node = jep.parse("firstOr([3,2,9,6,8],0)");
			assertEquals("3.0", jep.evaluate(node).toString());
		}

		@Test
		public void test_firstOrNone() throws Exception {
			// The empty list yields the default 0 as 0.0.
			Node node = jep.parse("firstOr([],0)");
			assertEquals("0.0", jep.evaluate(node).toString());
		}

		
		@Test
		public void testOperatorPrecedence() throws JepException {
			// The same precedence checks as ChainedSetup.testOperatorPrecedence, against the
			// chainable function set.
			Node n = jep.parse("[1,2] + [1,2] . map(x=>x^2)");
			assertEquals(jep.getOperatorTable().getAdd(), n.getOperator());
			assertEquals(overloadedOp, n.jjtGetChild(1).getOperator());
			
			assertEquals("[2.0, 6.0]", jep.evaluate(n).toString());
			
			n = jep.parse("[x ? 1 : 2 .. y ? 3 : 4]");
			assertEquals(jep.getOperatorTable().getRange(), n.getOperator());
			assertEquals(ternOp,n.jjtGetChild(0).getOperator());
			assertEquals(ternOp,n.jjtGetChild(1).getOperator());
		
			n = jep.parse("x ? 1 : 2 -> y");
			assertEquals(sendTo, n.getOperator());
			assertEquals(ternOp,n.jjtGetChild(0).getOperator());			
			
			n = jep.parse("x => x -> y");	
			assertEquals(lambdaOp, n.getOperator());
			assertEquals(sendTo,n.jjtGetChild(1).getOperator());
			
			n = jep.parse("Sq = x => x");	
			assertEquals(jep.getOperatorTable().getAssign(), n.getOperator());
			assertEquals(lambdaOp,n.jjtGetChild(1).getOperator());
			
		}		

		@Tag("function_descriptions")
		@Test
		public void testAllFunctionsHaveDescriptions() throws IOException {
			// found collects failures, so every undescribed function is printed before the test
			// fails once.
			boolean found = false;
			if(PRINT_RESULTS)
				System.out.println(jep.getFunctionTable().getClass().getName());
			for(Entry<String,PostfixMathCommandI> x: jep.getFunctionTable().entrySet()) {
				String d = x.getValue().getDescription();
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
			for(Operator op: jep.getOperatorTable().getOperators().stream()
					.sorted((a,b)-> Integer.compare(a.getPrecedence(), b.getPrecedence()))
					.toList()) {
				// An operator without a command is reported as the text null, which passes.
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
				check_pfmcHasValidInherits(pfmc);
			}
		}

		
		/**
		 * The same rule as ChainedSetup's check: a fixed-arity command may not also be a callback
		 * or chained command; a null command passes.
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

	/**
	 * Builds the chained configuration by hand from StandardOperatorTable2 and
	 * StandardConfigurableParser instead of ChainedOperatorTable. It registers map, filter, fold
	 * and reduce as chained wrappers and defines sqrt and sum over lists.
	 */
	@Nested
	public class ExplicitChainedSetup {
		@BeforeEach
		public void setUp() throws Exception {
			StandardOperatorTable2 sot = new StandardOperatorTable2();
			// The range operator uses ".." between "[" and "]" and evaluates with LambdaRange; its
			// precedence value is passed as it stands.
			RangeOperator range = new RangeOperator("..", "[", "]", new LambdaRange(), 16386);
			
			sot.addOperator(OperatorTable2.SpecialOperators.RANGE, range, sot.getList());
			// '=>' is a binary operator whose command, LambdaFunGenerator, builds the function
			// value; it is placed in the table through insertOperator together with the assignment
			// operator.
			sot.insertOperator(new Operator("=>", new LambdaFunGenerator(), Operator.BINARY),sot.getAssign());

			
			// Every '.' now runs ChainingOpPfmc, so in this setup '.' always chains and no vector
			// dot product is tested.
			sot.getDot().setPFMC(new ChainingOpPfmc());
			
			StandardConfigurableParser scp = new StandardConfigurableParser();
			// Registers ".." as a symbol token; the list-or-range matcher below is given that
			// token.
			scp.getSymbolTokenMatcher().add(new SymbolToken(".."));
			var gramList = scp.getGrammarMatchers();
			// The plain list and array-access grammar matchers are removed. A combined matcher for
			// [a,b,...] and [a..b] is added, and an array-access matcher for "[" "]" is then added
			// after it.
			gramList.removeIf(m -> m instanceof ListGrammarMatcher);
			gramList.removeIf(m -> m instanceof ArrayAccessGrammarMatcher);
			scp.addGrammarMatcher(new ListOrRangeGrammarMatcher(
					scp.getSymbolToken("["), 
					scp.getSymbolToken("]"), 
					scp.getSymbolToken(","), 
					scp.getSymbolToken("..")));
			scp.addArrayAccessMatcher("[", "]");
			
			// This constructor takes the parser first, then the operator table and list processor,
			// the reverse of the order used by the other setups.
			jep = new Jep(scp, sot,new StandardListProcessor());

			// Each wrapper matches the inner function's arity: binary for map, filter and fold,
			// n-ary for reduce with its seed, and unary for sqrt and sum.
			jep.getFunctionTable().addFunction("map", new ChainedBinaryFunction(new LambdaMap())); 		
			jep.getFunctionTable().addFunction("filter", new ChainedBinaryFunction(new Filter()));	
			jep.getFunctionTable().addFunction("fold", new ChainedBinaryFunction(new Fold()));	
			jep.getFunctionTable().addFunction("reduce", new ChainedNaryFunction(new Reduce()));

			jep.getFunctionTable().addFunction("sqrt",  new ChainedUnaryFunction(new ExternalMap(new SquareRoot())));
			jep.getFunctionTable().addFunction("sum",  new ChainedUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
			
			// Components are reinitialized once, after all registrations.
			jep.reinitializeComponents();
		}


		@Test
		public void test_chained_binary_function() throws JepException {
			// [1..5] filtered to 1,3,5, squared to 1,9,25, and multiplied from seed 1 gives 225.
			Node n = jep.parse("[1..5] . filter(x=>x%2==1) . map(x=>x^2) . reduce(1,[x,y]=>x*y)");
			Object o = jep.evaluate(n);
			assertEquals(Double.valueOf(225.0), o);
		}

		@Test
		public void test_chained_unary_function() throws JepException {
			// The element-wise sqrt returns a List holding Doubles.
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
			// sqrt gives [1,2,3,4], and sum folds it from 0.0 to 10.
			Node n = jep.parse("[1,4,9,16] . sqrt() . sum()");
			Object o = jep.evaluate(n);
			assertEquals(Double.valueOf(10.0), o);
		}


	}

	/**
	 * Hand-built chainable configuration. '.' is split by OverloadedOperator.extendOperator into
	 * chaining and the plain dot, and each function wrapper also accepts a direct call with the
	 * sequence last.
	 */
	@Nested
	public class ExplicitChainableSetup {
		@BeforeEach
		public void setUp() throws Exception {
			StandardOperatorTable2 sot = new StandardOperatorTable2();
			RangeOperator range = new RangeOperator("..", "[", "]", new LambdaRange(), 16386);
			
			sot.addOperator(OperatorTable2.SpecialOperators.RANGE, range, sot.getList());
			sot.insertOperator(new Operator("=>", new LambdaFunGenerator(), Operator.BINARY),sot.getAssign());

			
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
			
			// reduce has two forms, told apart by node structure. Two children, as in reduce(1,f)
			// after a '.', select the chained ChainedNaryFunction; the three-argument reduce(seed,
			// f, list) uses the plain Reduce.
			ChainableGeneralFunction reduce = new ChainableGeneralFunction(new ChainedNaryFunction(new Reduce()), new Reduce(), 
					node -> node.jjtGetNumChildren() == 2);
			jep.getFunctionTable().addFunction("reduce", reduce); 
			// getChainedFunction and getRootFunction return the two forms given to the
			// constructor.
			assertInstanceOf(ChainedNaryFunction.class, reduce.getChainedFunction());
			assertInstanceOf(Reduce.class, reduce.getRootFunction());
			

			jep.addFunction("sqrt",  new ChainableUnaryFunction(new ExternalMap(new SquareRoot())));
			jep.getFunctionTable().addFunction("sum",  new ChainableUnaryFunction(new TerminalNaryBinaryFunction(new Add(), 0.0)));
			
			jep.reinitializeComponents();
		}


		@Test
		public void test_chained() throws JepException {
			// The same 225 as the hand-built chained setup.
			Node n = jep.parse("[1..5] . filter(x=>x%2==1) . map(x=>x^2) . reduce(1,[x,y]=>x*y)");
			Object o = jep.evaluate(n);
			assertEquals(Double.valueOf(225.0), o);

			// sqrt of [1,4,9] is [1,2,3], which sums to 6.
			n = jep.parse("[1,4,9] . sqrt() . sum()");
			o = jep.evaluate(n);
			assertEquals(Double.valueOf(6.0), o);
		}

		
		@Test
		public void test_unchained() throws JepException {
			// Nested direct calls evaluate inside out: filter gives [1,3,5], map gives [1,9,25],
			// and reduce gives 225.
			Node n = jep.parse(" reduce(1,[x,y]=>x*y , map(x=>x^2, filter(x=>x%2==1, [1..5])))");
			Object o = jep.evaluate(n);
			assertEquals(Double.valueOf(225.0), o);
			
			n = jep.parse("sum( sqrt([1,4,9] ))");
			o = jep.evaluate(n);
			assertEquals(Double.valueOf(6.0), o);
		}
	}
	
	
	/**
	 * Uses XJep, a subclass of Jep, with the chainable set; the test runs the parsed tree through
	 * preprocess and clean before evaluating it.
	 */
	@Nested
	public class XJepSetup {

		XJep xjep;
		
		@BeforeEach
		public void setUp() throws Exception {
			ChainedOperatorTable cot = new ChainedOperatorTable("=>", "..", "->", true);
			ConfigurableParserWithRange parser = new ConfigurableParserWithRange("..");
			lp = new StandardListProcessor();
			ChainableFunctionSet fs = new ChainableFunctionSet();
			jep = new XJep(cot, parser, lp, fs);
			xjep = (XJep)jep;
		}

		@Test
		public void testMax() throws JepException {
			Node n = jep.parse("[3,2,7,6,8] . max()");
			// Each step's result is handed to the next, and the tree returned by parse is never
			// evaluated directly.
			Node dotNode = xjep.preprocess(n);
			dotNode = xjep.clean(dotNode);
			Object o = jep.evaluate(dotNode);
			assertEquals(Double.valueOf(8.0),o);
		}

		
	}


        /**
         * Runs chained sequence functions over exact rationals. A FieldCollection holds a
         * RationalField and a SimpleVectorField, the operator and function tables use that
         * collection, and a RationalNumberFactory creates the numbers, so results print as
         * fractions such as 25/12.
         */
        @Nested
        public class ChainedRationalFieldTests {

            private FieldCollection field;

            @BeforeEach
            public void setup() {
                FieldI rf = new RationalField();
                field = new FieldCollection();
                field.addField(rf);
                // The vector field receives the collection that already holds the rational field.
                field.addField(new SimpleVectorField(field));

                FieldOperatorTable fot = new FieldOperatorTable(field);
                // This constructor takes the field operator table as its base, then the same
                // lambda, range and send-to symbols as the other setups, and the field.
                ChainedOperatorTable rot = new ChainedOperatorTable(
                    fot, "=>", "..","->", true, field);
                ConfigurableParserWithRange rp = new ConfigurableParserWithRange("..");
                lp = new StandardListProcessor();
                RationalFunctionTable rft = new RationalFunctionTable(field);
                RationalNumberFactory rrnf = new RationalNumberFactory();
                // The five-argument constructor adds the number factory after the function table.
                jep = new Jep(rot, rp, lp, rft, rrnf);
                ChainedFunctionSet cfs = new ChainedFunctionSet(field);

                // The chained function set is built with the same field and installed after
                // construction.
                jep.setComponent(cfs);
            }

            @Test
            public void testList() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6]");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRange() throws Exception {
                Node node = jep.parse("[1/2..5/2]");
                // The range steps by 1 from 1/2: 1/2, 3/2, 5/2.
                assertEquals("[1/2, 3/2, 5/2]", jep.evaluate(node).toString());
            }

            @Test
            public void testSum() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . sum()");
                // 1/2+3/4+5/6 = 6/12+9/12+10/12 = 25/12, exactly.
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testFoldSum() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] .fold([x,y]=>x+y)");
                // fold with '+' gives the same exact 25/12.
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testMin() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6]. min()");
                assertEquals("1/2" ,jep.evaluate(node).toString());
            }
            @Test
            public void testMax() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . max()");
                assertEquals("5/6" ,jep.evaluate(node).toString());
            }

            @Test
            public void testLambdaSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . sort([x,y]=>x-y)");
                // The comparator x-y is a rational difference, and the already sorted list stays
                // in ascending order.
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testNSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . nsort()");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . rsort()");
                // rsort reverses the order to descending.
                assertEquals("[5/6, 3/4, 1/2]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testCount() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . count()");
                Object res = jep.evaluate(node);
                // count returns the Rational 3, not a Java integer.
                assertEquals("3" ,res.toString());
                assertInstanceOf(Rational.class, res);
            }


            @Test
            public void testAdd() throws Exception {
                Node node = jep.parse("v = [1..5] . map(x=>x^2)");
                // x^2 over [1..5] stays integral and prints without denominators; v+v doubles each
                // element.
                assertEquals("[1, 4, 9, 16, 25]" ,jep.evaluate(node).toString());
                node = jep.parse("v+v");
                assertEquals("[2, 8, 18, 32, 50]" ,jep.evaluate(node).toString());
            }


            @Tag("function_descriptions")
            @Test
            public void testAllFunctionsHaveDescriptions() throws IOException {
                if (PRINT_RESULTS)
                    System.out.println(jep.getFunctionTable().getClass().getName());
                // Fails once at the end if any function description contains the package name,
                // after printing each offender.
                FunctionTable ft = jep.getFunctionTable();
                boolean fail = false;
                for (Map.Entry<String, PostfixMathCommandI> entry : ft.entrySet()) {
                    String desc = entry.getValue().getDescription();
                    if (desc.contains("com.brarovel")) {
                        System.out.println(entry.getKey() + "\t" + desc);
                        fail = true;
                    } else if (PRINT_RESULTS) {
                        System.out.println(entry.getKey() + "\t" + desc);
                    }
                }
                if (fail) {
                    fail("Some functions have no description");
                }
            }

            @Tag("operator_descriptions")
            @Test
            public void testAllOperatorHaveDescriptions() throws IOException {
                OperatorTableI opTab = jep.getOperatorTable();
                List<Operator> ops = opTab.getOperators().stream()
                    .sorted((l, r) -> Integer.compare(l.getPrecedence(), r.getPrecedence()))
                    .toList();
                boolean fail = false;
                for (Operator op : ops) {
                    PostfixMathCommandI pfmi = op.getPFMC();
                    // An operator without a command is reported as the text null, which passes.
                    String desc = pfmi==null? "null" : pfmi.getDescription();
                    if (desc.contains("com.brarovel")) {
                        System.out.println(op.getSymbol() + "\t" + desc);
                        fail = true;
                    } else if (PRINT_RESULTS) {
                        System.out.println(op.getSymbol() + "\t" + desc);
                    }
                }
                if (fail) {
                    fail("Some operators have no description");
                }
            }
        }


        /**
         * The same rational setup with a single RationalField and the chainable set. It adds
         * direct-call UC variants of each test and a continued fraction for tan.
         */
        @Nested
        public class ChainableRationalFieldTests {
            private FieldI field;

            @BeforeEach
            public void setup() {
                field = new RationalField();
                FieldOperatorTable fot = new FieldOperatorTable(field);
                ChainedOperatorTable rot = new ChainedOperatorTable(
                    fot, "=>", "..","->", true, field);
                ConfigurableParserWithRange rp = new ConfigurableParserWithRange("..");
                lp = new StandardListProcessor();
                RationalFunctionTable rft = new RationalFunctionTable(field);
                RationalNumberFactory rrnf = new RationalNumberFactory();
                jep = new Jep(rot, rp, lp, rft, rrnf);
                ChainableFunctionSet cfs = new ChainableFunctionSet(field);
                jep.setComponent(cfs);
            }

            /**
             * mytan(x) evaluates a continued fraction for tan, x/(1-x^2/(3-x^2/(5-...))), with 20
             * terms: [x,1] for n=1, then [-x^2,2n-1], fed to the same CF evaluator with b0=0.
             * Because X is Rational, the result is an exact fraction whose double value is
             * compared with Math.tan within 1e-10.
             */
            @Test
            public void testContinuedFractionsForTan() throws JepException {
                Node node = jep.parse("CF = [b0,seq] => seq . " +
                        "reduce([1,0,b0,1],[x,y]=>[x[3],x[4],y[2]x[3]+y[1]x[1],y[2]x[4]+y[1]x[2]])" +
                        ".apply(v=>v[3]/v[4])");

                if (PRINT_RESULTS)
                    jep.println(node);
                jep.evaluate(node);
                node = jep.parse("define('mytan',x=> [1..20] . map(n=>[n==1?x:-x^2,2n-1]) . chained(CF,0))");
                if (PRINT_RESULTS)
                    jep.println(node);
                jep.evaluate(node);
                node = jep.parse("mytan(X)");
                // x takes the integers 0 to 6, all below 2*pi, so each value is evaluated once
                // with X rebound.
                for(int x=0; x<2*Math.PI; x++) {
                    jep.setVariable("X", new Rational(x));
                    // The degree conversion is used only in the printout.
                    String xdeg = String.format("%.2f", x/Math.PI*180);
                    Rational y = (Rational)jep.evaluate(node);
                    double ytan = Math.tan(x);
                    if (PRINT_RESULTS)
                        System.out.println(xdeg + "\t" + y.doubleValue() + "\t" + ytan + "\t" + y);
                    assertEquals(ytan, y.doubleValue(), 1e-10);
                }
            }

            @Test
            public void testList() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6]");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRange() throws Exception {
                Node node = jep.parse("[1/2..5/2]");
                assertEquals("[1/2, 3/2, 5/2]", jep.evaluate(node).toString());
            }

            @Test
            public void testSum() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . sum()");
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testFoldSum() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] .fold([x,y]=>x+y)");
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testMin() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6]. min()");
                assertEquals("1/2" ,jep.evaluate(node).toString());
            }
            @Test
            public void testMax() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . max()");
                assertEquals("5/6" ,jep.evaluate(node).toString());
            }

            @Test
            public void testLambdaSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . sort([x,y]=>x-y)");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testNSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . nsort()");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRSort() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . rsort()");
                assertEquals("[5/6, 3/4, 1/2]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testCount() throws Exception {
                Node node = jep.parse("[1/2, 3/4, 5/6] . count()");
                Object res = jep.evaluate(node);
                assertEquals("3" ,res.toString());
                assertInstanceOf(Rational.class, res);
            }

            @Test
            public void testSumUC() throws Exception {
                // The direct sum(list) gives the same exact 25/12.
                Node node = jep.parse("sum([1/2, 3/4, 5/6])");
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testFoldSumUC() throws Exception {
                // The direct fold takes the lambda first and the list last.
                Node node = jep.parse("fold([x,y]=>x+y,[1/2, 3/4, 5/6])");
                assertEquals("25/12" ,jep.evaluate(node).toString());
            }

            @Test
            public void testMinUC() throws Exception {
                Node node = jep.parse("min([1/2, 3/4, 5/6])");
                assertEquals("1/2" ,jep.evaluate(node).toString());
            }
            @Test
            public void testMaxUC() throws Exception {
                Node node = jep.parse("max([1/2, 3/4, 5/6])");
                assertEquals("5/6" ,jep.evaluate(node).toString());
            }

            @Test
            public void testLambdaSortUC() throws Exception {
                // The direct sort takes the comparator first and the list last.
                Node node = jep.parse("sort([x,y]=>x-y,[1/2, 3/4, 5/6])");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testNSortUC() throws Exception {
                Node node = jep.parse("nsort([1/2, 3/4, 5/6])");
                assertEquals("[1/2, 3/4, 5/6]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testRSortUC() throws Exception {
                Node node = jep.parse("rsort([1/2, 3/4, 5/6])");
                assertEquals("[5/6, 3/4, 1/2]" ,jep.evaluate(node).toString());
            }

            @Test
            public void testCountUC() throws Exception {
                // The direct count also returns a Rational.
                Node node = jep.parse("count([1/2, 3/4, 5/6])");
                Object res = jep.evaluate(node);
                assertEquals("3" ,res.toString());
                assertInstanceOf(Rational.class, res);
            }


            @Tag("function_descriptions")
            @Test
            public void testAllFunctionsHaveDescriptions() throws IOException {
                if (PRINT_RESULTS)
                    System.out.println(jep.getFunctionTable().getClass().getName());
                // The same description check as the other setups, over this setup's function
                // table.
                FunctionTable ft = jep.getFunctionTable();
                boolean fail = false;
                for (Map.Entry<String, PostfixMathCommandI> entry : ft.entrySet()) {
                    String desc = entry.getValue().getDescription();
                    if (desc.contains("com.brarovel")) {
                        System.out.println(entry.getKey() + "\t" + desc);
                        fail = true;
                    } else if (PRINT_RESULTS) {
                        System.out.println(entry.getKey() + "\t" + desc);
                    }
                }
                if (fail) {
                    fail("Some functions have no description");
                }
            }

            @Tag("operator_descriptions")
            @Test
            public void testAllOperatorHaveDescriptions() throws IOException {
                // Operators are sorted by precedence only to order the printout.
                OperatorTableI opTab = jep.getOperatorTable();
                List<Operator> ops = opTab.getOperators().stream()
                    .sorted((l, r) -> Integer.compare(l.getPrecedence(), r.getPrecedence()))
                    .toList();
                boolean fail = false;
                for (Operator op : ops) {
                    PostfixMathCommandI pfmi = op.getPFMC();
                    String desc = pfmi==null? "null" : pfmi.getDescription();
                    if (desc.contains("com.brarovel")) {
                        System.out.println(op.getSymbol() + "\t" + desc);
                        fail = true;
                    } else if (PRINT_RESULTS) {
                        System.out.println(op.getSymbol() + "\t" + desc);
                    }
                }
                if (fail) {
                    fail("Some operators have no description");
                }
            }
        }
}
