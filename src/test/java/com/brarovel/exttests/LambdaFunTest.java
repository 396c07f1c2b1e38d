/*
 * Exercises the lambda extension of the expression parser from end to end. Most tests parse an
 * expression string with Jep, evaluate the node tree and compare the result, usually through
 * toString, with an expected list or number. The shared fields jep, lp and lambdaOp are rebuilt
 * before every test: by setUp in the outer class, and then again over rational or complex fields
 * by the nested classes, whose own setup runs after the outer one. Tests that register extra
 * functions or operators call reinitializeComponents before the next parse. Variables assigned by
 * one evaluated expression stay readable by later parses on the same Jep within a test.
 */
package com.brarovel.exttests;

import com.brarovel.extensions.djep.DJep;
import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.functions.ComplexFunctionTable;
import com.brarovel.extensions.field.functions.RationalFunctionTable;
import com.brarovel.extensions.field.implementations.ComplexFieldWithRealOrder;
import com.brarovel.extensions.field.implementations.ComplexNumberFactory;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.field.implementations.IntegerField;
import com.brarovel.extensions.field.implementations.IntegerNumberFactory;
import com.brarovel.extensions.field.implementations.Rational;
import com.brarovel.extensions.field.implementations.RationalField;
import com.brarovel.extensions.field.implementations.RationalNumberFactory;
import com.brarovel.extensions.lambda.AnyMatch;
import com.brarovel.extensions.lambda.Apply;
import com.brarovel.extensions.lambda.Define;
import com.brarovel.extensions.lambda.ExternalFilter;
import com.brarovel.extensions.lambda.ExternalMap;
import com.brarovel.extensions.lambda.ExternalSort;
import com.brarovel.extensions.lambda.FieldRange;
import com.brarovel.extensions.lambda.Filter;
import com.brarovel.extensions.lambda.First;
import com.brarovel.extensions.lambda.Fold;
import com.brarovel.extensions.lambda.FoldOr;
import com.brarovel.extensions.lambda.Iterate;
import com.brarovel.extensions.lambda.LambdaFunGenerator;
import com.brarovel.extensions.lambda.LambdaFunction;
import com.brarovel.extensions.lambda.LambdaFunctionSet;
import com.brarovel.extensions.lambda.LambdaMap;
import com.brarovel.extensions.lambda.LambdaOperatorTable;
import com.brarovel.extensions.lambda.Last;
import com.brarovel.extensions.lambda.Limit;
import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.extensions.lambda.MatrixListProcessor;
import com.brarovel.extensions.lambda.Merge;
import com.brarovel.extensions.lambda.PaddingListProcessor;
import com.brarovel.extensions.lambda.Reduce;
import com.brarovel.extensions.lambda.Skip;
import com.brarovel.extensions.lambda.Sort;
import com.brarovel.extensions.lambda.StandardListProcessor;
import com.brarovel.extensions.lambda.TerminalFunction;
import com.brarovel.extensions.lambda.TerminalNaryBinaryFunction;
import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixFieldI;
import com.brarovel.extensions.matrix.MatrixOperatorTable;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixFactory;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixField;
import com.brarovel.extensions.xjep.ExpressionCleaner;
import com.brarovel.extensions.xjep.ExtractEqn;
import com.brarovel.extensions.xjep.TreeUtils;
import com.brarovel.extensions.xjep.XAssign;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.configurableparser.ConfigurableParserWithRange;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.Add;
import com.brarovel.jep.functions.Assign;
import com.brarovel.jep.functions.SquareRoot;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;
import com.brarovel.jep.misc.overloadedfunctions.OverloadResolver;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.standard.DoubleNumberFactory;
import com.brarovel.jep.standard.StandardFunctionTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/**
 * Groups the lambda tests under one tag. With the StandardListProcessor, lists built by the parser
 * and by the list functions come back as java.util.Vector, which is why ListType and MatrixType
 * both hold Vector.class.
 */
@Tag("lambda")
public class LambdaFunTest {
	
	/**
	 * Printing is on unless the DO_NOT_PRINT_TESTS environment variable is set. Any value, even an
	 * empty one, turns it off, because only a null result from getenv keeps it on.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS")==null ;

	/**
	 * Replaced before each test by the outer setUp and, in the nested classes, by their own setup
	 * as well. Defined variables and added functions therefore do not carry from one test to the
	 * next.
	 */
	protected Jep jep;
	/**
	 * Kept so tests such as testMapSin can turn an evaluated result back into an iterable sequence
	 * through fromArgs and check its elements one at a time.
	 */
	protected ListProcessor lp;
	/**
	 * The operator that builds a lambda from a parameter list and a body. The empty-parameter
	 * tests use it to assemble lambda nodes directly through the node factory, with no parsing.
	 */
	protected Operator lambdaOp;

	/**
	 * The runtime class expected for flat lists produced by ranges, map, filter, sort and the
	 * other list functions; it is checked with assertInstanceOf.
	 */
	protected Class<?> ListType = Vector.class;
	/**
	 * The class expected for a list whose elements are themselves lists, such as the filtered
	 * pairs in testFilterBinaryLambda; with the standard processor this is also Vector.
	 */
	protected Class<?> MatrixType = Vector.class;

	// Auxiliary methods
	@BeforeEach
	public void setUp() throws Exception {
		// The default fixture uses the standard function table. The overload below takes the table
		// as a parameter, so the same wiring could run with another table.
		FunctionTable ft = new StandardFunctionTable();
		setUp(ft);
	}

	/**
	 * Wires the parser from four parts. The LambdaOperatorTable defines => for lambdas, .. for
	 * ranges and -> for sending a value to a variable. The range-aware parser reads [a..b]. The
	 * list processor fixes the list type that results take. The LambdaFunctionSet is passed
	 * alongside the function table as an extra component.
	 */
	public void setUp(FunctionTable table) throws Exception {
		LambdaOperatorTable lambdaTable = new LambdaOperatorTable("=>", "..", "->", true);

		// Captured before the Jep is built, so that tests can construct lambda nodes by hand with
		// the same operator instance the parser uses.
		lambdaOp = lambdaTable.getLambdaDef();

		// The range symbol given to the parser must be the same .. that was given to the lambda
		// operator table, or bracketed ranges would not be read as ranges.
		ConfigurableParserWithRange tok = new ConfigurableParserWithRange("..");
		lp = new StandardListProcessor();
		LambdaFunctionSet lfs = new LambdaFunctionSet();
		jep = new Jep(lambdaTable, tok, lp, table, lfs );

	}


	// Tests

	@Test
	public void test_anyMatch() throws Exception {
		Node n;
		Object o;
		
		// The predicate functions take the lambda first and the list second, and x%2==0 tests for
		// evenness. anyMatch over [1,3,5] finds no even element and returns false; over [1,2,3]
		// the element 2 makes it true.
		n = jep.parse("anyMatch(x=> x%2==0, [1,3,5])");
		o = jep.evaluate(n);
		assertEquals(false, o);
		
		n = jep.parse("anyMatch(x=> x%2==0, [1,2,3])");
		o = jep.evaluate(n);
		assertEquals(true, o);
		
		// On the empty list anyMatch is false, because no element matches.
		n = jep.parse("anyMatch(x=> x%2==0, [])");
		o = jep.evaluate(n);
		assertEquals(false, o);
		
		// allMatch needs every element to satisfy the predicate. All of 1, 3 and 5 are odd, so the
		// result is true; the single odd element 5 also passes.
		n = jep.parse("allMatch(x=> x%2==1, [1,3,5])");
		o = jep.evaluate(n);
		assertEquals(true, o);
		
		n = jep.parse("allMatch(x=> x%2==1, [5])");
		o = jep.evaluate(n);
		assertEquals(true, o);

		n = jep.parse("allMatch(x=> x%2==0, [1,2,3])");
		o = jep.evaluate(n);
		assertEquals(false, o);
		
		n = jep.parse("allMatch(x=> x%2==0, [5])");
		o = jep.evaluate(n);
		assertEquals(false, o);

		// On the empty list allMatch is true, since there is no element that fails. noneMatch
		// below is also true on empty input, while anyMatch was false.
		n = jep.parse("allMatch(x=> x%2==0, [])");
		o = jep.evaluate(n);
		assertEquals(true, o);
		
		n = jep.parse("noneMatch(x=> x%2==0, [1,3,5])");
		o = jep.evaluate(n);
		assertEquals(true, o);
		
		n = jep.parse("noneMatch(x=> x%2==0, [1,2,3])");
		o = jep.evaluate(n);
		assertEquals(false, o);
		
		n = jep.parse("noneMatch(x=> x%2==0, [])");
		o = jep.evaluate(n);
		assertEquals(true, o);
		
		// firstMatchOr takes the predicate, a default and the list, in that order. On [1,2,3] it
		// returns the first even element, 2, as the Double 2.0.
		n = jep.parse("firstMatchOr(x=> x%2==0, -1, [1,2,3])");
		o = jep.evaluate(n);
		assertEquals(2.0, o);
		
		// With no even element the default -1 comes back as -1.0. The empty list below gives the
		// same default.
		n = jep.parse("firstMatchOr(x=> x%2==0, -1, [1,3,5])");
		o = jep.evaluate(n);
		assertEquals(-1.0, o);
		
		n = jep.parse("firstMatchOr(x=> x%2==0, -1, [])");
		o = jep.evaluate(n);
		assertEquals(-1.0, o);
	}
	
	
	/**
	 * Builds the primes up to N=100 in six different ways: filter with firstOr, filter with
	 * noneMatch, recursive apply, iterate, fold and reduce. Each must give the same 25 primes, so
	 * the assertions check that these functions agree.
	 */
	@Test
	public void test_primesBuilder() throws Exception {
		
		// N is set from Java rather than parsed. It is read both by the range [2..N] and by the
		// stopping tests inside PrimeBuild and iterate.
		jep.setVariable("N", 100);
		
		// a list containing all integers between 2 and N
		Node n = jep.parse("candidates = [2..N]");
		// Later expressions read candidates from the variable table, so this assignment has to be
		// evaluated and not just parsed.
		jep.evaluate(n);

		// RmMul keeps w itself and every element not divisible by w. For example,
		// apply(RmMul,2,[2..10]) gives [2,3,5,7,9].
		n = jep.parse("RmMul = [w,seq] => filter(x=> x==w || x%w!=0, seq)");
		jep.evaluate(n);
		
		// filter(p=> c%p==0, [2..sqrt(c)])  lists the possible prime divisors
		// map(x=>true,xs) replaces each element with true
		// firstOr(xs,false) is true if any divisor was found
		// ! is a logical not, applied in c => expression
		n = jep.parse("filter(c=>!firstOr(map(x=>true, filter(p=> c%p==0, [2..sqrt(c)]) ),false),candidates)");
		// For c=9 the divisor list filter(p=>9%p==0,[2..3]) is [3]; map turns it into [true], so
		// firstOr returns true and the ! drops 9. For c=7 the range [2..2.64] is [2], no divisor
		// is found, firstOr falls back to false and 7 stays. For c=2 the range [2..1.41] is empty,
		// so 2 stays.
		assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]",
				jep.evaluate(n).toString());
		// noneMatch is registered again under the same name with the NONE variant.
		// reinitializeComponents then makes the parser use the updated table before the next
		// parse.
		jep.addFunction("noneMatch", new AnyMatch(AnyMatch.Type.NONE));
		jep.reinitializeComponents();
		// simpler with noneMatch
		n = jep.parse("filter(c=>noneMatch(p=> c%p==0, [2..sqrt(c)]),candidates)");
		assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]",
				jep.evaluate(n).toString());
		
		// PrimeBuild sieves recursively. seq[n] is the n-th element with 1-based indexing, and
		// once its square exceeds N every composite has been removed. Trace: seq[1]=2 and 4<=100,
		// so multiples of 2 go and n becomes 2. Then 3, 5 and 7 are used in turn. The next
		// survivor is 11, and since 121>100 the list is returned.
		n = jep.parse("PrimeBuild = [seq,n] => seq[n]^2 > N ? seq : apply(PrimeBuild,apply(RmMul,seq[n],seq),n+1)");
		jep.evaluate(n);
		
		// Starts the recursion with the full candidate list at index 1.
		n = jep.parse("apply(PrimeBuild,candidates,1)");
		assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]",
				jep.evaluate(n).toString());
		
		// iterate starts with [candidates,1] and repeatedly applies the second lambda while the third one holds.
		// [[v1,v2]] means the lambda takes one argument which must be a list with two elements
		n = jep.parse("apply([[seq,n]]=>seq,last(iterate([candidates,1], [[seq,i]]=>[apply(RmMul,seq[i],seq),i+1], [[seq,i]]=>seq[i>1?i-1:1]^2<N )))");
		// Each step maps a state [list, index] to [list sieved by its index-th element, index+1].
		// The condition squares the element at the previous index, using index 1 for the starting
		// state, and stops once that square reaches N. last picks the final state, and the outer
		// single-pair lambda returns its list part.
		assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]",
				jep.evaluate(n).toString());
		
		// sqrt(last(candidates)) is sqrt(100)=10, so the map runs over [0..10]. Index 0 yields the
		// whole candidate list; indices 1 to 10 yield candidates[i], which are the divisors 2 to
		// 11 to sieve with.
		n = jep.parse("seq2 = map(i=> i==0 ? candidates : candidates[i],[0..sqrt(last(candidates))])");
		jep.evaluate(n);
		
		// fold calls RmMul on the successive elements of seq2, starting with the first element
		n = jep.parse("primes = fold([seq,n]=>apply(RmMul,n,seq),seq2);");
		// fold starts from seq2's first element, the candidate list, and folds each divisor into
		// it with RmMul. The accumulator stays a list while the right operand is a number.
		assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]",
				jep.evaluate(n).toString());
		
		// reduce takes an explicit start value, the candidate list, and folds over [2..10], so no
		// index-0 element is needed. The composite divisors 4, 6, 8, 9 and 10 leave the list
		// unchanged, because their multiples were already removed by smaller primes.
		n = jep.parse("reduce(candidates,[seq,n]=>apply(RmMul,n,seq), [2..sqrt(N)]);");
		assertEquals("[2.0, 3.0, 5.0, 7.0, 11.0, 13.0, 17.0, 19.0, 23.0, 29.0, 31.0, 37.0, 41.0, 43.0, 47.0, 53.0, 59.0, 61.0, 67.0, 71.0, 73.0, 79.0, 83.0, 89.0, 97.0]",
				jep.evaluate(n).toString());
		
	}

	/**
	 * Test for the 'accumulate' function.
	 * @throws Exception
	 */
	@Test
	public void test_accumulate() throws Exception {
		Node n;
		// accumulate passes the running state and the next element to the lambda, and collects
		// every state it produces. Here the state is a pair [last value, running total], so
		// starting from [0,0] the steps are [1,1], [2,3] and [3,6]. The initial state is not part
		// of the output.
		n = jep.parse("accumulate([0,0],[[val,tot],x]=>[x,tot+x],[1,2,3])");
		assertEquals("[[1.0, 1.0], [2.0, 3.0], [3.0, 6.0]]", jep.evaluate(n).toString());

		// An empty input list gives an empty result, not the initial state.
		n = jep.parse("accumulate([0,0],[[val,tot],x]=>[x,tot+x],[])");
		assertEquals("[]", jep.evaluate(n).toString());

		// With a scalar state this is a running sum: 1, 1+2=3, 3+3=6, 6+4=10, 10+5=15.
		n = jep.parse("accumulate(0,[tot,x]=>tot+x,[1..5])");
		assertEquals("[1.0, 3.0, 6.0, 10.0, 15.0]", jep.evaluate(n).toString());
	}

	/**
	 * Test for the 'distinct' function.
	 * @throws Exception
	 */
	@Test
	public void test_distinct() throws Exception {
		Node n;
		// The order of distinct's output is not asserted. Wrapping it in nsort makes the
		// comparison independent of that order.
		n = jep.parse("nsort(distinct([1,2,3,2,1]))");
		assertEquals("[1.0, 2.0, 3.0]", jep.evaluate(n).toString());

		// The map turns both +0.0 and -0.0 into 0, because each compares equal to 0. distinct then
		// sees a single zero, and the result has four elements.
		n = jep.parse("nsort(distinct(map(x=> x==0 ? 0 : x, [+0.0, 1,2,3,2,1, -0.0])))");
		assertEquals("[0.0, 1.0, 2.0, 3.0]", jep.evaluate(n).toString());

		// The special doubles are reached through variables. The expected output shows distinct
		// reducing repeated infinities and repeated NaN to one each, with nsort placing NaN after
		// Infinity.
		jep.addVariable("inf", Double.POSITIVE_INFINITY);
		jep.addVariable("ninf", Double.NEGATIVE_INFINITY);
		jep.addVariable("nan", Double.NaN);
		n = jep.parse("nsort(distinct(map(x=> x==0 ? 0 : x, [inf, ninf, nan ,inf, ninf, nan])))");
		assertEquals("[-Infinity, Infinity, NaN]", jep.evaluate(n).toString());
	}

	
	@Test
	public void test_nested_cartesian() throws Exception {
		
		// The parsed tree is passed through an OverloadResolver before it is evaluated. The
		// expected value is the same nested 3x3 grid of pairs that test_cartesian flattens.
		OverloadResolver ov = new OverloadResolver();
		Node n;

		// The inner map refers to x from the outer lambda. So x=1 yields [[1,7],[1,8],[1,9]], and
		// the whole result is a list of three such lists.
		n = jep.parse("map(x=>map(y=> [x,y],[7..9]),[1..3])");
		ov.visit(n);
		if(PRINT_RESULTS)
			jep.println(n);
		Object o = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+o);
		assertEquals("[[[1.0, 7.0], [1.0, 8.0], [1.0, 9.0]], [[2.0, 7.0], [2.0, 8.0], [2.0, 9.0]], [[3.0, 7.0], [3.0, 8.0], [3.0, 9.0]]]",
				o.toString() );
	}

	@Test
	public void test_cartesian() throws Exception {
		Node n;

		// flatten removes one level of nesting. The three lists of pairs become nine pairs, and
		// each pair stays intact.
		n = jep.parse("flatten(map(x=>map(y=> [x,y],[7..9]),[1..3]))");
		if(PRINT_RESULTS)
			jep.println(n);
		Object o = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+o);
		assertEquals("[[1.0, 7.0], [1.0, 8.0], [1.0, 9.0], [2.0, 7.0], [2.0, 8.0], [2.0, 9.0], [3.0, 7.0], [3.0, 8.0], [3.0, 9.0]]",
				o.toString() );
	}
	
	@Test
	public void test_flatten() throws Exception {
		Node n;

		// The same nesting, but with products. x=2 gives 14, 16 and 18, and flatten concatenates
		// the three rows in order.
		n = jep.parse("flatten(map(x=>map(y=> x*y,[7..9]),[1..3]))");
		if(PRINT_RESULTS)
			jep.println(n);
		Object o = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+o);
		assertEquals("[7.0, 8.0, 9.0, 14.0, 16.0, 18.0, 21.0, 24.0, 27.0]",
				o.toString() );
		
	}
	
	@Test
	public void testMap() throws JepException {

		// evaluate() with no argument evaluates the expression parsed last. Here that is the
		// assignment, which returns the mapped list of squares.
		Node n = jep.parse("A = map(x => x^2, [1,2,3,4,5])");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[1.0, 4.0, 9.0, 16.0, 25.0]", result.toString());
		assertInstanceOf(ListType, result);
	}

	@Test
	public void testFold() throws JepException {
		Node n = jep.parse("A = map(x => x^2, [1,2,3,4,5])");
		jep.evaluate();
		// A is assigned first so that this parse can read it. fold combines the elements pairwise:
		// 1+4+9+16+25=55.
		n = jep.parse("fold([x,y] => x+y, A)");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals(55.0, result);
	}

	@Test
	public void testReduce() throws JepException {
		Node n = jep.parse("A = map(x => x^2, [1,2,3,4,5])");
		jep.evaluate();
		// reduce seeds the sum with 10, so the result is 10+55=65.
		n = jep.parse("reduce(10,[x,y] => x+y, A)");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals(65.0, result);
	}
	
	@Test
	public void testReduceNone() throws JepException {
		// On an empty list reduce returns its seed unchanged. fold on an empty list throws
		// instead, as testEmptyListTest checks.
		Node n = jep.parse("reduce(10,[x,y] => x+y, [])");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals(10.0, result);
	}

	@Test
	public void testFilter() throws JepException {
		Node n = jep.parse("A = map(x => x^2, [1,2,3,4,5])");
		jep.evaluate();
		// Of the squares [1,4,9,16,25], only the even ones, 4 and 16, are kept.
		n = jep.parse("filter( x => x % 2 == 0, A)");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[4.0, 16.0]", result.toString());
		assertInstanceOf(ListType, result);
	}

	@Test
	public void testFilterBinaryLambda() throws JepException {
		// [[a,b]] makes the lambda take a single argument that is split into a pair. Pairs with
		// a>=b are kept, so only [2,3] is dropped, and the result is still a list of lists.
		Node n = jep.parse("filter([[a,b]]=> a>=b,[[1,1],[2,2],[2,3],[3,2]])");
		Object result = jep.evaluate(n);
		assertEquals("[[1.0, 1.0], [2.0, 2.0], [3.0, 2.0]]", result.toString());
		assertInstanceOf(MatrixType,result);
	}

	@Test
	public void testMapSin() throws JepException {
		Node n = jep.parse("map( x => sin(pi/x), [1,2,3,4,5])");
		Object result = jep.evaluate();
		// fromArgs gives an iterable view of the returned list, so the values can be checked in
		// order against a tolerance.
		Iterator<Object> i = lp.fromArgs(result).iterator();
		if(PRINT_RESULTS)
			System.out.println(i);
		// The expected values are sin(pi/x) for x=1 to 5: sin(pi)=0 within 1e-9, sin(pi/2)=1,
		// sin(pi/3)=sqrt(3)/2, sin(pi/4)=sqrt(2)/2 and sin(pi/5)=sqrt(10-2sqrt(5))/4.
		assertEquals(0.0,((Double)i.next()).doubleValue(),1e-9);
		assertEquals(1.0,((Double)i.next()).doubleValue(),1e-9);
		assertEquals(Math.sqrt(3.0)/2.0,((Double)i.next()).doubleValue(),1e-9);
		assertEquals(Math.sqrt(2.0)/2.0,((Double)i.next()).doubleValue(),1e-9);
		assertEquals(Math.sqrt(10.0-2.0*Math.sqrt(5.0))/4.0,((Double)i.next()).doubleValue(),1e-9);
	}

	@Test
	public void testMapBinaryLambda() throws JepException {
		// Each inner pair is split into a and b. 1^1, 2^2, 2^3 and 3^2 give 1, 4, 8 and 9, and the
		// result is a flat list.
		Node n = jep.parse("map([[a,b]]=>a^b,[[1,1],[2,2],[2,3],[3,2]])");
		Object result = jep.evaluate(n);
		assertEquals("[1.0, 4.0, 8.0, 9.0]",result.toString());
		assertInstanceOf(ListType,result);
	}

	@Test
	public void testSort() throws JepException {
		// The comparator lambda returns -1, 0 or 1 from nested if calls, and the expected output
		// is ascending order.
		jep.parse("sort( [x,y] => if(x==y,0,if(x<y,-1,1)), [3,2,7,6,8])");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[2.0, 3.0, 6.0, 7.0, 8.0]", result.toString());
		// check that var is a vector
		assertInstanceOf(ListType, result);
	}

	@Test
	public void testMapSin2() throws JepException {
		// A lambda stored in a variable can be passed to map by name, just like an inline lambda.
		jep.parse("f = x =>sin(x)");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		jep.parse("map(f,[1,2,3,4])");
		Iterator<Object> i = lp.fromArgs(jep.evaluate()).iterator();
		// The expected values are sin(1), sin(2), sin(3) and sin(4), with the arguments in
		// radians.
		assertEquals(0.841470984807896506652502321630,((Double)i.next()).doubleValue(),1e-9);
		assertEquals(0.909297426825681695396019865911,((Double)i.next()).doubleValue(),1e-9);
		assertEquals(0.141120008059867215601836289221,((Double)i.next()).doubleValue(),1e-9);
		assertEquals(-0.756802495307928251401589513414,((Double)i.next()).doubleValue(),1e-9);

	}

	@Test
	public void testExternalMap_ToInt() throws JepException {
		// ExternalMap applies a Java function to each list element. Here intValue truncates each
		// Number, so 1.2 becomes 1 and 2.7 becomes 2, and the results print as integers without a
		// decimal point.
		jep.addFunction("toInt",
				new ExternalMap(
						UnaryFunction.instanceOf((x) -> ((Number) x).intValue())));
		jep.reinitializeComponents();
		// Convert a list of doubles to a list of ints
		Node n = jep.parse("toInt([1.2, 2.7, 3.0])");
		Object result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[1, 2, 3]", result.toString());
		assertInstanceOf(ListType,  result);
	}

	// Chain map and filter external functions, with Double.isNaN as the filter criteria
	@Test
	public void testExernalFilter_NaN() throws JepException {
		// ExternalFilter keeps the elements for which the Java predicate returns true, so NaN
		// entries are removed.
		jep.addFunction("nanfilter",
				new ExternalFilter(
						(x) -> !Double.isNaN(((Number) x).doubleValue())));
		// SquareRoot(true) replaces the default sqrt. Four values go in and three come out, so
		// sqrt(-1) must produce a NaN for the filter to remove.
		jep.addFunction("sqrt", new SquareRoot(true));

		jep.reinitializeComponents();
		Node n = jep.parse("nanfilter(map(x=>sqrt(x), [4,1,0,-1]))");
		Object result = jep.evaluate(n);
		assertEquals("[2.0, 1.0, 0.0]", result.toString());
		assertInstanceOf(ListType, result);
	}

	// Chain map and filter external functions, with Double.isNaN as the filter criteria. This time using a UnaryFunction
	@Test
	public void testExernalFilter_PFMCNaN() throws JepException {
		// The same chain as the previous test, but the predicate is wrapped as a UnaryFunction.
		// ExternalFilter must give the identical result for either form.
		jep.addFunction("nanfilter",
				new ExternalFilter(
						UnaryFunction.instanceOf((x) -> !Double.isNaN(((Number) x).doubleValue()))));
		jep.addFunction("sqrt", new SquareRoot(true));
		jep.reinitializeComponents();
		Node n = jep.parse("nanfilter(map(x=>sqrt(x), [4,1,0,-1]))");
		Object result = jep.evaluate(n);
		assertEquals("[2.0, 1.0, 0.0]", result.toString());
		assertInstanceOf(ListType, result);		
	}

	@Test
	public void testApply() throws JepException {
		// apply calls the lambda with the remaining arguments: 5^2=25.
		Node n = jep.parse("apply(x=>x^2,5)");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals(25.0, result);
	}

	@Test
	public void testFoldMap() throws JepException {
		// Nesting map inside fold in one expression gives the same 55 as the two-step testFold.
		Node n = jep.parse("fold([x,y]=>x+y,map(x=>x^2,[1,2,3,4,5]))");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals(55.0, result);
	}

	@Test  
	public void testListPasingWithDouble() throws JepException {
		// Inside list brackets, .6 and 8. are read as 0.6 and 8.0, and the integer 3 becomes 3.0.
		Node n = jep.parse("[3,2.7,.6,8.]");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[3.0, 2.7, 0.6, 8.0]", result.toString());
		assertInstanceOf(ListType,result);
	}

	@Test  
	public void testListPasingWithDoubleSingleEle() throws JepException {
		// A single bracketed value is still a one-element list, not a scalar.
		Node n = jep.parse("[3]");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[3.0]", result.toString());
		assertInstanceOf(ListType,result);
	}
	
	@Test
	public void testRangeParsing() throws JepException {
		// Ranges include both ends: [1..10] has ten elements and [5..5] has one.
		Node n = jep.parse("[1..10]");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0]", result.toString());
		assertInstanceOf(ListType,result);
		n = jep.parse("[5..5]");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[5.0]", result.toString());
		assertInstanceOf(ListType,result);
	}
	
	@Test
	public void testFoldMapRange() throws JepException {
		// Checks that the sum of the first n cubes equals the square of their plain sum. For n=10
		// both are 55^2=3025.
		Node n = jep.parse("[fold([x,y]=>x+y,map(x=>x^3,[1..10])),(fold([x,y]=>x+y,[1..10]))^2]");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[3025.0, 3025.0]", result.toString());
		assertInstanceOf(ListType,result);
	}

	@Test
	public void testRecursiveLambda() throws JepException {
		// Fact is assigned before any call runs the body, so the recursive apply(Fact,n-1) finds
		// it in the variable table. n<=1 ends the recursion.
		Node n = jep.parse("Fact = n => n<=1 ? 1 : n *apply(Fact,n-1)");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);

		// The factorials of 1 to 5 are 1, 2, 6, 24 and 120.
		n = jep.parse("facts = map(Fact, [1..5])");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[1.0, 2.0, 6.0, 24.0, 120.0]", result.toString());
		assertInstanceOf(ListType,result);
	}
	
	/**
	 * Calculates PI as a test
	 * @throws JepException
	 */
	@Test
	public void testPi() throws JepException {
		Node n = jep.parse("Fact = n => n<=1 ? 1 : n *apply(Fact,n-1)");
		Object result = jep.evaluate();

		// These are the terms of Ramanujan's series for 1/pi: (4k)!(1103+26390k)/((k!)^4
		// 396^(4k)). Juxtaposed factors such as 4 k are multiplied. Four terms, k=0..3, are enough
		// for 1e-9 accuracy, since each term adds roughly eight correct digits.
		n = jep.parse("terms = map( k => apply(Fact,4 k) ( 1103 + 26390 k ) / ((apply(Fact,k))^4 396^(4 k) ), [0..3])");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		
		// pi is 9801 divided by 2 sqrt(2) times the sum of the terms.
		n = jep.parse("Pi = 9801 / (2 * sqrt(2) * fold([x,y]=>x+y,terms))");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals(Math.PI,(Double)result,1e-9);
		
	}
	
	@Test
	public void testDefine() throws JepException {

		Node n;
		Object result;
		
		// define registers a lambda under a name in the function table, so square(5) can be called
		// directly instead of through apply. The name may be quoted with double or single quotes.
		n = jep.parse("define(\"square\", x=> x^2)");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		
		n = jep.parse("square(5)");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals(25.0,(Double)result,1e-9);

		// The optional third argument becomes the function's description, and define returns the
		// LambdaFunction it registered.
		n = jep.parse("define('power', [x,y]=> x^y, 'x to the power of y')");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertInstanceOf(LambdaFunction.class, result);

		n = jep.parse("power(2,3)");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals(8.0,(Double)result,1e-9);

		// The function is fetched back from the table to confirm that it is stored as a
		// LambdaFunction with the given description.
		PostfixMathCommandI pfmc = jep.getFunctionTable().getFunction("power");
		assertNotNull(pfmc);
		assertInstanceOf(LambdaFunction.class, pfmc);
		assertEquals("x to the power of y", pfmc.getDescription());
	}

	@Test
	public void testDefineOperator() throws JepException {

		Node n;
		Object result;

		// The fourth argument makes this an operator. Prec=* gives it the same precedence as
		// multiplication, which the assertion below checks. The lambda splits two 2x2 matrices
		// into elements and returns their product.
		n = jep.parse("define('**',[[[a,b],[c,d]],[[x,y],[z,w]]]=>[[a x+b z,a y+ b w],[c x+d z,c y+ d w]],'matrix mul','Operator,Prec=*,Binary,Left');");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		// Called after each operator definition, so that the next parse uses the updated operator
		// table with the new symbol in it.
		jep.reinitializeComponents();
		
		OperatorTableI opTable = jep.getOperatorTable();
		assertEquals(opTable.getMultiply().getPrecedence(), opTable.getOperatorByName("**").getPrecedence());

		n = jep.parse("M=[[1,2],[3,4]]");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());

		// [[1,2],[3,4]] times itself: 1*1+2*3=7, 1*2+2*4=10, 3*1+4*3=15 and 3*2+4*4=22.
		n = jep.parse("M**M");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("[[7.0, 10.0], [15.0, 22.0]]", result.toString());

		n = jep.parse("define('\u00b3',x=>x^3,'cube','Operator,Prec=POSFIX,Unary,Suffix');");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		jep.reinitializeComponents();
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());

		n = jep.parse("5\u00b3");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("125.0", result.toString());

		// !! is a unary prefix operator that multiplies over [1..n] starting from 1, so !!5 =
		// 1*1*2*3*4*5 = 120.
		n = jep.parse("define('!!',n=>reduce(1,[x,y]=>x*y,[1..n]),'factorial','Operator,Prec=PREFIX,Unary,Prefix');");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		jep.reinitializeComponents();
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());

		n = jep.parse("!!5");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("120.0", result.toString());

	}


	@Test
	public void testDefineOverloadedOperator() throws JepException {

		Node n;
		Object result;

		// 2 x 2 matrix x 2 x 2 matrix
		n = jep.parse("define('*',[[[a,b],[c,d]],[[x,y],[z,w]]]=>[[a x+b z,a y+ b w],[c x+d z,c y+ d w]],'matrix mul','Operator,Overload=*');");
		if(PRINT_RESULTS)
			jep.println(n);
		// Overload=* adds this lambda as an alternative for the existing * operator, chosen when
		// both operands have the nested 2x2 shape of its parameter list.
		result = jep.evaluate(n);
		jep.reinitializeComponents();
		
		n = jep.parse("M=[[1,2],[3,4]]");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());

		n = jep.parse("M*M");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("[[7.0, 10.0], [15.0, 22.0]]", result.toString());

		// 2 x 2 matrix * 2 vector -> 2 vector
		n = jep.parse("define('*',[[[a,b],[c,d]],[x,y]]=>[a x+b y,c x+d y],'matrix-vec mul','Operator,Overload=*');");
		if(PRINT_RESULTS)
			jep.println(n);
		// A second overload multiplies a 2x2 matrix by a 2-vector. With V=[3,4], M*V gives
		// [1*3+2*4, 3*3+4*4] = [11, 25].
		result = jep.evaluate(n);
		jep.reinitializeComponents();

		// 1 x 2 matrix *  2 x 2 matrix -> 1 x 2 matrix
		n = jep.parse("define('*',[[x,y],[[a,b],[c,d]]]=>[a x+c y,b x+d y],'matrix-vec mul','Operator,Overload=*');");
		if(PRINT_RESULTS)
			jep.println(n);
		// A third overload puts the 2-vector on the left: V*M = [1*3+3*4, 2*3+4*4] = [15, 22].
		result = jep.evaluate(n);
		jep.reinitializeComponents();

		n = jep.parse("V=[3,4]");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());

		// With three overloads now attached, M*M must still resolve to the matrix-matrix lambda
		// and give the same result as before.
		n = jep.parse("M*M");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("[[7.0, 10.0], [15.0, 22.0]]", result.toString());

		n = jep.parse("M*V");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("[11.0, 25.0]", result.toString());

		n = jep.parse("V*M");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("[15.0, 22.0]", result.toString());

	}


	@Test
	public void testDefineOverloadedFunction() throws JepException {

		Node n;
		Object result;
		
		// Starts from an empty variable table, so the single-letter parameter names in the
		// signatures below are not already bound as variables.
		jep.getVariableTable().clear();

		// The first definition of tr takes one argument split as a 2x2 matrix and returns a+d. No
		// overload option is given for the first use of the name.
		n = jep.parse("define('tr',[ [[a,b],[c,d]] ]=>a+d,'trace 2d');");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		jep.reinitializeComponents();

		// Function,Overload=tr adds a 3x3 variant under the same name, and the call is chosen by
		// the shape of the argument. tr([[1,2],[3,4]]) is 1+4=5, and tr of the 3x3 matrix is
		// 1+5+9=15.
		n = jep.parse("define('tr',[ [[a,b,c],[d,e,f],[i,j,k]] ]=>a+e+k,'trace 3d','Function,Overload=tr');");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		jep.reinitializeComponents();

		n = jep.parse("tr([[1,2],[3,4]])");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("5.0", result.toString());

		n = jep.parse("tr([[1,2,3],[4,5,6],[7,8,9]])");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("15.0", result.toString());

		// This signature has two parameters, each a pair, so add takes two vectors:
		// [1,2]+[3,4]=[4,6].
		n = jep.parse("define('add',[ [a,b],[c,d] ]=>[a+c,b+d],'add 2d');");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		jep.reinitializeComponents();

		n = jep.parse("define('add',[ [a,b,c],[d,e,f] ]=>[a+d,b+e,c+f],'add 3d','Function,Overload=add');");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		jep.reinitializeComponents();

		n = jep.parse("add([1,2],[3,4])");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("[4.0, 6.0]", result.toString());

		n = jep.parse("add([1,2,3],[4,5,6])");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("[5.0, 7.0, 9.0]", result.toString());

		// Overloads can differ in argument count as well as shape. The three-argument version sums
		// three 3-vectors: [1+4+7, 2+5+8, 3+6+9] = [12, 15, 18].
		n = jep.parse("define('add',[ [a,b,c],[d,e,f],[g,h,i] ]=>[a+d+g,b+e+h,c+f+i],'add 3 vec','Function,Overload=add');");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		jep.reinitializeComponents();

		n = jep.parse("add([1,2,3],[4,5,6],[7,8,9])");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result.toString());
		assertEquals("[12.0, 15.0, 18.0]", result.toString());
	}

	/**
	 * Test if errors in the format of the lambda arguments are detected
	 * during evaluation.
	 * @throws JepException
	 */
	@Test
	public void test_signature_errors() throws JepException {
		// Each malformed lambda parses without error. The fault shows up only when evaluate builds
		// or calls the lambda, so every case expects an EvaluationException.
		Node n;
		// A mixture of variables and numbers is invalid.
		n = jep.parse("[x,1]=>x");
		
		try {
			jep.evaluate(n);
			fail("Expected an exception");
		} catch(EvaluationException e) {
			if(PRINT_RESULTS)
				System.out.println(e.getMessage());
		}

		// 2=>5 is invalid
		n = jep.parse("2=>5");
		try {
			jep.evaluate(n);
			fail("Expected an exception");
		} catch(EvaluationException e) {
			if(PRINT_RESULTS)
				System.out.println(e.getMessage());
		}

		// [[3]]=>5 is invalid
		n = jep.parse("[[3]]=>5");
		try {
			jep.evaluate(n);
			fail("Expected an exception");
		} catch(EvaluationException e) {
			if(PRINT_RESULTS)
				System.out.println(e.getMessage());
		}
		
		// apply([[x,y]]=>x+y,5) is invalid
		n = jep.parse("apply([[x,y]]=>x+y,5)");
		// This lambda is well formed but expects a pair, and 5 cannot be split into x and y, so
		// the failure comes at call time.
		try {
			jep.evaluate(n);
			fail("Expected an exception");
		} catch(EvaluationException e) {
			if(PRINT_RESULTS)
				System.out.println(e.getMessage());
		}
	}

	@Test
	public void testMerge() throws JepException {

		// merge combines two lists element by element with a binary lambda: 2^1, 3^2, 3^3, 3^4 and
		// 2^5 give 2, 9, 27, 81 and 32.
		Node n = jep.parse("merge([x,y]=>x^y,[2,3,3,3,2],[1..5])");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[2.0, 9.0, 27.0, 81.0, 32.0]", result.toString());
		assertInstanceOf(ListType, result);

	}

	/**
	 * The stack is transient, so init must rebuild it when the Jep is read back.
	 */
	@Test
	public void testMergeAfterSerialization() throws Exception {
		// Builds a Jep without the LambdaFunctionSet component and adds merge by hand. It is then
		// written out and read back, and the copy must still parse and evaluate merge.
		Jep j = new Jep(new LambdaOperatorTable("=>", "..", "->", true), new ConfigurableParserWithRange(".."),
				new StandardListProcessor(), new StandardFunctionTable());
		j.addFunction("merge", new Merge());
		// The round trip stays in memory. try-with-resources closes the ObjectOutputStream, which
		// flushes it before toByteArray is read; otherwise the byte array could be incomplete.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			oos.writeObject(j);
		}
		Jep j2;
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()))) {
			j2 = (Jep) ois.readObject();
		}
		// Merging a list with itself by multiplication squares each element: 1, 4, 9.
		Node n = j2.parse("merge([x,y]=>x*y,[1,2,3],[1,2,3])");
		assertEquals("[1.0, 4.0, 9.0]", j2.evaluate(n).toString());
	}

	@Test
	public void testMergeShortL() throws JepException {

		// The result is as long as the shorter list. Only the three pairs 1*2, 2*3 and 3*3 are
		// formed, and the extra elements of the right list are ignored.
		Node n = jep.parse("merge([x,y]=>x*y, [1..3],[2,3,3,3,5])");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[2.0, 6.0, 9.0]", result.toString());
		assertInstanceOf(ListType, result);

	}

	@Test
	public void testMergeShortR() throws JepException {

		// Here the right list is shorter, so only [1*2, 2*3] = [2, 6] is produced.
		Node n = jep.parse("merge([x,y]=>x*y, [1..5],[2,3])");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[2.0, 6.0]", result.toString());
		assertInstanceOf(ListType, result);

	}

	@Test
	public void testSort2() throws JepException {
		// The comparator may return any signed number, not just -1, 0 or 1. x-y sorts ascending
		// even for small fractional gaps such as 0.05.
		Node n = jep.parse("sort([x,y]=>x-y, [0.2, 0.3, 0.1, 0.15])");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[0.1, 0.15, 0.2, 0.3]", result.toString());
		assertInstanceOf(ListType, result);

		// Equal elements are all kept.
		jep.parse("sort([x,y]=>x-y, [3, 2, 7, 3, 2])");
		assertEquals("[2.0, 2.0, 3.0, 3.0, 7.0]", jep.evaluate().toString());
	}

	@Test
	public void testCalcE() throws JepException {
		//  e = lim(n->inf) sum(k=0, n, 1/k!)
		jep.initMultiParse("Prod = seq => fold([x,y]=>x*y,seq);"
				+ "Fact = n => n==0 ? 1 : apply(Prod,[1..n]);"
				+ "Sum = seq => fold([x,y]=>x+y,seq);"
				+ "E = fold([x,y]=>x+y, map(x=>1/apply(Fact,x),[0..18]));");
		// initMultiParse takes several semicolon-separated statements, and continueParsing returns
		// the next one until it returns null. Each must be evaluated in turn so that later
		// statements see the lambdas defined earlier. result holds the value of E. The n==0 guard
		// in Fact is needed because [1..0] is empty and fold throws on an empty list.
		Node n;
		Object result = null;
		while((n = jep.continueParsing())!=null) {
			System.out.print("eqn\t");
			result = jep.evaluate(n);
			System.out.println(result);
		}
		assertEquals(Math.E,(Double)result,1e-9);

	}
	
	@Test
	public void testCalcE2() throws JepException {
		// The recursion stops when adding the next term 1/(u[2]*u[1]) leaves the double u[3]
		// unchanged, so it runs until floating-point convergence rather than a fixed count. Trace:
		// [1,1,1] becomes [2,1,2], then [3,2,2.5], then [4,6,2.666...].
		jep.initMultiParse(
				// u is list [n, n!, e(n)]
				// starts with u=[1,1,1]
				"E = u => u[3]+1/(u[2]*u[1]) == u[3]"
				+ "\n? u"
				+ "\n: apply(E, [u[1]+1, u[2]*u[1], u[3]+1/(u[2]*u[1])]);"
				+ "\napply(v=>v[3],apply(E,[1,1,1]));"
				+ "\n");
		Node n;
		Object result;
		// The two statements are taken one at a time: the first defines E, and the second applies
		// it to [1,1,1] and extracts the third element.
		n = jep.continueParsing();
		jep.println(n);
		result = jep.evaluate(n);
		System.out.println(result);
		n = jep.continueParsing();
		jep.println(n);
		result = jep.evaluate(n);
		System.out.println(result);
		assertEquals(Math.E,(Double)result,1e-9);

	}
	
	
	/**
	 * iterate collects the start value and each successor while the condition holds: 5, 10, 20,
	 * 40, 80. The next value, 160, fails n<100 and is not included. a and r are read from the
	 * variable table.
	 */
	@Test
	public void iterate_produces_a_geometric_sequence() throws JepException {
		// starts with a=5, multiplies by r=2 while n<100
		jep.parse("a = 5");
		jep.evaluate();
		
		jep.parse("r=2");
		jep.evaluate();

		jep.parse("iterate(a,n=>n*r,n=>n<100)");
		Object result = jep.evaluate();
		assertEquals("[5.0, 10.0, 20.0, 40.0, 80.0]", result.toString());
		assertInstanceOf(ListType, result);
	}
	
	

	@Test
	public void testEmptyListTest() throws JepException {
		// [] evaluates to an empty list of the standard type. [5..4], whose end is below its
		// start, is empty as well.
		Node n = jep.parse("[]");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[]", result.toString());
		assertInstanceOf(ListType,result);

		n = jep.parse("[5..4]");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[]", result.toString());
		assertInstanceOf(ListType,result);

		// map and sort over an empty list give an empty list, and a filter that matches nothing
		// also returns an empty list rather than null.
		n = jep.parse("map(x=>x^2,[])");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[]", result.toString());
		assertInstanceOf(ListType,result);

		n = jep.parse("sort([x,y]=>x-y, [])");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[]", result.toString());
		assertInstanceOf(ListType,result);

		n = jep.parse("filter( x => x % 2 == 0, [1,3,5])");
		result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);
		assertEquals("[]", result.toString());
		assertInstanceOf(ListType, result);

		// fold has no seed, so an empty list leaves it with no value to return and evaluation
		// throws. reduce and foldOr are the seeded alternatives.
		String eqn = "fold([x,y] => x+y, [])";
		n = jep.parse(eqn);
		try {
			result = jep.evaluate();
			fail("EvaluationException should have been thrown for "+ eqn + " result is "+result);
		} catch(EvaluationException e) {
			if(PRINT_RESULTS)
				System.out.println("Expected "+e+" caught for "+ eqn);
		}
		
	}
	

	/**
	 * Full symbolic processing and lambda
	 */
	@Test
	public void testSymbolicAndLambda() throws JepException {
		
		// symbolic expressions are assigned with :=, lambda expressions with =
		String eqns = "x=1; m=2; n=3;"
				+"f_exp := x^m + x^n - 1; // symbolic expressions\n"
				+"df_exp := diff(f_exp,x);\n"
				+"f_lam = x => eqn(f_exp);  // lambda expressions\n"
				+"df_lam = x=> eqn(df_exp);\n"
				+"Newton = [x,itts,f,df] => fold([x,y] => x - apply(f,x)/apply(df,x), map(i=>x,iterate(1,i=>i+1,i=>i<=itts)) );\n"
				+"res = apply(Newton,1,5,f_lam,df_lam);\n"
				+"res^m+res^n;";


		// support for symbolic derivatives
		DJep djep = new DJep(new StandardConfigurableParser(),new StandardListProcessor());

		// The operator table is cast to OperatorTable2 so that operators can be added and inserted
		// next to assign. The lambda operator and the list functions are then registered on this
		// DJep by hand.
		OperatorTable2 ot = (OperatorTable2) djep.getOperatorTable();

		// plain assignment with =
		Operator assign = ot.getAssign();
		// = is given a plain Assign, leaving := with XAssign for the symbolic assignments of f_exp
		// and df_exp.
		assign.setPFMC(new Assign());
		
		// symbolic assignment with :=
		Operator xAssign = new Operator(":=",new XAssign(),10);		
		ot.addOperator(xAssign,assign);
		
		// Insert lambda into the operator table - otherwise parse error
		ot.insertOperator(new Operator("=>",new LambdaFunGenerator(),Operator.BINARY),assign);
		
		//Add in map, fold, apply, iterate, eqn
		djep.addFunction("map",new LambdaMap());
		djep.addFunction("fold",new Fold());
		djep.addFunction("apply",new Apply());
		djep.addFunction("iterate",new Iterate());
		djep.addFunction("eqn",new ExtractEqn());
		// reinitializeComponents follows the function additions so the parser knows map, fold,
		// apply, iterate and eqn. The standard derivative rules are added after that.
		djep.reinitializeComponents();
		djep.addStandardDiffRules();

		Node n;
		Object result = null;
		// With m=2 and n=3, f is x^2+x^3-1. iterate gives [1..5], which map turns into five copies
		// of the start value 1, and fold over five elements applies the Newton step four times
		// while ignoring y. The root satisfies res^2+res^3=1, so the last value is 1 within 1e-4.
		djep.initMultiParse(eqns);
		while((n = djep.continueParsing())!=null) {
			if(PRINT_RESULTS)
				System.out.print("eqn\t");
			if(PRINT_RESULTS)
				djep.println(n);
			// Each statement is preprocessed before it is evaluated. The printed pre line shows
			// the tree after this step.
			n = djep.preprocess(n);
			if(PRINT_RESULTS)
				System.out.print("pre\t");
			if(PRINT_RESULTS)
				djep.println(n);
			result = djep.evaluate(n);
			if(PRINT_RESULTS)
				System.out.print("val\t");
			if(PRINT_RESULTS)
				System.out.println(result);
		}
		
		assertEquals(1.0,(Double)result,1e-4);
	}


	@Test
	public void testFactors() throws Exception {

		// function that returns a list of all factors of f
		Node n;
		// Factors returns the divisors of f by testing every z in [1..f]. 72 has twelve divisors,
		// 13 gives [1,13], 25 gives [1,5,25] and 1 gives [1].
		n = jep.parse("Factors =  f => filter(z=>f%z==0,[1..f])");
		Object result = jep.evaluate();
		if(PRINT_RESULTS)
			System.out.println(result);

		n = jep.parse("map(Factors,[72,13,25,1])");
		result = jep.evaluate();
		assertEquals("[[1.0, 2.0, 3.0, 4.0, 6.0, 8.0, 9.0, 12.0, 18.0, 24.0, 36.0, 72.0], [1.0, 13.0], [1.0, 5.0, 25.0], [1.0]]", result.toString());
		assertInstanceOf(ListType,result);

	}


	@Test
	public void testAppend() throws Exception {

		jep.reinitializeComponents();
		Node n;
		Object result;

		// append joins two lists. With a scalar second argument, as in the next case, it adds that
		// value as the last element.
		n = jep.parse("append([1,2,3,4,5],[7,8,9])");
		result = jep.evaluate();
		assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0, 7.0, 8.0, 9.0]", result.toString());
		assertInstanceOf(ListType,result);

		n = jep.parse("append([1,2,3],4)");
		result = jep.evaluate();
		assertEquals("[1.0, 2.0, 3.0, 4.0]", result.toString());
	}

	@Test
	public void test_apply_with_different_signatures() throws JepException {
		Node n;
		Object result;
		
		// The variable table is cleared so that the parameter names below, many of them single
		// letters, start unbound.
		jep.getVariableTable().clear();

		// nulary
		n = jep.parse("apply([]=>7.0)");
		if(PRINT_RESULTS)
			jep.println(n);
		// []=>7.0 takes no parameters, so apply is given only the lambda.
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("7.0", result.toString());

		// single arg
		n = jep.parse("apply(x=>10*x,5)");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("50.0", result.toString());

		// A one-element parameter list [x] behaves the same as the bare parameter x.
		n = jep.parse("apply([x]=>10*x,5)");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("50.0", result.toString());

		// pair
		n = jep.parse("apply([x,y]=>10*x+y,5,6)");
		if(PRINT_RESULTS)
			jep.println(n);
		// With several plain parameters, apply passes its extra arguments in order, so 10*5+6
		// gives 56.
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("56.0", result.toString());

		// triplet
		n = jep.parse("apply([x,y,z]=>100*x+10 y+z,5,6,7)");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("567.0", result.toString());

		// list with 1 pair
		n = jep.parse("apply([[x,y]]=>10x+y,[5,6])");
		if(PRINT_RESULTS)
			jep.println(n);
		// [[x,y]] expects one argument that is itself a pair, so [5,6] gives x=5 and y=6, and
		// 10x+y is 56.
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("56.0", result.toString());
		
		// list with 1 pair and 1 triplet
		n = jep.parse("apply([[x,y],[a,b,c]]=>10000x+1000y+100a+10b+c,[5,6],[7,8,9])");
		if(PRINT_RESULTS)
			jep.println(n);
		// Each parameter can have its own shape, here a pair followed by a triple across two
		// arguments. The weights place the digits 5, 6, 7, 8 and 9.
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("56789.0", result.toString());
		
		// list with 3 1x2 lists
		n = jep.parse("apply([[[a,b],[c,d],[e,f]]]=>100000a+10000b+1000c+100d+10e+f,[[3,4],[5,6],[7,8]])");
		if(PRINT_RESULTS)
			jep.println(n);
		// A single argument shaped as three pairs. The powers of ten place the digits 3 to 8,
		// giving 345678.
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("345678.0", result.toString());
		
		// list with 2 row 3 col matrix
		n = jep.parse("apply([[[a,b,c],[d,e,f]]]=>100000a+10000b+1000c+100d+10e+f,[[3,4,5],[6,7,8]])");
		if(PRINT_RESULTS)
			jep.println(n);
		// The same six digits, but the argument is a 2x3 matrix matched by a pattern with two rows
		// of three.
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("345678.0", result.toString());

		// pair followed by value
		n = jep.parse("apply([[x,y],z]=>100x+10y+z,[5,6],7)");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("567.0", result.toString());

		// value followed by pair
		n = jep.parse("apply([x,[y,z]]=>100x+10y+z,5,[6,7])");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("567.0", result.toString());

		// 2x2 matrix with pair
		n = jep.parse("apply([ [[a,b],[c,d]], [e,f] ]=>100000a+10000b+1000c+100d+10e+f,[[1,2],[3,4]], [5,6])");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("123456.0", result.toString());
		
		// 2x2 with 2x2 matrix
		n = jep.parse("apply([ [[a,b],[c,d]], [[e,f],[g,h]] ]=>100000a+10000b+1000c+100d+10e+f+0.1g+0.01h,[[1,2],[3,4]],[[5,6],[7,8]])");
		if(PRINT_RESULTS)
			jep.println(n);
		// 0.1g+0.01h puts 7 and 8 after the decimal point: 123456+0.7+0.08 = 123456.78.
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("123456.78", result.toString());
		
	}

	
	@Test
	public void test_apply_with_tensor_signatures() throws JepException {
		Node n;
		Object result;
		
		jep.getVariableTable().clear();

		// 2x2x2 tensor
		n = jep.parse("apply([ [[[a,b],[c,d]], [[e,f],[g,h]]]]=>100000a+10000b+1000c+100d+10e+f+0.1g+0.01h,[[[1,2],[3,4]],[[5,6],[7,8]]])");
		if(PRINT_RESULTS)
			jep.println(n);
		// A 2x2x2 tensor is matched by a pattern nested three levels deep.
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("123456.78", result.toString());
		
		// matrix with single val
		n = jep.parse("apply([ [[a,b],c] ]=>100a+10b+c,[[3,4],5])");
		if(PRINT_RESULTS)
			jep.println(n);
		// Patterns may be uneven. Here one argument holds a pair and then a scalar, giving
		// 100*3+10*4+5=345; the next case reverses the order.
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("345.0", result.toString());

		// single value with list
		n = jep.parse("apply([ [a,[b,c] ] ]=>100a+10b+c,[3,[4,5]])");
		if(PRINT_RESULTS)
			jep.println(n);
		result = jep.evaluate(n);
		if(PRINT_RESULTS)
			System.out.println("\t"+result);
		assertEquals("345.0", result.toString());
		
	}

	@Test
	public void test_can_define_a_nullay_function() throws Exception {
		// p and q are set first, so the lambda body p*q can read them when f is called.
		jep.evaluate(jep.parse("p=5"));
		jep.evaluate(jep.parse("q=7"));
		Node n = jep.parse("define(\"f\",[]=>p*q)");
		// Need to clean to remove trailing ListNodes
		assertTrue(n.jjtGetChild(1).jjtGetChild(0) instanceof ASTOpNode);
		// Child 1 of define is the lambda node, and its child 0 is the parameter list. Before
		// cleaning this is a list operator node; after cleaning it is a constant. Evaluating the
		// cleaned tree yields a lambda with zero parameter names.
		TreeUtils tu = new TreeUtils(jep.getNumberFactory());
		Node n2 = new ExpressionCleaner(jep,tu).clean(n);
		
		assertTrue(n2.jjtGetChild(1).jjtGetChild(0) instanceof ASTConstant);
		LambdaFunction lfun = (LambdaFunction) jep.evaluate(n2);
		assertEquals(0,lfun.getParameterNames().length);
			
		// f() is called with no arguments and evaluates p*q = 5*7 = 35.
		n2 = jep.parse("f()");
		Object result = jep.evaluate(n2);
		assertEquals(35.0, result);
	}
	
	@Test
	public void test_can_build_lambda_function_with_EMPTY_LIST_as_param_list() throws Exception {
		NodeFactory nf = jep.getNodeFactory();
		// Builds the lambda node directly from an EMPTY_LIST constant and the body 5. An empty
		// Java list held in a constant node is accepted as a parameter list with no names.
		ASTOpNode n = nf.buildOperatorNode(lambdaOp,nf.buildConstantNode(Collections.EMPTY_LIST),nf.buildConstantNode(5));
		Object result = jep.evaluate(n);
		assertInstanceOf(LambdaFunction.class,result);
		assertEquals(0,((LambdaFunction)result).getParameterNames().length);
	}

	@Test
	public void test_can_build_lambda_function_with_empty_Operator_list_as_param_list() throws Exception {
		NodeFactory nf = jep.getNodeFactory();
		OperatorTableI ot = jep.getOperatorTable();
		// The other empty form is a list operator node with no children, the same node type the
		// parser produced for [] before cleaning.
		ASTOpNode n = nf.buildOperatorNode(lambdaOp,nf.buildOperatorNode(ot.getList()),nf.buildConstantNode(5));
		Object result = jep.evaluate(n);
		assertInstanceOf(LambdaFunction.class,result);
		assertEquals(0,((LambdaFunction)result).getParameterNames().length);
	}

	@Test
	public void test_GCD() throws JepException {
		// apply is registered again and the components are reinitialised before parsing. GCD is
		// Euclid's algorithm: (252,105), then (105,42), (42,21) and (21,0), which gives 21.
		jep.addFunction("apply", new Apply());
		jep.reinitializeComponents();
		assertNotNull(jep.getFunctionTable().getFunction("apply"));
		
		Node n = jep.parse("GCD = [x,y]=> y==0 ? x: apply(GCD,y,x%y)");
		jep.evaluate(n);

		n = jep.parse("apply(GCD,252,105)");
		Object r = jep.evaluate(n);
		assertEquals(21.0,r);
	}

	@Test
	public void test_boolean_map_with_doubles() throws JepException {
		// Switches the Jep to matrix components. Any existing matrix factory, matrix field and
		// list processor is removed from the additional components before its replacement is set,
		// so each kind is present once.
		jep.setComponent(new DoubleNumberFactory());
		
		jep.getAdditionalComponents().removeIf(c -> c instanceof MatrixFactoryI);
		DoubleMatrixFactory mf = new DoubleMatrixFactory(true);
		
		jep.getAdditionalComponents().removeIf(c -> c instanceof MatrixFieldI);
		DoubleMatrixField mfield = new DoubleMatrixField(mf,true);
		
		jep.setComponents(mf,mfield);
		
		jep.getAdditionalComponents().removeIf(c -> c instanceof ListProcessor);
		MatrixListProcessor lproc = new MatrixListProcessor(mf,mfield);
		jep.setComponent(lproc);
		
		// The MatrixOperatorTable is built over the current operator table with the same factory
		// and field. reinitializeComponents then makes the parser use it.
		MatrixOperatorTable mot = new MatrixOperatorTable((OperatorTable2) jep.getOperatorTable(),mf,mfield);
		jep.setComponent(mot);
		jep.reinitializeComponents();
		// With the matrix list processor, the booleans in a mapped result are held as 0.0 and 1.0
		// inside a VectorI. fold with || still yields true because some elements are even, and
		// fold with && yields false because not all are.
		Node n = jep.parse("map(x=>x%2==0,[1,2,3,4])");
		Object r = jep.evaluate(n);
		assertEquals("[0.0, 1.0, 0.0, 1.0]",r.toString());
		assertInstanceOf(VectorI.class,r);
		
		 n = jep.parse("fold([x,y]=>x||y,map(x=>x%2==0,[1.0, 2.0, 3.0, 4.0]))");
		r = jep.evaluate(n);
		assertEquals("true",r.toString());

		
		 n = jep.parse("fold([x,y]=>x&&y,map(x=>x%2==0,[1.0, 2.0, 3.0, 4.0]))");
		r = jep.evaluate(n);
		assertEquals("false",r.toString());
		
		
	}

	@Test
	public void test_range_op() throws Exception {
		Node n;
		Object r;

		n = jep.parse("[1..5]");
		r = jep.evaluate(n);
		assertEquals("[1.0, 2.0, 3.0, 4.0, 5.0]",r.toString());
		assertInstanceOf(ListType, r);

		// An end below the start gives an empty list rather than counting down. [2..sqrt(2)] is
		// empty for the same reason, since sqrt(2) is about 1.414.
		n = jep.parse("[5..1]");
		r = jep.evaluate(n);
		assertEquals("[]",r.toString());
		assertInstanceOf(ListType, r);
		
		n = jep.parse("[2..sqrt(2)]");
		r = jep.evaluate(n);
		assertEquals("[]",r.toString());
		assertInstanceOf(ListType, r);
		
		n = jep.parse("[2..sqrt(2)]");
		r = jep.evaluate(n);
		assertEquals("[]",r.toString());
		assertInstanceOf(ListType, r);
	}

	@Test
	public void test_nsort() throws Exception {
		Node n;
		Object r;

		// nsort sorts numbers in ascending order without needing a lambda; rsort below sorts them
		// in descending order.
		n = jep.parse("nsort([3,2,9,6,8])");
		r = jep.evaluate(n);
		assertEquals("[2.0, 3.0, 6.0, 8.0, 9.0]",r.toString());
		assertInstanceOf(ListType,r);

		// Equal elements are all kept.
		r = jep.evaluate(jep.parse("nsort([3,2,3])"));
		assertEquals("[2.0, 3.0, 3.0]",r.toString());
	}

	@Test
	public void test_rsort() throws Exception {
		Node n;
		Object r;
		n = jep.parse("rsort([3,2,9,6,8])");
		r= jep.evaluate(n);
		assertEquals("[9.0, 8.0, 6.0, 3.0, 2.0]",r.toString());
		assertInstanceOf(ListType,r);
	}

	@Test
	public void test_first() throws Exception {
		Node n;
		// first returns the element at the head of the list.
		n = jep.parse("first([3,2,9,6,8])");
		assertEquals("3.0",jep.evaluate(n).toString());
	}

	@Test
	public void test_firstNone() throws Exception {
		Node n;
		// An empty list has no first element, so evaluation throws an EvaluationException.
		n = jep.parse("first([])");
		assertThrows(EvaluationException.class,()->jep.evaluate(n));
	}
	
	@Test
	public void test_firstOr() throws Exception {
		Node n;
		// firstOr takes the list first and the default second. On a non-empty list it returns the
		// head, 3, and on an empty list the default, 0.
		n = jep.parse("firstOr([3,2,9,6,8],0)");
		assertEquals("3.0",jep.evaluate(n).toString());
	}

	@Test
	public void test_firstOrNone() throws Exception {
		Node n;
		n = jep.parse("firstOr([],0)");
		assertEquals("0.0",jep.evaluate(n).toString());
	}
	
	@Test
	public void testFoldOr() throws JepException {
		Node n;
		// foldOr takes the lambda, a default and the list. A non-empty list is folded as usual,
		// 1+2+3+4+5=15, and the default is not added in.
		n=jep.parse("foldOr([x,y]=>x+y,-1,[1..5])");
		Object r= jep.evaluate(n);
		assertEquals(15.0, r, "sum squares");
	}

	@Test
	public void testFoldOrEmpty() throws JepException {
		Node n;
		// On an empty list the default -1 is returned.
		n=jep.parse("foldOr([x,y]=>x+y,-1,[])");
		Object r= jep.evaluate(n);
		assertEquals(-1.0, r, "sum squares");
	}
	
	@Test
	public void testFoldOrOne() throws JepException {
		Node n;
		// A single element is returned as it is, 3, again without the default.
		n=jep.parse("foldOr([x,y]=>x+y,-1,[3])");
		Object r= jep.evaluate(n);
		assertEquals(3.0, r);
	}
	
	@Test
	public void test_last() throws Exception {
		Node n;
		// last returns the final element, 8. On an empty list it throws, just as first does.
		n = jep.parse("last([3,2,9,6,8])");
		assertEquals("8.0",jep.evaluate(n).toString());
	}

	@Test
	public void test_lastNone() throws Exception {
		Node n;
		n = jep.parse("last([])");
		assertThrows(EvaluationException.class,()->jep.evaluate(n));
	}

	@Test
	public void test_limit() throws Exception {
		Node n;
		// limit(k, list) keeps the first k elements in their original order. An empty list and a k
		// of zero are covered by the next two tests.
		n = jep.parse("limit(3,[3,2,9,6,8])");
		Object r= jep.evaluate(n);
		assertEquals("[3.0, 2.0, 9.0]",r.toString());
		assertInstanceOf(ListType, r);
	}

	@Test
	public void test_limitNone() throws Exception {
		Node n;
		// limit over an empty list gives an empty list rather than an error.
		n = jep.parse("limit(3,[])");
		Object r= jep.evaluate(n);
		assertEquals("[]",r.toString());
		assertInstanceOf(ListType, r);
	}

	@Test
	public void test_limitZero() throws Exception {
		Node n;
		// A limit of 0 keeps nothing.
		n = jep.parse("limit(0,[3,2,9,6,8])");
		Object r= jep.evaluate(n);
		assertEquals("[]",r.toString());
		assertInstanceOf(ListType, r);
	}
	
	@Test
	public void test_while() throws Exception {
		Node n;
		// while takes elements from the front as long as the predicate holds and stops at the
		// first failure. 9 fails x<9, so 6 and 8 are left out even though 6<9.
		n = jep.parse("while(x => x < 9,[3,2,9,6,8])");
		Object r= jep.evaluate(n);
		assertEquals("[3.0, 2.0]",r.toString());
		assertInstanceOf(ListType, r);
	}

	@Test
	public void test_whileNone() throws Exception {
		Node n;
		n = jep.parse("while(x => x < 9,[])");
		Object r= jep.evaluate(n);
		assertEquals("[]",r.toString());
		assertInstanceOf(ListType, r);
	}

	@Test
	public void test_skip() throws Exception {
		Node n;
		// skip drops the first k elements: 3, 2 and 9 go, leaving [6,8].
		n = jep.parse("skip(3,[3,2,9,6,8])");
		Object r= jep.evaluate(n);
		assertEquals("[6.0, 8.0]",r.toString());
		assertInstanceOf(ListType, r);
	}

	@Test
	public void test_skipNone() throws Exception {
		Node n;
		// Skipping past the end of an empty list gives an empty list rather than an error.
		n = jep.parse("skip(3,[])");
		Object r= jep.evaluate(n);
		assertEquals("[]",r.toString());
		assertInstanceOf(ListType, r);
	}

	@Test
	public void test_skipZero() throws Exception {
		Node n;
		// skip(0) returns every element, in the original order.
		n = jep.parse("skip(0,[3,2,9,6,8])");
		Object r= jep.evaluate(n);
		assertEquals("[3.0, 2.0, 9.0, 6.0, 8.0]",r.toString());
		assertInstanceOf(ListType, r);
	}

	@Test
	public void test_count() throws Exception {
		Node n;
		// count returns the size as a Double, 5.0, and gives 0.0 for an empty list.
		n = jep.parse("count([3,2,9,6,8])");
		assertEquals("5.0",jep.evaluate(n).toString());
	}

	@Test
	public void test_countEmpty() throws Exception {
		Node n;
		n = jep.parse("count([])");
		assertEquals("0.0",jep.evaluate(n).toString());
	}

	@Test
	public void testMin() throws JepException {
		Node n;
		// min returns the smallest element. The repeated 3 does not change the result, a single
		// element is its own minimum, and an empty list throws.
		n=jep.parse("min([5,3,7,9,3])");
		Object r= jep.evaluate(n);
		assertEquals(3.0, r);
	}
	@Test
	public void testMinOne() throws JepException {
		Node n;
		n=jep.parse("min([5])");
		Object r= jep.evaluate(n);
		assertEquals(5.0, r);
	}

	@Test
	public void testMinEmptyThrowException() throws JepException {
		Node n;
		n=jep.parse("min([])");
		assertThrows(EvaluationException.class,()->jep.evaluate(n));
	}
	
	@Test
	public void testTerminal() throws JepException {
		// TerminalFunction wraps the binary Add so that vsum can take a whole list: [1..10] sums
		// to 55.
		jep.getFunctionTable().addFunction("vsum", new TerminalFunction(new Add()));
		jep.reinitializeComponents();
		Node n;
		n=jep.parse("vsum([1..10])");
		Object r= jep.evaluate(n);
		assertEquals(55.0, r);
	}

	@Test
	public void testTerminalNaryBinary() throws JepException {
		// TerminalNaryBinaryFunction over Add must give the same 55.
		jep.getFunctionTable().addFunction("vsum", new TerminalNaryBinaryFunction(new Add()));
		jep.reinitializeComponents();
		Node n;
		n=jep.parse("vsum([1..10])");
		Object r= jep.evaluate(n);
		assertEquals(55.0, r);
	}

	@Test
	public void testTerminalNaryBinaryEmpty() throws JepException {
		jep.getFunctionTable().addFunction("vsum", new TerminalNaryBinaryFunction(new Add()));
		jep.reinitializeComponents();
		Node n;
		// With no start value, an empty list throws an EvaluationException.
		n=jep.parse("vsum([])");
		assertThrows(EvaluationException.class,()->jep.evaluate(n));
	}

	@Test
	public void testTerminalNaryBinaryWithStartEmpty() throws JepException {
		// With a start value of 0.0, the empty list returns that start value.
		jep.getFunctionTable().addFunction("vsum", new TerminalNaryBinaryFunction(new Add(),0.0));
		jep.reinitializeComponents();
		Node n;
		n=jep.parse("vsum([])");
		Object r= jep.evaluate(n);
		assertEquals(0.0, r);
	}
	
	@Test
	public void testTerminalNaryBinarySingle() throws JepException {
		jep.getFunctionTable().addFunction("vsum", new TerminalNaryBinaryFunction(new Add()));
		jep.reinitializeComponents();
		Node n;
		// A single element with no start value is returned unchanged.
		n=jep.parse("vsum([7])");
		Object r= jep.evaluate(n);
		assertEquals(7.0, r);
	}


	@Test
	public void testTerminalNaryBinaryWithStartSingle() throws JepException {
		// With a start of -1.0 the start is combined with the element, -1+7=6. So the start value
		// takes part in the sum and is not only a fallback for empty lists.
		jep.getFunctionTable().addFunction("vsum", new TerminalNaryBinaryFunction(new Add(),-1.0));
		jep.reinitializeComponents();
		Node n;
		n=jep.parse("vsum([7])");
		Object r= jep.evaluate(n);
		assertEquals(6.0, r);
	}
	
	@Test
	public void testExternalMapFunction() throws JepException {
		// ExternalMap over SquareRoot takes the square root of each element: 1, 2, 3, 4.
		jep.getFunctionTable().addFunction("vsqrt", new ExternalMap(new SquareRoot()));
		jep.reinitializeComponents();
		Node n;
		n=jep.parse("vsqrt([1,4,9,16])");
		Object r= jep.evaluate(n);
		assertEquals("[1.0, 2.0, 3.0, 4.0]", r.toString());
		assertInstanceOf(ListType, r);
	}
	
	@Test
	public void testSendTo() throws JepException {
		Node n;
		Object r;

		//Create a vector
		n=jep.parse("[1..10] -> v");
		// -> sends the value on its left into the variable on its right and evaluates to that
		// value, here the ten-element list.
		r = jep.evaluate(n);
		assertInstanceOf(ListType,r);
		List<?> l = (List<?>) r;
		assertEquals(10, l.size());
		assertEquals(1.0, l.get(0));
		assertEquals(10.0, l.get(9));
		
		//set first element to 5
		n=jep.parse("5 -> v[1]");
		// 5 -> v[1] writes to index 1, which is the first element under 1-based indexing, and
		// evaluates to 5.
		r = jep.evaluate(n);
		assertEquals(5.0, r);

		// check back that variable has value [5.0, 2.0, 3.0, 4.0, 5.0, 6.0, 7.0, 8.0, 9.0, 10.0]
		l = (List<?>) jep.getVariableValue("v");
		// Reading v back shows that the write changed element 0 of the stored list, while the size
		// and the last value, 10.0, are unchanged.
		assertInstanceOf(ListType,l);
		assertEquals(10, l.size());
		assertEquals(5.0, l.get(0));
		assertEquals(10.0, l.get(9));

	}
	
	@Test
	public void testFieldRange() throws Exception {
		Node n;
		Object r;
		
		// FieldRange builds an inclusive range in the given field. With an IntegerNumberFactory
		// the literals are integers, so the elements print without decimals. Equal ends give one
		// element, and a reversed range gives none.
		IntegerField fld = new IntegerField();
		jep.addFunction("frange", new FieldRange(fld));
		
		jep.setComponent(new IntegerNumberFactory());
		jep.reinitializeComponents();

		n = jep.parse("frange(3,6)");
		r = jep.evaluate(n);
		assertEquals("[3, 4, 5, 6]",r.toString());
		assertInstanceOf(ListType,r);
		
		n = jep.parse("frange(3,3)");
		r = jep.evaluate(n);
		assertEquals("[3]",r.toString());
		assertInstanceOf(ListType,r);
		
		n = jep.parse("frange(3,2)");
		r = jep.evaluate(n);
		assertEquals("[]",r.toString());
		assertInstanceOf(ListType,r);
	}

	@Test
	public void testHigerOrderFunction_with_non_lambda_arg() throws JepException {

		// Each higher-order function checks its arguments: a number where a lambda is expected, or
		// a number as the name given to define, makes evaluation throw an EvaluationException
		// instead of returning a result. iterate is checked with the bad value in each of its two
		// lambda positions.
		Node n1 = jep.parse("map(5, [1,2,3])");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n1));
		
		Node n2 = jep.parse("filter(5, [1,2,3])");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n2));
		
		Node n3 = jep.parse("sort(5, [1,2,3])");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n3));
		
		Node n4 = jep.parse("apply(5, 6)");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n4));
		
		Node n5 = jep.parse("define('f', 6)");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n5));
		
		Node n6 = jep.parse("define(6, x=>x)");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n6));
		
		Node n7 = jep.parse("fold(5, [1,2,3])");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n7));
		
		Node n8 = jep.parse("foldOr(5, 1, [1,2,3])");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n8));
		
		Node n9 = jep.parse("iterate(1, 1, x=>x<10)");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n9));
		
		Node n10 = jep.parse("iterate(1, x=>x+1, 1)");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n10));
		
		Node n11 = jep.parse("merge(1, [1,2], [3,4])");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n11));
		
		Node n12 = jep.parse("reduce(5, 1, [1,2,3])");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n12));
		
		Node n13 = jep.parse("while(5, [1,2,3])");
		assertThrows(EvaluationException.class, () -> jep.evaluate(n13));
	}
	
	@Test
	public void test_lightweightInstances() throws Exception {
		// getLightWeightInstance must return a new object of the same class for each function and
		// list processor listed here. For Fold, First and Last, the NAN zero-length behaviour set
		// on the original must also be present on the copy.
		LambdaMap lmap = new LambdaMap();
		Fold fold = new Fold();
		FoldOr foldor = new FoldOr();
		Reduce reduce = new Reduce();
		Filter filter = new Filter();
		Sort sort = new Sort();
		Apply apply = new Apply();
		Merge merge = new Merge();
		Define define = new Define();
		Iterate iterate = new Iterate();
		ExternalSort esort = new ExternalSort(Comparator.comparingDouble(x->((Number)x).doubleValue()));
		First first = new First();
		Last last = new Last();
		Limit limit = new Limit();
		Skip skip = new Skip();
		
		ExternalMap xmap = new ExternalMap(new SquareRoot());
		ExternalFilter xfilter = new ExternalFilter((x)-> ((Number) x).doubleValue()>0);
		ExternalSort xsort = new ExternalSort(Comparator.comparingDouble(x->((Number)x).doubleValue()));
		
		// The behaviour is set before the copies are made, so that the assertions at the end can
		// tell whether it was carried over.
		fold.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN);
		first.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN);
		last.setZeroLengthErrorBehaviour(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN);
		
		FieldRange fieldRange = new FieldRange(new DoubleField());
		// The LambdaFunction is built directly with no parameter names and two null arguments.
		// Only its class and the fact that it is copied are checked.
		LambdaFunction lambdaFn = new LambdaFunction("l1", new String[] {}, "n => 5", null, null);
		LambdaFunGenerator lambdaGenFn = new LambdaFunGenerator();
		MatrixListProcessor matLProc = new MatrixListProcessor(new DoubleMatrixFactory(), new DoubleMatrixField(new DoubleMatrixFactory()));
		PaddingListProcessor padLProc = new PaddingListProcessor(new DoubleMatrixFactory(), new DoubleField());
		StandardListProcessor stdLProc = new StandardListProcessor();
		
		First first2 = (First) first.getLightWeightInstance();
		Last last2 = (Last) last.getLightWeightInstance();
		Fold fold2 = (Fold) fold.getLightWeightInstance();
		
		// Check correct class
		assertInstanceOf(LambdaMap.class, lmap.getLightWeightInstance());
		assertInstanceOf(Fold.class, fold2);
		assertInstanceOf(Reduce.class, reduce.getLightWeightInstance());
		assertInstanceOf(FoldOr.class, foldor.getLightWeightInstance());
		assertInstanceOf(Filter.class, filter.getLightWeightInstance());
		assertInstanceOf(Sort.class, sort.getLightWeightInstance());
		assertInstanceOf(Apply.class, apply.getLightWeightInstance());
		assertInstanceOf(Merge.class, merge.getLightWeightInstance());
		assertInstanceOf(Define.class, define.getLightWeightInstance());
		assertInstanceOf(Iterate.class, iterate.getLightWeightInstance());
		assertInstanceOf(ExternalSort.class, esort.getLightWeightInstance());
		assertInstanceOf(First.class, first2);
		assertInstanceOf(Last.class, last2);
		assertInstanceOf(Limit.class, limit.getLightWeightInstance());
		assertInstanceOf(Skip.class, skip.getLightWeightInstance());
		assertInstanceOf(FieldRange.class, fieldRange.getLightWeightInstance());
		assertInstanceOf(LambdaFunction.class, lambdaFn.getLightWeightInstance());
		assertInstanceOf(LambdaFunGenerator.class, lambdaGenFn.getLightWeightInstance());
		assertInstanceOf(MatrixListProcessor.class, matLProc.getLightWeightInstance());
		assertInstanceOf(PaddingListProcessor.class, padLProc.getLightWeightInstance());
		assertInstanceOf(StandardListProcessor.class, stdLProc.getLightWeightInstance());
		assertInstanceOf(ExternalMap.class, xmap.getLightWeightInstance());
		assertInstanceOf(ExternalFilter.class, xfilter.getLightWeightInstance());
		assertInstanceOf(ExternalSort.class, xsort.getLightWeightInstance());
		
		// Check not same
		assertNotSame(lmap, lmap.getLightWeightInstance());
		assertNotSame(fold, fold2);
		assertNotSame(foldor, foldor.getLightWeightInstance());
		assertNotSame(reduce, reduce.getLightWeightInstance());
		assertNotSame(filter, filter.getLightWeightInstance());
		assertNotSame(sort, sort.getLightWeightInstance());
		assertNotSame(apply, apply.getLightWeightInstance());
		assertNotSame(merge, merge.getLightWeightInstance());
		assertNotSame(define, define.getLightWeightInstance());
		assertNotSame(iterate, iterate.getLightWeightInstance());
		assertNotSame(esort, esort.getLightWeightInstance());
		assertNotSame(first, first2);
		assertNotSame(last, last2);
		assertNotSame(limit, limit.getLightWeightInstance());
		assertNotSame(skip, skip.getLightWeightInstance());
		assertNotSame(fieldRange, fieldRange.getLightWeightInstance());
		assertNotSame(lambdaFn, lambdaFn.getLightWeightInstance());
		assertNotSame(lambdaGenFn, lambdaGenFn.getLightWeightInstance());
		assertNotSame(matLProc, matLProc.getLightWeightInstance());
		assertNotSame(padLProc, padLProc.getLightWeightInstance());
		assertNotSame(stdLProc, stdLProc.getLightWeightInstance());
		assertNotSame(xmap, xmap.getLightWeightInstance());
		assertNotSame(xfilter, xfilter.getLightWeightInstance());
		assertNotSame(xsort, xsort.getLightWeightInstance());
		
		// Check if behaviour copied for some operator
		assertEquals(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN, fold2.getZeroLengthErrorBehaviour());
		assertEquals(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN, first2.getZeroLengthErrorBehaviour());
		assertEquals(ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.NAN, last2.getZeroLengthErrorBehaviour());
		
	}

	@Tag("function_descriptions")
	@Test
	public void testLambdaFunctionDescriptions() throws JepException {
		Node n;
		Object result;

		// The message bundle is added before any description is read. A defined lambda's
		// description is its parameter list, =>, and its body, followed by (Lambda), with the
		// literal 2 printed as 2.0.
		JepMessages.addBundle("com.brarovel.extensions.messages");

		n = jep.parse("define(\"square\", x=> x^2)");
		result = jep.evaluate();
		String s = jep.getFunctionTable().getFunction("square").getDescription();

		if(PRINT_RESULTS)
			System.out.println(s);
		assertEquals("[x]=>x^2.0 (Lambda)", s);

		n = jep.parse("define(\"pow\", [x,y]=> x^y)");
		result = jep.evaluate();
		s = jep.getFunctionTable().getFunction("pow").getDescription();

		if(PRINT_RESULTS)
			System.out.println(s);

		assertEquals("[x,y]=>x^y (Lambda)", s);

	}


	/**
	 * Check that all the functions have descriptions.
	 * @throws IOException
	 */
	@Tag("function_descriptions")
	@Test
	public void testAllFunctionsHaveDescriptions() throws IOException {
		// A description that still contains the library's package name counts as missing. Every
		// such entry is printed before the single failure, so one run lists all the gaps.
		JepMessages.addBundle("com.brarovel.extensions.messages");
		if(PRINT_RESULTS)
			System.out.println(jep.getFunctionTable().getClass().getName());
		boolean fail=false;
		for(Map.Entry<String, PostfixMathCommandI> me: jep.getFunctionTable().entrySet()) {
			String s = me.getValue().getDescription();
			if(s.contains("com.brarovel")) {
				System.out.println(me.getKey()+"\t"+s);
				fail = true;
			} else {
				if(PRINT_RESULTS)
					System.out.println(me.getKey()+"\t"+s);
			}
		}
		if(fail)
			fail("Some functions have no description");
	}


	/**
	 * Check that all the operators have descriptions.
	 * @throws IOException
	 */
	@Tag("operator_descriptions")
	@Test
	public void testAllOperatorHaveDescriptions() throws IOException {
		JepMessages.addBundle("com.brarovel.extensions.messages");
		boolean fail=false;
		// Operators are visited in ascending order of precedence, so the printed listing is
		// ordered. An operator with no command gets the text null, which does not match the
		// package name and so passes.
		for(Operator op: jep.getOperatorTable().getOperators().stream()
				.sorted(Comparator.comparingInt(Operator::getPrecedence)).toList()) {
			String s;
			if(op.getPFMC() == null) 
				s="null";
			else
				s = op.getPFMC().getDescription();
			if(s.contains("com.brarovel")) {
				// The operator's name is printed only when it differs from its symbol.
				if(!op.getName().equals(op.getSymbol()))
					System.out.print(op.getName()+" ");
				System.out.println(op.getSymbol()+"\t"+s);
				fail = true;
			} else {
				if(PRINT_RESULTS) {
					if(!op.getName().equals(op.getSymbol()))
						System.out.print(op.getName()+" ");
					System.out.println(op.getSymbol()+"\t"+s);
				}
			}
		}
		if(fail)
			fail("Some operators have no description");
	}


	/**
	 * Runs the list and lambda functions over rational numbers. This setup replaces the outer
	 * fields jep, lp and lambdaOp after the outer setUp has run, so each test here uses the
	 * rational Jep.
	 */
	@Nested
	public class RationalFieldTests {
		private FieldI field;

		@BeforeEach
		public void setup() {
			field = new RationalField();

			// The same field instance is given to the field operator table, the lambda operator
			// table, the rational function table and the lambda function set.
			FieldOperatorTable fot = new FieldOperatorTable(field);
			LambdaOperatorTable lt = new LambdaOperatorTable(fot, "=>", "..", "->", true,field);
			lambdaOp=lt.getLambdaDef();
			ConfigurableParserWithRange tok = new ConfigurableParserWithRange("..");
			lp = new StandardListProcessor();
			RationalFunctionTable ft = new RationalFunctionTable(field);
			RationalNumberFactory nf = new RationalNumberFactory();
			// Unlike the outer setUp, the number factory goes to the constructor, and the
			// field-aware LambdaFunctionSet is added afterwards with setComponent.
			jep = new  Jep(lt, tok, lp, ft, nf);

			LambdaFunctionSet lfs = new LambdaFunctionSet(field);
			jep.setComponent(lfs);

		}

		@Test
		public void testList() throws Exception {
			Node n;
			// Fractions stay exact and print as p/q.
			n = jep.parse("[1/2, 3/4, 5/6]");
			assertEquals("[1/2, 3/4, 5/6]", jep.evaluate(n).toString());
		}

		@Test
		public void testLimit() throws Exception {
			Node n;
			// Integer literals become rationals, which print without a denominator.
			n = jep.parse("limit(3,[1..10])");
			assertEquals("[1, 2, 3]",jep.evaluate(n).toString());
		}

		@Test
		public void testSkip() throws Exception {
			Node n;
			n = jep.parse("skip(7,[1..10])");
			assertEquals("[8, 9, 10]",jep.evaluate(n).toString());
		}

		@Test
		public void testRange() throws Exception {
			Node n;
			// A range with rational ends steps by one: 1/2, 3/2, 5/2.
			n = jep.parse("[1/2..5/2]");
			assertEquals("[1/2, 3/2, 5/2]",jep.evaluate(n).toString());
		}

		@Test
		public void testSum() throws Exception {
			Node n;
			// 1/2+3/4+5/6 = 6/12+9/12+10/12 = 25/12.
			n = jep.parse("sum([1/2, 3/4, 5/6])");
			assertEquals("25/12",jep.evaluate(n).toString());
		}

		@Test
		public void testFoldSum() throws Exception {
			Node n;
			n = jep.parse("fold([x,y]=>x+y,[1/2, 3/4, 5/6])");
			assertEquals("25/12",jep.evaluate(n).toString());
		}

		@Test
		public void testMin() throws Exception {
			Node n;
			n = jep.parse("min([1/2, 3/4, 5/6])");
			assertEquals("1/2",jep.evaluate(n).toString());
		}

		@Test
		public void testMax() throws Exception {
			Node n;
			n = jep.parse("max([1/2, 3/4, 5/6])");
			assertEquals("5/6",jep.evaluate(n).toString());
		}

		@Test
		public void testLambdaSort() throws Exception {
			Node n;
			// x-y gives a rational, and sort uses its sign to order the elements.
			n = jep.parse("sort([x,y]=>x-y,[1/2, 3/4, 5/6])");
			assertEquals("[1/2, 3/4, 5/6]",jep.evaluate(n).toString());
		}

		@Test
		public void testNSort() throws Exception {
			Node n;
			n = jep.parse("nsort([1/2, 3/4, 5/6])");
			assertEquals("[1/2, 3/4, 5/6]",jep.evaluate(n).toString());
		}

		@Test
		public void testRSort() throws Exception {
			Node n;
			n = jep.parse("rsort([1/2, 3/4, 5/6])");
			assertEquals("[5/6, 3/4, 1/2]",jep.evaluate(n).toString());
		}

		@Test
		public void testCount() throws Exception {
			Node n;
			n = jep.parse("count([1/2, 3/4, 5/6])");
			// In this field count returns a Rational, 3, instead of a Double.
			Object o =jep.evaluate(n);
			assertEquals("3",o.toString());
			assertInstanceOf(Rational.class,o);
		}

		@Test
		public void testRationalFieldRange() throws Exception {
			Node n;

			// A separate RationalField feeds FieldRange. frange(3,6) gives four elements,
			// frange(3,3) one, and frange(3,2) none.
			RationalField fld = new RationalField();
			jep.addFunction("frange", new FieldRange(fld));

			jep.setComponent(new RationalNumberFactory());
			jep.reinitializeComponents();

			n = jep.parse("frange(3,6)");
			assertEquals("[3, 4, 5, 6]",jep.evaluate(n).toString());

			n = jep.parse("frange(3,3)");
			assertEquals("[3]",jep.evaluate(n).toString());

			n = jep.parse("frange(3,2)");
			assertEquals("[]",jep.evaluate(n).toString());
		}

		/**
		 * Check that all the functions have descriptions.
		 * @throws IOException
		 */
		@Tag("function_descriptions")
		@Test
		public void testAllFunctionsHaveDescriptions() throws IOException {
			// The same description check as in the outer class, but over the rational function
			// table.
			JepMessages.addBundle("com.brarovel.extensions.messages");
			if(PRINT_RESULTS)
				System.out.println(jep.getFunctionTable().getClass().getName());
			boolean fail=false;
			for(Map.Entry<String, PostfixMathCommandI> me: jep.getFunctionTable().entrySet()) {
				String s = me.getValue().getDescription();
				if(s.contains("com.brarovel")) {
					System.out.println(me.getKey()+"\t"+s);
					fail = true;
				} else {
					if(PRINT_RESULTS)
						System.out.println(me.getKey()+"\t"+s);
				}
			}
			if(fail)
				fail("Some functions have no description");
		}


		/**
		 * Check that all the operators have descriptions.
		 * @throws IOException
		 */
		@Tag("operator_descriptions")
		@Test
		public void testAllOperatorHaveDescriptions() throws IOException {
			// The same operator description check, run over the field operator table built in
			// setup.
			JepMessages.addBundle("com.brarovel.extensions.messages");
			boolean fail=false;
			for(Operator op: jep.getOperatorTable().getOperators().stream()
					.sorted((x,y)-> Integer.compare(x.getPrecedence(), y.getPrecedence())).toList()) {
				String s;
				if(op.getPFMC() == null) 
					s="null";
				else
					s = op.getPFMC().getDescription();
				if(s.contains("com.brarovel")) {
					System.out.println(op.getSymbol()+"\t"+s);
					fail = true;
				} else {
					if(PRINT_RESULTS)
						System.out.println(op.getSymbol()+"\t"+s);
				}
			}
			if(fail)
				fail("Some operators have no description");
		}

	}


	@Nested
	public class ComplexFieldTests {
		private FieldI field;

		@BeforeEach
		public void setup() {
			// The same scheme with a ComplexFieldWithRealOrder. Numbers print as (re, im) pairs,
			// and min, max and the sorts are run on real-valued inputs.
			field = new ComplexFieldWithRealOrder();
			FieldOperatorTable fot = new FieldOperatorTable(field);
			LambdaOperatorTable lt = new LambdaOperatorTable(fot, "=>", "..", "->", true,field);
			lambdaOp=lt.getLambdaDef();
			ConfigurableParserWithRange tok = new ConfigurableParserWithRange("..");
			lp = new StandardListProcessor();
			ComplexFunctionTable ft = new ComplexFunctionTable(true, field);
			ComplexNumberFactory nf = new ComplexNumberFactory();
			jep = new  Jep(lt, tok, lp, ft, nf);

			LambdaFunctionSet lfs = new LambdaFunctionSet(field);
			jep.setComponent(lfs);
		}

		@Test
		public void testList() throws Exception {
			Node n;
			// i is read as the imaginary unit, so 4+3i becomes (4.0, 3.0) and 1 becomes (1.0,
			// 0.0).
			n = jep.parse("[1, i, 4+3i]");
			assertEquals("[(1.0, 0.0), (0.0, 1.0), (4.0, 3.0)]", jep.evaluate(n).toString());
		}

		@Test
		public void testLimit() throws Exception {
			Node n;
			n = jep.parse("limit(3,[1..10])");
			assertEquals("[(1.0, 0.0), (2.0, 0.0), (3.0, 0.0)]",jep.evaluate(n).toString());
		}

		@Test
		public void testSkip() throws Exception {
			Node n;
			n = jep.parse("skip(7,[1..10])");
			assertEquals("[(8.0, 0.0), (9.0, 0.0), (10.0, 0.0)]",jep.evaluate(n).toString());
		}

		@Test
		public void testRange() throws Exception {
			Node n;
			n = jep.parse("[2..5]");
			assertEquals("[(2.0, 0.0), (3.0, 0.0), (4.0, 0.0), (5.0, 0.0)]",jep.evaluate(n).toString());
		}

		@Test
		public void testSum() throws Exception {
			Node n;
			// 1 + i + 5 = (6, 1). fold with + below gives the same sum.
			n = jep.parse("sum([1, i, 5])");
			assertEquals("(6.0, 1.0)",jep.evaluate(n).toString());
		}

		@Test
		public void testFoldSum() throws Exception {
			Node n;
			n = jep.parse("fold([x,y]=>x+y,[1, i, 5])");
			assertEquals("(6.0, 1.0)",jep.evaluate(n).toString());
		}


		@Test
		public void testMin() throws Exception {
			Node n;
			n = jep.parse("min([3, 2, 7, 6, 8])");
			assertEquals("(2.0, 0.0)",jep.evaluate(n).toString());
		}

		@Test
		public void testMax() throws Exception {
			Node n;
			n = jep.parse("max([3, 2, 7, 6, 8])");
			assertEquals("(8.0, 0.0)",jep.evaluate(n).toString());
		}

		@Test
		public void testNSort() throws Exception {
			Node n;
			n = jep.parse("nsort([3, 2, 7, 6, 8])");
			assertEquals("[(2.0, 0.0), (3.0, 0.0), (6.0, 0.0), (7.0, 0.0), (8.0, 0.0)]",jep.evaluate(n).toString());
		}

		@Test
		public void testRSort() throws Exception {
			Node n;
			n = jep.parse("rsort([3, 2, 7, 6, 8])");
			assertEquals("[(8.0, 0.0), (7.0, 0.0), (6.0, 0.0), (3.0, 0.0), (2.0, 0.0)]",jep.evaluate(n).toString());
		}

		@Test
		public void testCount() throws Exception {
			Node n;
			n = jep.parse("count([3, 2, 7, 6, 8])");
			// In this field count returns a Complex, (5.0, 0.0).
			Object o =jep.evaluate(n);
			assertEquals("(5.0, 0.0)",o.toString());
			assertInstanceOf(Complex.class,o);
		}

		@Test
		public void testRationalFieldRange() throws Exception {
			Node n;

			// The number factory is switched to rationals before frange is used, and the expected
			// output matches the rational class.
			RationalField fld = new RationalField();
			jep.addFunction("frange", new FieldRange(fld));

			jep.setComponent(new RationalNumberFactory());
			jep.reinitializeComponents();

			n = jep.parse("frange(3,6)");
			assertEquals("[3, 4, 5, 6]",jep.evaluate(n).toString());

			n = jep.parse("frange(3,3)");
			assertEquals("[3]",jep.evaluate(n).toString());

			n = jep.parse("frange(3,2)");
			assertEquals("[]",jep.evaluate(n).toString());
		}

		/**
		 * Check that all the functions have descriptions.
		 * @throws IOException
		 */
		@Tag("function_descriptions")
		@Test
		public void testAllFunctionsHaveDescriptions() throws IOException {
			// The same description check, here over the complex function table.
			JepMessages.addBundle("com.brarovel.extensions.messages");
			if(PRINT_RESULTS)
				System.out.println(jep.getFunctionTable().getClass().getName());
			boolean fail=false;
			for(Map.Entry<String, PostfixMathCommandI> me: jep.getFunctionTable().entrySet()) {
				String s = me.getValue().getDescription();
				if(s.contains("com.brarovel")) {
					System.out.println(me.getKey()+"\t"+s);
					fail = true;
				} else {
					if(PRINT_RESULTS)
						System.out.println(me.getKey()+"\t"+s);
				}
			}
			if(fail)
				fail("Some functions have no description");
		}


		/**
		 * Check that all the operators have descriptions.
		 * @throws IOException
		 */
		@Tag("operator_descriptions")
		@Test
		public void testAllOperatorHaveDescriptions() throws IOException {
			// The same operator description check, over the complex field operator table.
			JepMessages.addBundle("com.brarovel.extensions.messages");
			boolean fail=false;
			for(Operator op: jep.getOperatorTable().getOperators().stream()
					.sorted((x,y)-> Integer.compare(x.getPrecedence(), y.getPrecedence())).toList()) {
				String s;
				if(op.getPFMC() == null) 
					s="null";
				else
					s = op.getPFMC().getDescription();
				if(s.contains("com.brarovel")) {
					System.out.println(op.getSymbol()+"\t"+s);
					fail = true;
				} else {
					if(PRINT_RESULTS)
						System.out.println(op.getSymbol()+"\t"+s);
				}
			}
			if(fail)
				fail("Some operators have no description");
		}

	}
}
