package com.brarovel.exttests;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brarovel.extensions.chained.ChainedBinaryFunction;
import com.brarovel.extensions.chained.ChainedFunctionSet;
import com.brarovel.extensions.chained.ChainedGeneralFunction;
import com.brarovel.extensions.chained.ChainedNaryFunction;
import com.brarovel.extensions.chained.ChainedOperatorTable;
import com.brarovel.extensions.chained.ChainedUnaryFunction;
import com.brarovel.extensions.lambda.ExternalMap;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.extensions.lambda.TerminalFunction;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.configurableparser.TernaryOperator;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class ChainedFunctionTest {

	/** Whether to print results; false when DO_NOT_PRINT_TESTS is set. */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;


	/** The parser for parsing the problem. */
	Jep jep;

	/** List processor to test */
	protected ListProcessor lp;

	public ChainedFunctionTest() {
		// This runs for every test instance, so the extension messages are registered before any
		// parsing. Otherwise extension errors could lack their message text.
		JepMessages.addBundle("com.brarovel.extensions.messages");
	}
	
	
	@Test
	public void test_lightWeightInstances() throws Exception {
		{
			// The inner function returns a fresh copy from getLightWeightInstance, so the wrapper
			// is expected to build a new wrapper around a new inner instance instead of returning
			// itself.
			class MyUf extends UnaryFunction implements JepComponent {
				private static final long serialVersionUID = 1L;
				@Override public void init(Jep jep) {}
				@Override public JepComponent getLightWeightInstance() { return new MyUf();	}
				@Override public Object eval(Object param0) throws EvaluationException {return null;}			
			}
			ChainedUnaryFunction cuf1 = new ChainedUnaryFunction(new MyUf());
			JepComponent jc = cuf1.getLightWeightInstance();
			assertInstanceOf(ChainedUnaryFunction.class, jc);
			assertNotSame(cuf1, jc);
			assertInstanceOf(MyUf.class, ((ChainedUnaryFunction)jc).getInner());
			assertNotSame(cuf1.getInner(), ((ChainedUnaryFunction)jc).getInner());
			
			
			// Unlike MyUf, the test requires that wrapping SquareRoot gives back the very same
			// wrapper and the same inner function from getLightWeightInstance, so such wrappers
			// are shared rather than copied.
			ChainedUnaryFunction cuf2 = new ChainedUnaryFunction(new SquareRoot());
			jc = cuf2.getLightWeightInstance();
			assertInstanceOf(ChainedUnaryFunction.class, jc);
			assertSame(cuf2, jc);
			assertInstanceOf(SquareRoot.class, ((ChainedUnaryFunction)jc).getInner());
			assertSame(cuf2.getInner(), ((ChainedUnaryFunction)jc).getInner());
		}
		{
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
			TerminalNaryBinaryFunction cuf1 = new TerminalNaryBinaryFunction(new MyNBf(), 0.0);
			JepComponent jc = cuf1.getLightWeightInstance();
			assertInstanceOf(TerminalNaryBinaryFunction.class, jc);
			assertNotSame(cuf1, jc);
			assertInstanceOf(MyNBf.class, ((TerminalNaryBinaryFunction)jc).getInner());
			assertNotSame(cuf1.getInner(), ((TerminalNaryBinaryFunction)jc).getInner());
		}
	}
	
	
	/**
	 * The nested tests share one Jep built with the chained operator table, the range parser, a
	 * StandardListProcessor and the chained function set.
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
		
		@BeforeEach
		public void setUp() throws Exception {
			// "=>" is the lambda arrow in the expressions below, and '..' is the range symbol that
			// the parser on line 197 also uses.
			ChainedOperatorTable symTab = new ChainedOperatorTable("=>","..","->",true);
			
			lambdaOp = symTab.getLambdaDef();
			ternOp = symTab.getTernary();
			sendTo = symTab.getSendTo();
			// These operators are kept in fields for tests that need them. Setup runs again before
			// each test, so every test gets a fresh Jep.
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
	
		@Test
		public void test_anyMatch() throws Exception {
			Node node1 = jep.parse("[1,3,5] . anyMatch(x=> x%2==0)");
			Object res = jep.evaluate(node1);
			assertEquals(false, res);
			
			Node node2 = jep.parse("[1,2,3] . anyMatch(x=> x%2==0)");
			res = jep.evaluate(node2);
			assertEquals(true, res);
			
			// On an empty list anyMatch is false, while allMatch (line 239) and noneMatch (line
			// 251) are true.
			Node node3 = jep.parse("[] . anyMatch(x=> x%2==0)");
			res = jep.evaluate(node3);
			assertEquals(false, res);
		
			Node node4 = jep.parse("[1,3,5] . allMatch(x=> x%2==1)");
			res = jep.evaluate(node4);
			assertEquals(true, res);

			Node node5 = jep.parse("[5] . allMatch(x=> x%2==1)");
			res = jep.evaluate(node5);
			assertEquals(true, res);
			
			Node node6 = jep.parse("[1,2,3] . allMatch(x=> x%2==0)");
			res = jep.evaluate(node6);
			assertEquals(false, res);

			Node node7 = jep.parse("[5] . allMatch(x=> x%2==0)");
			res = jep.evaluate(node7);
			assertEquals(false, res);
			
			Node node8 = jep.parse("[] . allMatch(x=> x%2==0)");
			res = jep.evaluate(node8);
			assertEquals(true, res);
		
			Node node9 = jep.parse("[1,3,5] . noneMatch(x=> x%2==0)");
			res = jep.evaluate(node9);
			assertEquals(true, res);

			Node node10 = jep.parse("[1,2,3] . noneMatch(x=> x%2==0)");
			res = jep.evaluate(node10);
			assertEquals(false, res);

			Node node11 = jep.parse("[] . noneMatch(x=> x%2==0)");
			res = jep.evaluate(node11);
			assertEquals(true, res);

			// This returns the first matching element as a Double (2.0), not a boolean. The second
			// argument -1 is returned when nothing matches, including for an empty list (line
			// 263).
			Node node12 = jep.parse("[1,2,3] . firstMatchOr(x=> x%2==0, -1)");
			res = jep.evaluate(node12);
			assertEquals(2.0, res);
			
			Node node13 = jep.parse("[1,3,5] . firstMatchOr(x=> x%2==0, -1)");
			res = jep.evaluate(node13);
			assertEquals(-1.0, res);

			Node node14 = jep.parse("[] . firstMatchOr(x=> x%2==0, -1)");
			res = jep.evaluate(node14);
			assertEquals(-1.0, res);
		}
	
		@Test
		public void test_compensated_sum() throws Exception {
			// This is a compensated sum that carries the pair [s,c]. A plain sum of 1, 1e30, 1,
			// -1e30 in doubles gives 0, because each 1 is lost against 1e30. c collects the lost
			// parts (0, 1, 2, 2), so [0,2].sum() gives 2.
			Node node = jep.parse("[1,1e30,1,-1e30] . reduce([0,0], [[s,c],v] => abs(s) >= abs(v) ? [s+v, c + ((s - (s+v))+v) ] : [s+v, c + ((v - (s+v))+s) ] ) . sum()");
			// The destructuring lambda [[s,c],v] and the ternary on the right must both parse
			// here.
			Object res = jep.evaluate(node);
			assertEquals(2.0, res);
		}

		
		
		@Test
		public void test_accumulate() throws Exception {
			// new way
			Node node = jep.parse("[1,2,3] . accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
			// Only the states after each element are emitted, not the start value. From [0,0] the
			// states are [1,1], [2,3] and [3,6]; the first slot holds the last element and the
			// second holds the running total.
			assertEquals("[[1.0, 1.0], [2.0, 3.0], [3.0, 6.0]]", jep.evaluate(node).toString());	
			
			// new way with empty sequence
			node = jep.parse("[].accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
			// An empty input gives an empty result, not a list holding the start value.
			assertEquals("[]", jep.evaluate(node).toString());	
			
			// traditional way
			node = jep.parse("[1..5] . accumulate(0,[tot,x]=>tot+x)");
			// '..' is the range operator, so [1..5] covers 1 to 5 inclusive. The running totals
			// are 1, 3, 6, 10, 15.
			assertEquals("[1.0, 3.0, 6.0, 10.0, 15.0]", jep.evaluate(node).toString());	
			

		}
		
		@Test
		public void testDefineChainedFunction() throws JepException {
			jep.getVariableTable().clear();
			// The tag 'Chained' lets the function be called after '.', with the left-hand value
			// passed in as the sequence argument.
			String expr = "define('sq',seq=>seq.map(x=>x^2),'square a sequence','Function,Chained');";
			Node node = jep.parse(expr);
			if(PRINT_RESULTS) jep.println(node);
			jep.evaluate(node);
			// The new function is defined by evaluation, so components are refreshed before the
			// next expression uses its name. The same order follows each define below.
			jep.reinitializeComponents();
			String expr2 = "[1..5] . sq()";
			Node n2 = jep.parse(expr2);
			if(PRINT_RESULTS) jep.println(n2);
			Object res = jep.evaluate(n2);
			if(PRINT_RESULTS) System.out.println("\t" + res.toString());
			Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", res.toString());
			
			// With [n,seq], "[1..5] . pow(3)" binds seq to the chained value and n to 3. So under
			// 'Chained' the value before '.' fills the last parameter.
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
			Assertions.assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", r4.toString());
			
			// A 'Chainable' function must work both after '.' and as a plain call. expr7 checks
			// the plain form gives the same result.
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

			String expr7 = "cube([1..5])";
			Node n7 = jep.parse(expr7);
			if(PRINT_RESULTS) jep.println(n7);
			Object r7 = jep.evaluate(n7);
			if(PRINT_RESULTS) System.out.println("\t" + r7.toString());
			Assertions.assertEquals(expResult6, r7.toString());
			
			// Under 'BinarySwapped', "[1..5] . contains(3)" and "contains([1..5], 3)" must agree.
			// Both bind seq to the sequence and a to 3.
			String expr8 = "define('contains',[seq,a]=>seq.anyMatch(x=>x==a),'contains','Function,BinarySwapped');";
			Node node8 = jep.parse(expr8);
			if(PRINT_RESULTS) jep.println(node8);
			jep.evaluate(node8);
			jep.reinitializeComponents();
			String expr9 = "[1..5] . contains(3)";
			Node n9 = jep.parse(expr9);
			if(PRINT_RESULTS) jep.println(n9);
			Object r9 = jep.evaluate(n9);
			if(PRINT_RESULTS) System.out.println("\t" + r9.toString());
			String expResult9 = "true";
			Assertions.assertEquals(expResult9, r9.toString());
			
			String expr10 = "contains([1..5], 3)";
			Node n10 = jep.parse(expr10);
			if(PRINT_RESULTS) jep.println(n10);
			Object r10 = jep.evaluate(n10);
			if(PRINT_RESULTS) System.out.println("\t" + r10.toString());
			Assertions.assertEquals(expResult9, r10.toString());
			
		}
	}
}
