package com.brarovel.exttests;
import com.brarovel.extensions.chained.ChainableUnaryFunction;
import com.brarovel.extensions.chained.ChainedFunctionI;
import com.brarovel.extensions.lambda.ExternalMap;
import com.brarovel.extensions.lambda.TerminalFunction;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.parser.Node;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

@Tag("lambda")
public class ChainedFunctionTest {

	/**
	 * Printing is on unless DO_NOT_PRINT_TESTS is set to any value, even an empty one.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null;

	Jep jep;

	@Nested
	public class ChainableSetup {
		
		@Test
		public void test_intersection_define() throws Exception {
			OverloadResolver or = new OverloadResolver();
			// The resolver is bound to this Jep instance before visiting; each parsed tree is
			// visited before it is evaluated.
			or.init(jep);
			Node node;

			node = jep.parse("define('primes', [] => [2,3,5,7,11,13,17,19], 'primes < 20')");
			or.visit(node);
			jep.println(node);
			jep.evaluate(node);

			// Every match is mapped to true and the first is taken, so firstOr(false) yields false
			// only when no element equals a.
			node = jep.parse("define('contains', [a,s] => s.filter(v=>a==v).map(x=>true).firstOr(false), 'element contained in set', 'Function,Chained')");
			or.visit(node);
			jep.println(node);
			jep.evaluate(node);
			// Refreshes components so the just-defined contains can be called, in chained form, by
			// the definitions that follow.
			jep.reinitializeComponents();
			
			node = jep.parse("define('intersection', [s1,s2] => s1 . filter(u=>s2.contains(u)), 'intersection of two sets', 'Function,Chained')");
			or.visit(node);
			jep.println(node);
			jep.evaluate(node);
			
			node = jep.parse("define('union', [s1,s2] => s1 . append( s2 . filter(v=>! ( s1 . contains(v))) ) , 'union of two sets', 'Function,Chained')");
			or.visit(node);
			jep.println(node);
			jep.evaluate(node);
		
			// Values print as 1.0 and 3.0, matching the string assertions below.
			node = jep.parse("O=[1.0, 3.0]");
			jep.evaluate(node);
			node = jep.parse("P=[2.0, 3.0]");
			jep.evaluate(node);
			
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

			// primes().while(p=>p<5) stops at the first prime not below 5, giving [2,3]; [1..4]
			// filtered to odd values gives [1,3]; their intersection is [3].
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
			

			
			// Union results keep a fixed but unsorted element order that depends on which operand
			// comes first, so these checks compare exact strings rather than sets.
			node = jep.parse("O . union(P)");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			Assertions.assertEquals("[2.0, 3.0, 1.0]",val.toString());

			node = jep.parse("P . union(O)");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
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
			Assertions.assertEquals("[2.0, 3.0, 4.0, 1.0]",val.toString());

			node = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5) . union([2..4]))");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			Assertions.assertEquals("[2.0, 3.0, 4.0, 1.0]",val.toString());

			node = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5)) . intersection([2..4])");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			Assertions.assertEquals("[2.0, 3.0]",val.toString());

			// Grouping changes the result: here [2,3] intersected with [2..4] stays [2,3] and is
			// then united with [1,3], whereas intersecting after the union drops 1.
			node = jep.parse("[1..4] . filter(x=>x%2==1) . union(primes().while(p=>p<5) . intersection([2..4]))");
			or.visit(node);
			jep.println(node);
			val = jep.evaluate(node);
			Assertions.assertEquals("[2.0, 3.0, 1.0]",val.toString());
		}

		@Test
	    public void test_chained() throws JepException {
			
	         // The sequence on the left of the dot is passed as seq and the extra argument 3 as n,
	         // so each element is cubed.
	         Node n = jep.parse("[1..5] . chained([n,seq]=>map(x=>x^n,seq),3)");
	         if(PRINT_RESULTS)jep.println(n);
	         Object result = jep.evaluate(n);
	         if(PRINT_RESULTS)System.out.println("\t"+result);
	         Assertions.assertEquals("[1.0, 8.0, 27.0, 64.0, 125.0]", result.toString());
		}

		@Test
		public void test_accumulate() throws Exception {
			// Each step sees the previous accumulator and the next element; the seed [0,0] itself
			// is not emitted, so the output has one entry per input and an empty input yields [].
			Node n = jep.parse("[1,2,3] . accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
			Assertions.assertEquals("[[1.0, 1.0], [2.0, 3.0], [3.0, 6.0]]",jep.evaluate(n).toString());
			n = jep.parse("[].accumulate([0,0],[[val,tot],x]=>[x,tot+x])");
			Assertions.assertEquals("[]",jep.evaluate(n).toString());
			n = jep.parse("[1..5] . accumulate(0,[tot,x]=>tot+x)");
			Assertions.assertEquals("[1.0, 3.0, 6.0, 10.0, 15.0]",jep.evaluate(n).toString());
		}
		@Test
		public void test_accumulate_unchained() throws Exception {
			// Unchained calls take the sequence as the last argument instead of on the left of the
			// dot.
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
			// The pattern [[a,b]] unpacks each two-element entry, so [2,3] gives 2^3=8.
			Node n = jep.parse("[[1,1],[2,2],[2,3],[3,2]] . map([[a,b]]=>a^b)");
			Assertions.assertEquals("[1.0, 4.0, 8.0, 9.0]",jep.evaluate(n).toString());
		}
		@Test
		public void testMapBinaryFunUnchained() throws JepException {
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
			// The comparator's sign decides the order; x-y sorts ascending.
			Node n = jep.parse("[3,2,7,6,8] . sort([x,y]=>x-y)");
		    Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",jep.evaluate(n).toString());
		}
		@Test
		public void testSortEmpty() throws JepException {
			Node n = jep.parse("[] . sort([x,y]=>x-y)");
		    Assertions.assertEquals("[]",jep.evaluate(n).toString());
		}
		@Test
		public void testNaturalSort() throws JepException {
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
			// Generation stops at the first value failing n<=10, so 12 is never emitted.
			Node n = jep.parse("iterate(2, n=>n+2, n=>n<=10)");
			Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",jep.evaluate(n).toString());
			
			n = jep.parse("iterate(2, n=>n+2, n=>n<=10) . map(x=>x^2)");
			Assertions.assertEquals("[4.0, 16.0, 36.0, 64.0, 100.0]",jep.evaluate(n).toString());		
		}
		

		
		
		@Test
	    public void testSum() throws JepException {
	         Node n = jep.parse("Sum = [x,y]=>x+y");
	         jep.evaluate(n);
	         n = jep.parse("[1..10] . fold(Sum)");
	    	 Object result = jep.evaluate(n);	    
		     // Jep numbers evaluate to Double, so the expected value must be 55.0, not 55.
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
        	Node n = jep.parse("max([3,2,7,6,8])");
        	Object result = jep.evaluate(n);
        	Assertions.assertEquals(8.0, result);
        } 
        
    
	     
        @Test
	    public void testFoldOr() throws JepException {
	         // The -1 default is used only for an empty sequence; a single element is returned as
	         // it is, as the [3] cases check.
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
        	Node n = jep.parse("[3,2,7,6,8] . min()");
        	Object result = jep.evaluate(n);
        	Assertions.assertEquals(2.0, result);
        } 
	     
		@Test
		public void testReduce() throws JepException {
				Node n = jep.parse("Sum = [x,y]=>x+y");
		         jep.evaluate(n);
		         // reduce starts from 10, so summing 1..10 gives 10+55=65, and an empty list gives
		         // back the start value 10.
		         n = jep.parse("[1..10] . reduce(10,Sum)");
		    	 Object result = jep.evaluate(n);	    
			     Assertions.assertEquals(65.0, result);
		         n = jep.parse("reduce(10,Sum,[])");
		    	 result = jep.evaluate(n);	    
			     Assertions.assertEquals(10.0, result);
		}
		
		@Test
		public void testVSum() throws JepException {
	        // TerminalFunction reduces the whole sequence with Add; wrapping it in
	        // ChainableUnaryFunction allows both the dot form and the direct call form.
	        TerminalFunction ftf = new TerminalFunction(new Add());
	        ChainableUnaryFunction cuf = new ChainableUnaryFunction(ftf);
	        jep.getFunctionTable().addFunction("vsum", cuf);
	        // The parser only sees the function table change after components are reinitialized.
	        jep.reinitializeComponents();
	         Node node = jep.parse("[1..10] . vsum()");
	    	 Object result = jep.evaluate(node);
		     Assertions.assertEquals(55.0, result);
		     // The chainable wrapper holds the same root function instance that was passed in.
		     Assertions.assertSame(ftf, cuf.getRootFunction());
		     Assertions.assertInstanceOf(ChainedFunctionI.class, cuf.getChainedFunction());
		}
		@Test
		public void testVSumUnchained() throws JepException {
	         jep.getFunctionTable().addFunction("vsum", new ChainableUnaryFunction(new TerminalFunction(new Add())));
	         jep.reinitializeComponents();
	         Node node = jep.parse("vsum([1..10])");
	    	 Object result = jep.evaluate(node);
		     Assertions.assertEquals(55.0, result);
		}

		@Test
		public void testVSqrt() throws JepException {
	         // ExternalMap applies SquareRoot to each element, returning a list rather than a
	         // single value.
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

	}
}
