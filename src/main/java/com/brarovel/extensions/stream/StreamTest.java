/*
 * Tests a Jep expression evaluator set up so that expressions build streams and chain operations
 * on them with the dot operator. setUp builds a new operator table, parser, function table and
 * evaluator before each test. Ranges, array literals, iterate and an external source start a
 * chain, which ends in a terminal function or in the stream's printed form. Tests that register
 * extra functions call reinitializeComponents after adding them and before parsing, as setUp does.
 * Each test parses one string, evaluates it, and compares the value or its toString form.
 */
package com.brarovel.extensions.stream;

import com.brarovel.extensions.chained.ChainingOpPfmc;
import com.brarovel.extensions.chained.CurryiedBinaryFunction;
import com.brarovel.extensions.chained.CurryiedUnaryFunction;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.jep.configurableparser.matchers.ListOrRangeGrammarMatcher;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.jep.configurableparser.RangeOperator;
import com.brarovel.jep.EmptyOperatorTable;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.matchers.NumberTokenMatcher;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.List;
import com.brarovel.jep.functions.Multiply;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.FastEvaluator;
import com.brarovel.jep.standard.StandardOperatorTable2;

import java.util.Arrays;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StreamTest {

	/**
	 * Rebuilt by setUp for every test, so functions and variables added in one test do not carry
	 * over to the next.
	 */
	Jep jep;
	protected ListProcessor lp;
	private OperatorTable2 optab;
	private ConfigurableParser cp;
	private StreamSourcePfmc sourcepfmc;
	private FunctionTable ft;
	

    @BeforeEach
	void setUp() throws Exception {
        optab = new StandardOperatorTable2();

        // The ".." operator is written between "[" and "]" and evaluated by StreamRange, so
        // "[1..5]" yields the elements 1.0 to 5.0 rather than a plain list.
        Operator rangeOp = new RangeOperator("..", "[", "]", new StreamRange(), 16386);
        optab.insertOperator(OperatorTable2.SpecialOperators.RANGE, rangeOp, optab.getAssign());
        // The lambda operator has no predefined key, so an empty anonymous key gives it an
        // identity of its own in the table.
        EmptyOperatorTable.OperatorKey key = new EmptyOperatorTable.OperatorKey() {};
        Operator lambdaOp = new Operator("=>", new LambdaFunGenerator(), Operator.BINARY);
        // Like the range operator, "=>" is inserted relative to the assignment operator; testSum
        // depends on "Sum = [x,y]=>x+y" storing the whole lambda in Sum.
        optab.insertOperator(key, lambdaOp, optab.getAssign());

        // The standard dot is replaced so that "s . f(args)" feeds the value on the left into the
        // curried function on the right; every chain in these tests depends on this.
        optab.removeOperator(OperatorTable2.SpecialOperators.DOT);
		optab.addOperator(OperatorTable2.SpecialOperators.DOT, new Operator(".", new ChainingOpPfmc(), 6));
		optab.getDot().setPFMC(new ChainingOpPfmc());

        // A parser that recognises identifiers and numbers

        cp = new ConfigurableParser();
        
        /* first add tokenizers matching whitespace and comments */
        cp.addHashComments(); // remove # comments
        cp.addSlashComments(); // remove /* */ // comments
        
        cp.addSingleQuoteStrings();
        cp.addDoubleQuoteStrings();
        
        cp.addWhiteSpace(); // white space, spaces, newline etc

        // the following make Identifiers and some arbitrary
        // Symbols recognised by the parser
        NumberTokenMatcher ntm= new NumberTokenMatcher("((\\d+\\.\\d+)|(\\d+\\.(?!\\.))|(\\.\\d+)|(\\d+))(?:[eE][+-]?\\d+)?");
        // The lookahead (?!\.) stops "1." from being read as a number in "1..5", so the input
        // tokenizes as 1, "..", 5; ".5" and "2.5e3" still match.
        cp.addTokenMatcher(ntm);
        // ".." must be a symbol token because ListOrRangeGrammarMatcher below is built from it.
        cp.addSymbols("(",")","[","]",",","..");
        cp.setImplicitMultiplicationSymbols("(","[");
        cp.addOperatorTokenMatcher();
        cp.addIdentifiers();
        cp.addSemiColonTerminator();
        
        cp.addWhiteSpaceCommentFilter();

        /* now add the grammar matchers */
        cp.addBracketMatcher("(",")");
        cp.addFunctionMatcher("(",")",",");
        // One matcher handles both bracket forms: "[1..5]" becomes a range node using rangeOp, and
        // "[3,2,7,6,8]" or "[x,y]" becomes a list.
        cp.addGrammarMatcher(new ListOrRangeGrammarMatcher(cp.getSymbolToken("["), cp.getSymbolToken("]"), cp.getSymbolToken(","), cp.getSymbolToken(".."),rangeOp));
        cp.addArrayAccessMatcher("[","]");

        lp = new StreamListProcessor();

        // StreamEvaluator wraps FastEvaluator, and the stream-aware list processor is passed in,
        // so list and range literals evaluate to stream values.
        jep = new Jep(optab,
                cp,
                lp,
                new StreamEvaluator(new FastEvaluator()));
        
        ft = jep.getFunctionTable();
        
        // These take a stream and a lambda, as in "s . map(x=>x^2)"; the curried wrapper lets the
        // dot supply the stream as the missing argument.
        ft.addFunction("map", new CurryiedBinaryFunction(new StreamMap()));
        ft.addFunction("fold", new CurryiedBinaryFunction(new StreamFold()));
        ft.addFunction("filter", new CurryiedBinaryFunction( new StreamFilter()));
        ft.addFunction("sort", new CurryiedBinaryFunction( new StreamSort()));
        
        // tsum has a null initial value, so one element gives that element (testTSumOne, 5.0) and
        // no elements throw (testTSumNone). tmul starts from 1.0: [2..5] gives 1*2*3*4*5 = 120.
        ft.addFunction("tsum", new CurryiedUnaryFunction(new StreamTerminalNaryBinaryFunction(new Add(), null)));
        ft.addFunction("tmul", new CurryiedUnaryFunction(new StreamTerminalNaryBinaryFunction(new Multiply(),1.0)));

        //NARY
        ft.addFunction("vsum", new CurryiedUnaryFunction(new StreamTerminalFunction(new Add())));
        // toList collects the stream into a Vector, which is why testList compares against a
        // Vector.
        ft.addFunction("toList", new CurryiedUnaryFunction(new StreamTerminalFunction(new List())));

        // stream and iterate are not curried because they start a chain rather than follow a dot.
        ft.addFunction("stream", new StreamFromArray());
        ft.addFunction("iterate", new StreamIterate());
        
        // Kept in a field so testSource can give it a stream before parsing.
        sourcepfmc = new StreamSourcePfmc();
        ft.addFunction("source",sourcepfmc);

        ft.addFunction("first",new CurryiedUnaryFunction(new First()));
        
        // Run after every registration so the parser and evaluator use the final function table.
        jep.reinitializeComponents();

	}

    @AfterEach
	void tearDown() throws Exception {
	}

	@Test
	void testRangeMap() throws JepException {	
        Node node = jep.parse("[1..5] . map(x=>x^2)");
        Object res = jep.evaluate(node);
        // Range elements are doubles, so 1..5 squared prints as 1.0 to 25.0.
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", res.toString());
	}

	@Test
	void testExternalMap() throws JepException {	
		// A Java lambda replaces the Jep lambda; it casts each element to Double, which range
		// elements are.
		jep.getFunctionTable().addFunction("exsqr", new CurryiedUnaryFunction(new ExternalMap(x -> ((Double)x)*((Double)x))));
		jep.reinitializeComponents();
        Node node = jep.parse("[1..5] . exsqr()");
        Object res = jep.evaluate(node);
        Assertions.assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", res.toString());
	}

	@SuppressWarnings("unchecked")
	@Test
	void testList() throws JepException {	

        Node node = jep.parse("[1..5] . map(x=>x^2) .toList()");
        Vector<Object> res = (Vector<Object>) jep.evaluate(node);
        Vector<Object> expect = new Vector<>(Arrays.asList(1.0,4.0,9.0,16.0,25.0));
		Assertions.assertEquals(expect, res);
	}
	
	@Test
	void testBinary() throws JepException {	

        // fold reduces with the two-argument lambda: 1+4+9+16+25 = 55.
        Node node = jep.parse("[1..5] . map(x=>x^2) . fold([x,y]=>x+y)");
        Object res = jep.evaluate(node);
        Assertions.assertEquals(55.0,res,"sum squares");
	}

	@Test
	void testFilter() throws JepException {	

        // Keeps the elements where x%2 == 0, the five even numbers from 1 to 10.
        Node node = jep.parse("[1..10] . filter(x=>x%2 ==0)");
        Object res = jep.evaluate(node);
        Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",res.toString());
	}

    
	@Test
	void testExFilter() throws JepException {	
		jep.getFunctionTable().addFunction("efilter", new CurryiedUnaryFunction(new ExternalFilter(x -> (((Double)x).doubleValue() % 2 == 0))));
		jep.reinitializeComponents();
        Node node = jep.parse("[1..10] . efilter()");
        Object res = jep.evaluate(node);
        Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",res.toString());
	}

	

	@Test
	void testPFMCFilter() throws JepException {
		// Uses intValue, so a fractional value is tested by its truncated part.
		UnaryFunction even = new UnaryFunction() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public Object eval(Object arg) throws EvaluationException {
				Double val = (Double) arg;
				if((val.intValue() % 2 ) == 0) return true; 
				return false;
			}
		};
		
		ft.addFunction("efilter", new CurryiedUnaryFunction(new ExternalFilter(even)));
		jep.reinitializeComponents();
        Node node = jep.parse("[1..10] . efilter()");
        Object res = jep.evaluate(node);
        Assertions.assertEquals("[2.0, 4.0, 6.0, 8.0, 10.0]",res.toString());
	}
	
	@Test
	void testSort() throws JepException {

        // The comparator x-y gives a negative result when x < y, which gives ascending order.
        Node node = jep.parse("stream([3,2,7,6,8]). sort([x,y]=>x-y)");
        Object res = jep.evaluate(node);
        Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",res.toString());
	}
	
	@Test
	void testExSort() throws JepException {

		// Double.compare gives the same ascending order as x-y in testSort.
		ft.addFunction("esort", new CurryiedUnaryFunction(new ExternalSort((x,y) -> Double.compare((Double)x,(Double)y))));
		jep.reinitializeComponents();

		Node node = jep.parse("stream([3,2,7,6,8]). esort()");
        Object res = jep.evaluate(node);
        Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",res.toString());
	}
	
	@Test
	void testPFMCSort() throws JepException {
		BinaryFunction sort = new BinaryFunction() {

			private static final long serialVersionUID = 1L;

			@Override
			public Object eval(Object l, Object r) throws EvaluationException {
				double a = (Double)l;
				double b = (Double)r;
				return Double.compare(a, b);
			}
		};
		

		ft.addFunction("esort", new CurryiedUnaryFunction(new ExternalSort(sort)));
		jep.reinitializeComponents();

		Node node = jep.parse("stream([3,2,7,6,8]). esort()");
        Object res = jep.evaluate(node);
        Assertions.assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]",res.toString());
	}
	
	@Test
	void testSum() throws JepException {
		// Evaluating the assignment stores the lambda in the variable Sum, which the next
		// expression passes to fold by name: 1+...+10 = 55.
		Node node1 = jep.parse("Sum = [x,y]=>x+y");
		jep.evaluate(node1);

        Node node = jep.parse("[1..10] . fold(Sum)");
        Object res = jep.evaluate(node);
        Assertions.assertEquals(55.0,res);
	}

	@Test
	void testExternalMapPfmc() throws JepException {

		ft.addFunction("vsqrt", new CurryiedUnaryFunction(new ExternalMap(new SquareRoot())));
		jep.reinitializeComponents();

		// Whitespace is allowed inside the range. Squaring 1..5 and then taking square roots gives
		// the original values back.
		Node node = jep.parse("[1 ..5] . map(x=>x^2) . vsqrt()");
        Object res = jep.evaluate(node);
        System.out.println(res);
        
        Assertions.assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]",res.toString());
	}
	
	
	@Test
	void testVSum() throws JepException {

		// vsum wraps Add as a terminal function over the whole stream rather than as a pairwise
		// fold; it gives the same total, 55.
		Node node = jep.parse("[1..10] . vsum()");
        Object res = jep.evaluate(node);
        System.out.println(res);
        
        Assertions.assertEquals(55.0,res);
	}
	@Test
	void testTSum() throws JepException {

		Node node = jep.parse("[1..10] . tsum()");
        Object res = jep.evaluate(node);
        System.out.println(res);
        
        Assertions.assertEquals(55.0,res);
	}
	@Test
	void testTMul() throws JepException {

		Node node = jep.parse("[2..5] . tmul()");
        Object res = jep.evaluate(node);
        System.out.println(res);
        
        Assertions.assertEquals(120.0,res);
	}
	
	@Test
	void testTSumOne() throws JepException {

		Node node = jep.parse("[5..5] . tsum()");
        Object res = jep.evaluate(node);
        System.out.println(res);
        
        Assertions.assertEquals(5.0,res);
	}

	@Test
	void testTSumNone() throws JepException {

		// The filter leaves no element, and tsum has no initial value, so it throws.
		Node node = jep.parse("[5..5] . filter(x=> x>5). tsum()");
        Assertions.assertThrows(EvaluationException.class, () -> jep.evaluate(node));
	}
	@Test
	void testTSumArray() throws JepException {

		// An array literal passed to stream works the same as a range: 2+3+4 = 9.
		Node node = jep.parse("stream([2,3,4]) . tsum()");
        Object res = jep.evaluate(node);
        System.out.println(res);
        
        Assertions.assertEquals(9.0,res);
	}

	@Test
	void testIterateFirst() throws JepException {
		// The values of x run 2, 4, 16, 256; 256 is the first above 100.
		Node node = jep.parse("iterate(2,x=>x^2) . filter(x=>x>100). first()");
    	Object res = jep.evaluate(node);
    	System.out.println(res);
    	Assertions.assertEquals(256.0,res);
	}
	

	@Test
	void testClosedIterate() throws JepException {
		// The third argument is a condition on each value: 2, 4, 6, 8, 10 pass, and 12 fails
		// x<=10, which ends the stream.
		Node node = jep.parse("iterate(2,x=>x+2,x=> x<=10) . toList()");
    	Object res = jep.evaluate(node);
        Vector<Object> expect = new Vector<>(Arrays.asList(2.0,4.0,6.0,8.0,10.0));
		Assertions.assertEquals(expect, res);
	}

	@Test
	void testSource() throws JepException {

        // A Java stream can be used only once, so the source stream is set inside the test on the
        // fresh sourcepfmc that setUp creates.
        Stream<Object> source = Stream.of(2.0,3.0,5.0,7.0,11.0);
        sourcepfmc.setSource(source);
		Node node = jep.parse("source() . toList()");
    	Object res = jep.evaluate(node);
        Vector<Object> expect = new Vector<>(Arrays.asList(2.0,3.0,5.0,7.0,11.0));
		Assertions.assertEquals(expect, res);
	}

}
