/*
 * Checks a Jep evaluator set up for BigDecimal arithmetic in which the list, element-access,
 * addition and relational operators are swapped for nested classes that work element by element on
 * java.util.List values. Each test first builds its evaluator, usually through one of the two
 * setup methods, and then parses expressions, evaluates them and compares the results with
 * expected lists or values. List literals are built by MyBigDecList and indexed by MyBigDecEle,
 * while the pairwise add and compare classes combine lists of equal size and throw an
 * EvaluationException when the sizes differ. A separate test builds a ConfigurableParser by hand
 * to check that an identifier pattern based on \p{L} accepts the letters decoded from code page
 * 437.
 */
package com.brarovel.jeptests.system;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.OperatorTable2;
import com.brarovel.jep.bigdecimal.BigDecComponents;
import com.brarovel.jep.bigdecimal.functions.BigDecAdd;
import com.brarovel.jep.bigdecimal.functions.BigDecRelational;
import com.brarovel.jep.configurableparser.ConfigurableParser;
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.configurableparser.matchers.IdentifierTokenMatcher;
import com.brarovel.jep.configurableparser.tokens.Token;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.parser.Node;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.DisabledIfEnvironmentVariable;

/**
 * JUnit 5 creates a new instance for each test by default, so jep is null until that test calls a
 * setup method; some tests use a local Jep instead.
 */
class BugTestJunit5 {
	/**
	 * The main platform for testing.
	 */
	Jep jep;


	/**
	 * Left empty because the two setup methods need different operator tables, so each test calls
	 * the one it needs.
	 */
	@BeforeEach
	void setUp() throws Exception {
	}
	
	
	

	/**
	 * A custom add operator which adds vectors (lists) of BigDecimals.
	 * 
	 *
	 */
	static class MyBigDecimalListAdd extends BigDecAdd {
		private static final long serialVersionUID = 1L;

		public MyBigDecimalListAdd(MathContext mc) {
			super(mc);
		}

		@Override
		public Object add(Object l, Object r) throws EvaluationException {
			// Only a pair of lists takes the element-wise path; a list with a scalar, or two
			// scalars, goes to BigDecAdd's own add.
			if (l instanceof List<?> && r instanceof List<?>) {
				return addVec((List<?>) l, (List<?>) r);
			}
			return super.add(l, r);
		}

		/**
		 * Add a vector.
		 * 
		 * @param v1 vector param number 1
		 * @param v2 vector param number 2
		 * @return the result of the addition
		 * @throws EvaluationException if the evaluation can't be carried out
		 */
		public Object addVec(List<?> v1, List<?> v2) throws EvaluationException {
			// Checked before any addition, so a size mismatch fails at once and no partial result
			// is built; the message gets the operator name and both sizes.
			if (v1.size() != v2.size()) {
				throw new EvaluationException(
						MessageFormat.format(JepMessages.getString("functions.DimensionsOfVectorsDoNotMatch"),
							getName(), v1.size(), v2.size()));
			}

			// Set up the result vector
			List<Object> result = new ArrayList<>(v1.size());

			// Cycle through the scalars
			for (int i = 0; i < v1.size(); ++i) {
				// Calls this class's add rather than super.add, so elements that are themselves
				// lists of equal size are added recursively; for [1,2]+[3,4] it calls add(1,3) and
				// add(2,4), giving [4,6].
				result.add(i, add(v1.get(i), v2.get(i)));// Use the default addition methods.
			}
			return result;
		}
	}

	/**
	 * A custom comparison operator with added support for comparing lists of BigDecimals
	 * element by element.
	 * 
	 *
	 */
	static class MyBigDecimalListCmp extends BigDecRelational {
		private static final long serialVersionUID = 1L;

		public MyBigDecimalListCmp(int id) {
			super(id);
		}

		@Override
		public Object eval(Object l, Object r) throws EvaluationException {
			// As in the add class, only two lists are compared element by element.
			if (l instanceof List<?> && r instanceof List<?>) {
				return cmpVec((List<?>) l, (List<?>) r);
			}
			// Non-list operands go to the inherited compare, so scalar comparisons keep the
			// relation chosen by the id given to the constructor.
			return super.compare(l, r);
		}

		/**
		 * @param v1 vector number 1
		 * @param v2 vector number 2
		 * @return the result of comparing them element by element
		 * @throws EvaluationException if the operation can't be performed
		 */
		public Object cmpVec(List<?> v1, List<?> v2) throws EvaluationException {
			if (v1.size() != v2.size()) {
				throw new EvaluationException(
						MessageFormat.format(JepMessages.getString("functions.DimensionsOfVectorsDoNotMatch"),
								getName(), v1.size(), v2.size()));
			}

			// Set up the result vector
			List<Object> result = new ArrayList<>(v1.size());

			// Cycle through the scalars
			for (int i = 0; i < v1.size(); ++i) {
				// Uses compare rather than eval, so each pair is compared as scalars; with
				// u=[1,2,3], v=[4,2.0,0] and id 0, which setup uses for <, this gives
				// [true,false,false], because 2 and 2.0 compare as equal.
				result.add(i, compare(v1.get(i), v2.get(i)));// Use the default comparison methods.
			}
			return result;
		}
	}

	/**
	 * A custom list function which collects its arguments into an ArrayList.
	 * 
	 *
	 */
	static class MyBigDecList extends com.brarovel.jep.functions.List {
		private static final long serialVersionUID = 1L;

		@Override
		public void run(Stack<Object> inStack) {
			ArrayList<Object> res;
			// curNumberOfParameters says how many arguments the parser placed on the stack for
			// this call.
			if (curNumberOfParameters > 0) {
				res = new ArrayList<>(curNumberOfParameters);
				// The stack holds the arguments with the last one on top, so each popped value is
				// inserted at index 0; for [4,5,6] the pops give [6], then [5,6], then [4,5,6].
				for (int i = curNumberOfParameters - 1; i >= 0; --i) {
					final Object param = inStack.pop();
					res.add(0, param);
				}
			} else {
				// An empty literal [] still pushes a list, so the stack always gains exactly one
				// result.
				res = new ArrayList<>(0);
			}
			inStack.push(res);
		}
	}

	/**
	 * A custom element function for accessing elements in a list of BigDecimals.
	 * 
	 *
	 */
	static class MyBigDecEle extends Ele {
		private static final long serialVersionUID = 1L;

		public MyBigDecEle(boolean javaIndex) {
			super(javaIndex);
		}

		@Override
		public Object ele(Object vec, Object indexObject) throws EvaluationException {
			if( (vec instanceof List<?>) && (indexObject instanceof BigDecimal) ) {
				List<?> list = (List<?>) vec;
				BigDecimal bd = (BigDecimal) indexObject;
				// longValue drops any fraction, so an index of 1.9 reads element 1; the index is
				// used zero-based as given, and a value outside the list makes List.get throw
				// IndexOutOfBoundsException.
				long index = bd.longValue();
				return list.get((int) index);
			}

			// Any other kind of container or index goes to Ele's own handling, using the javaIndex
			// flag passed to the constructor.
			return super.ele(vec, indexObject);
		}
	}
	
	public void setup_BidDecimal_list() {
		// Builds a fresh evaluator on each call, so variables from an earlier test never carry
		// over.
		jep = new Jep(new BigDecComponents(MathContext.DECIMAL32));
		jep.setComponent(new StandardConfigurableParser());
		// The MathContext here matches the components, so list sums are rounded the same way as
		// scalar sums.
		jep.getOperatorTable().getAdd().setPFMC(new MyBigDecimalListAdd(MathContext.DECIMAL32));

		jep.getOperatorTable().getList().setPFMC(new MyBigDecList());
		jep.getOperatorTable().getEle().setPFMC(new MyBigDecEle(true));

		// The ids pair with the operators as follows: 0 for <, 2 for <=, 1 for >, 3 for >=, 5 for
		// == and 4 for !=.
		jep.getOperatorTable().getLT().setPFMC(new MyBigDecimalListCmp(0));
		jep.getOperatorTable().getLE().setPFMC(new MyBigDecimalListCmp(2));
		jep.getOperatorTable().getGT().setPFMC(new MyBigDecimalListCmp(1));
		jep.getOperatorTable().getGE().setPFMC(new MyBigDecimalListCmp(3));
		jep.getOperatorTable().getEQ().setPFMC(new MyBigDecimalListCmp(5));
		jep.getOperatorTable().getNE().setPFMC(new MyBigDecimalListCmp(4));
		
		// Runs only after every operator function has been replaced, and the tests parse only
		// after this call.
		jep.reinitializeComponents();
	}

	/**
	 * Tests adding BigDecimal lists via BigDecAdd.
	 * @throws JepException if anything goes wrong
	 */
	@Test
	public void test_adding_lists_of_BigDecimals() throws JepException {
		setup_BidDecimal_list();
		jep.addVariable("u", Arrays.asList(4.0,5.0,6.0));
		// The expected sums 1+4, 2+5 and 3+6 need u to hold this BigDecimal list rather than the
		// Double list added above it.
		jep.addVariable("u", Arrays.asList(new BigDecimal("1"),new BigDecimal("2"),new BigDecimal("3")));
		jep.addVariable("v", Arrays.asList(new BigDecimal("4"),new BigDecimal("5"),new BigDecimal("6")));
		Node node = jep.parse("u+v");
		Object res = jep.evaluate(node);
		// assertEquals uses BigDecimal.equals, which also compares scale, so these scale 0 values
		// match only sums that also have scale 0.
		List<BigDecimal> expected = Arrays.asList(new BigDecimal("5"),new BigDecimal("7"),new BigDecimal("9"));
		// use MathContext.DECIMAL32
		Assertions.assertEquals(expected,res);
	}

	/**
	 * Tests comparing BigDecimal lists via BigDecRelational.
	 * Supports "<","<=" etc
	 * 
	 * @throws JepException if anything goes wrong
	 */
	@Test
	public void test_compare_lists_of_BigDecimals() throws JepException {
		setup_BidDecimal_list();

		jep.addVariable("u", Arrays.asList(new BigDecimal("1"),new BigDecimal("2"),new BigDecimal("3")));
		// The middle value 2.0 has a different scale from u's 2, which checks that the comparisons
		// go by numeric value: == gives true there.
		jep.addVariable("v", Arrays.asList(new BigDecimal("4"),new BigDecimal("2.0"),new BigDecimal("0")));
		Node node = jep.parse("u < v");
		Object res = jep.evaluate(node);
		List<Boolean> exp_lt = Arrays.asList(true,false,false);
		Assertions.assertEquals(exp_lt,res);

		Node node1 = jep.parse("u <= v");
		Object res1 = jep.evaluate(node1);
		List<Boolean> exp_lt1 = Arrays.asList(true,true,false);
		Assertions.assertEquals(exp_lt1,res1);

		Node node2 = jep.parse("u > v");
		Object res2 = jep.evaluate(node2);
		List<Boolean> exp_lt2 = Arrays.asList(false,false,true);
		Assertions.assertEquals(exp_lt2,res2);

		Node node3 = jep.parse("u >= v");
		Object res3 = jep.evaluate(node3);
		List<Boolean> exp_lt3 = Arrays.asList(false,true,true);
		Assertions.assertEquals(exp_lt3,res3);

		Node node4 = jep.parse("u == v");
		Object res4 = jep.evaluate(node4);
		List<Boolean> exp_lt4 = Arrays.asList(false,true,false);
		Assertions.assertEquals(exp_lt4,res4);

		Node node5 = jep.parse("u != v");
		Object res5 = jep.evaluate(node5);
		List<Boolean> exp_lt5 = Arrays.asList(true,false,true);
		Assertions.assertEquals(exp_lt5,res5);

		// Scalar variables let the same cases be written as list literals of single comparisons,
		// for comparison with the element-wise results above.
		jep.addVariable("u0", new BigDecimal("1"));
		jep.addVariable("u1", new BigDecimal("2"));
		jep.addVariable("u2", new BigDecimal("3"));
		jep.addVariable("v0", new BigDecimal("4"));
		jep.addVariable("v1", new BigDecimal("2.0"));
		jep.addVariable("v2", new BigDecimal("0"));

		// Every operand here is a BigDecimal, so MyBigDecimalListCmp falls back to compare, and
		// the list literal gathers the three Booleans through MyBigDecList.
		Node node6 = jep.parse("[u0 < v1, u1 < v1, u2 < v2]");
		Object res6 = jep.evaluate(node6);
		List<Boolean> exp_lt6 = Arrays.asList(true,false,false);
		Assertions.assertEquals(exp_lt6,res6);

		Node node7 = jep.parse("[u0 <= v1, u1 <= v1, u2 <= v2]");
		Object res7 = jep.evaluate(node7);
		List<Boolean> exp_lt7 = Arrays.asList(true,true,false);
		Assertions.assertEquals(exp_lt7,res7);

		Node node8 = jep.parse("[u0 > v1, u1 > v1, u2 > v2]");
		Object res8 = jep.evaluate(node8);
		List<Boolean> exp_lt8 = Arrays.asList(false,false,true);
		Assertions.assertEquals(exp_lt8,res8);

		Node node9 = jep.parse("[u0 >= v1, u1 >= v1, u2 >= v2]");
		Object res9 = jep.evaluate(node9);
		List<Boolean> exp_lt9 = Arrays.asList(false,true,true);
		Assertions.assertEquals(exp_lt9,res9);

		Node node10 = jep.parse("[u0 == v1, u1 == v1, u2 == v2]");
		Object res10 = jep.evaluate(node10);
		List<Boolean> exp_lt10 = Arrays.asList(false,true,false);
		Assertions.assertEquals(exp_lt10,res10);

		Node node11 = jep.parse("[u0 != v1, u1 != v1, u2 != v2]");
		Object res11 = jep.evaluate(node11);
		List<Boolean> exp_lt11 = Arrays.asList(true,false,true);
		Assertions.assertEquals(exp_lt11,res11);
	}

	/**
	 * Implements element wise comparisons via the class of BigDecRelational
	 */
	static class MyBigDecimalElementWiseCmp extends BinaryFunction {
		private static final long serialVersionUID = 1L;
		/**
		 * Comparison is delegated to this BigDecRelational instead of being inherited, so this
		 * class has no scalar fallback.
		 */
		final BigDecRelational bdr;

		public MyBigDecimalElementWiseCmp(int id) {
			bdr = new BigDecRelational(id);
		}

		@Override
		public Object eval(Object l, Object r) throws EvaluationException {
			// Anything other than two lists is rejected; a non-list left operand is reported as
			// parameter 0 even when the right one is also not a list.
			if (l instanceof List<?> && r instanceof List<?>) {
				return cmpVec((List<?>) l, (List<?>) r);
			} else if (!(l instanceof List<?>)) {
				throw new IllegalParameterException(this, 0, List.class, l);
			} else {
				throw new IllegalParameterException(this, 1, List.class, r);
			}
		}

		/**
		 * Performs the element wise comparison with specified relation
		 * @param v1 vector number 1
		 * @param v2 vector number 2
		 * @return the result of comparing them element by element
		 * @throws EvaluationException if the operation can't be performed
		 */
		public Object cmpVec(List<?> v1, List<?> v2) throws EvaluationException {
			if (v1.size() != v2.size()) {
				throw new EvaluationException(
						MessageFormat.format(JepMessages.getString("functions.DimensionsOfVectorsDoNotMatch"),
								getName(), v1.size(), v2.size()));
			}

			// Set up the result vector
			List<Object> result = new ArrayList<>(v1.size());

			// Cycle through the scalars
			for (int i = 0; i < v1.size(); ++i) {
				// Each element pair goes through bdr.compare with the relation given by the id;
				// sizes have already been checked to match.
				result.add(i, bdr.compare(v1.get(i), v2.get(i)));// Use the default comparison methods.
			}
			return result;
		}
	}

	public void setup_BidDecimal_elelist() {
		jep = new Jep(new BigDecComponents(MathContext.DECIMAL32));
		jep.setComponent(new StandardConfigurableParser());
		jep.getOperatorTable().getAdd().setPFMC(new MyBigDecimalListAdd(MathContext.DECIMAL32));

		jep.getOperatorTable().getList().setPFMC(new MyBigDecList());
		jep.getOperatorTable().getEle().setPFMC(new MyBigDecEle(true));

		// The cast assumes BigDecComponents supplies an OperatorTable2; if it supplied another
		// table type this line would throw ClassCastException.
		OperatorTable2 ot = (OperatorTable2) jep.getOperatorTable();

		// The ids match those used in setup_BidDecimal_list for the same relations, so .< and <
		// give the same Boolean for each element pair.
		Operator ele_lt = new Operator(".<", new MyBigDecimalElementWiseCmp(0), 262);
		ot.addOperator(ele_lt, jep.getOperatorTable().getLT());

		Operator ele_le = new Operator(".<=", new MyBigDecimalElementWiseCmp(2), 262);
		ot.addOperator(ele_le, jep.getOperatorTable().getLE());
		
		Operator ele_gt = new Operator(".>", new MyBigDecimalElementWiseCmp(1), 262);
		ot.addOperator(ele_gt, jep.getOperatorTable().getGT());

		Operator ele_ge = new Operator(".>=", new MyBigDecimalElementWiseCmp(3), 262);
		ot.addOperator(ele_ge, jep.getOperatorTable().getGE());

		Operator ele_eq = new Operator(".==", new MyBigDecimalElementWiseCmp(5), 262);
		ot.addOperator(ele_eq, jep.getOperatorTable().getEQ());

		Operator ele_ne = new Operator(".!=", new MyBigDecimalElementWiseCmp(4), 262);
		ot.addOperator(ele_ne, jep.getOperatorTable().getNE());

		// As in the other setup, this comes after every operator has been added.
		jep.reinitializeComponents();
	}

	/**
	 * Tests element wise comparisons of BigDecimal lists via BigDecRelational
	 */
	@Test
	public void test_compare_elementwise_BigDecimals() throws JepException {
		setup_BidDecimal_elelist();

		jep.addVariable("u", Arrays.asList(new BigDecimal("1"),new BigDecimal("2"),new BigDecimal("3")));
		jep.addVariable("v", Arrays.asList(new BigDecimal("4"),new BigDecimal("2.0"),new BigDecimal("0")));
		Node node = jep.parse("u .< v");
		Object res = jep.evaluate(node);
		List<Boolean> exp_lt = Arrays.asList(true,false,false);
		Assertions.assertEquals(exp_lt,res);

		Node node1 = jep.parse("u .<= v");
		Object res1 = jep.evaluate(node1);
		List<Boolean> exp_lt1 = Arrays.asList(true,true,false);
		Assertions.assertEquals(exp_lt1,res1);

		Node node2 = jep.parse("u .> v");
		Object res2 = jep.evaluate(node2);
		List<Boolean> exp_lt2 = Arrays.asList(false,false,true);
		Assertions.assertEquals(exp_lt2,res2);

		Node node3 = jep.parse("u .>= v");
		Object res3 = jep.evaluate(node3);
		List<Boolean> exp_lt3 = Arrays.asList(false,true,true);
		Assertions.assertEquals(exp_lt3,res3);

		Node node4 = jep.parse("u .== v");
		Object res4 = jep.evaluate(node4);
		List<Boolean> exp_lt4 = Arrays.asList(false,true,false);
		Assertions.assertEquals(exp_lt4,res4);

		Node node5 = jep.parse("u .!= v");
		Object res5 = jep.evaluate(node5);
		List<Boolean> exp_lt5 = Arrays.asList(true,false,true);
		Assertions.assertEquals(exp_lt5,res5);

		// In this setup the plain < keeps its default function, so comparing two lists must fail
		// with an EvaluationException rather than return a list.
		Node node6 = jep.parse("u < v");
		try {
			jep.evaluate(node6);
			Assertions.fail("Exception should have been thrown for u < v");
		} catch (EvaluationException ex) {
			System.out.println("u < v throws "+ex);
		}

		jep.addVariable("u0", new BigDecimal("1"));
		jep.addVariable("u1", new BigDecimal("2"));
		jep.addVariable("u2", new BigDecimal("3"));
		jep.addVariable("v0", new BigDecimal("4"));
		jep.addVariable("v1", new BigDecimal("2.0"));
		jep.addVariable("v2", new BigDecimal("0"));

		// Scalars on both sides reach the dotted operator's eval, which throws
		// IllegalParameterException for parameter 0; the catch expects it to be reported as an
		// EvaluationException.
		Node node7 = jep.parse("u0 .< v0");
		try {
			jep.evaluate(node7);
			Assertions.fail("Exception should have been thrown for u0 .< v0");
		} catch (EvaluationException ex) {
			System.out.println("u0 .< v0 throws "+ex);
		}

		// Plain relational operators still work on BigDecimal scalars, so the list literals give
		// the same results as in the other comparison test.
		Node node8 = jep.parse("[u0 < v1, u1 < v1, u2 < v2]");
		Object res6 = jep.evaluate(node8);
		List<Boolean> exp_lt6 = Arrays.asList(true,false,false);
		Assertions.assertEquals(exp_lt6,res6);

		Node node9 = jep.parse("[u0 <= v1, u1 <= v1, u2 <= v2]");
		Object res7 = jep.evaluate(node9);
		List<Boolean> exp_lt7 = Arrays.asList(true,true,false);
		Assertions.assertEquals(exp_lt7,res7);

		Node node10 = jep.parse("[u0 > v1, u1 > v1, u2 > v2]");
		Object res8 = jep.evaluate(node10);
		List<Boolean> exp_lt8 = Arrays.asList(false,false,true);
		Assertions.assertEquals(exp_lt8,res8);

		Node node11 = jep.parse("[u0 >= v1, u1 >= v1, u2 >= v2]");
		Object res9 = jep.evaluate(node11);
		List<Boolean> exp_lt9 = Arrays.asList(false,true,true);
		Assertions.assertEquals(exp_lt9,res9);

		Node node12 = jep.parse("[u0 == v1, u1 == v1, u2 == v2]");
		Object res10 = jep.evaluate(node12);
		List<Boolean> exp_lt10 = Arrays.asList(false,true,false);
		Assertions.assertEquals(exp_lt10,res10);

		Node node13 = jep.parse("[u0 != v1, u1 != v1, u2 != v2]");
		Object res11 = jep.evaluate(node13);
		List<Boolean> exp_lt11 = Arrays.asList(true,false,true);
		Assertions.assertEquals(exp_lt11,res11);

	}

	/**
	 * Tests parsing a list of BigDecimals.
	 * @throws JepException if anything goes wrong
	 */
	@Test
	public void test_parsing_a_list_of_BigDecimals() throws JepException {
		setup_BidDecimal_list();

		// test parsing
		Node node1 = jep.parse("u = [1,2,3]");
		jep.evaluate(node1);

		Node node2 = jep.parse("v = [4,5,6]");
		jep.evaluate(node2);

		// Uses the two list variables set by the assignments above, so it depends on both being
		// evaluated first.
		Node node = jep.parse("u+v");
		Object res = jep.evaluate(node);
		List<BigDecimal> expected = Arrays.asList(new BigDecimal("5"),new BigDecimal("7"),new BigDecimal("9"));
		// use MathContext.DECIMAL32
		Assertions.assertEquals(expected,res);
	}

	/**
	 * Tests extracting an element from a list of BigDecimals.
	 * @throws JepException if anything goes wrong
	 */
	@Test
	public void test_extracting_element_from_list_of_BigDecimals() throws JepException {
		setup_BidDecimal_list();
		Node node1 = jep.parse("x = [4,5,6]");
		jep.evaluate(node1);

		// The index 1 reaches MyBigDecEle as a BigDecimal and is used zero-based, so it picks the
		// second element, 5.
		Node node = jep.parse("x[1]");
		Object res = jep.evaluate(node);
		BigDecimal expected = new BigDecimal("5");
		// use MathContext.DECIMAL32
		Assertions.assertEquals(expected,res);
	}


	/**
	 * Tests that extended ascii characters (code page 437) are matched as letters.
	 * 
	 * The test does the check directly and then using an {@link IdentifierTokenMatcher}
	 * 
	 * @throws JepException
	 * @throws IOException 
	 */
	@Test
	public void test_extended_ascii() throws JepException, IOException 
	{
	  Charset charset = Charset.forName("Cp437");
	  // Holds 224 bytes for the values 32 through 255; the byte cast turns values above 127 into
	  // negative numbers with the same bit pattern, which is what the decoder reads.
	  byte[] array = new byte[256-32];
	  for( int i=32; i<256; ++i) {
	    int j = i-32;
	    array[j] = (byte) (i);
	  }
	  CharBuffer chars = charset.decode( ByteBuffer.wrap(array));
	  System.out.println(chars.toString());
	  
	  // The matched letters and identifier characters are only printed, for inspection, and are
	  // not asserted.
	  Pattern let = Pattern.compile("\\p{L}"); // letters
	  Matcher let_m = let.matcher(chars);
	  StringBuilder sb = new StringBuilder();
	  while( let_m.find() ){
        String group = let_m.group();
        sb.append(group);
    }
	  String matched = sb.toString();
	  System.out.println(matched);
	  
	  
      Pattern id = Pattern.compile(
          "\\p{javaJavaIdentifierPart}"); // java identifier characters
      Matcher id_m = id.matcher(chars);
      StringBuilder sb2 = new StringBuilder();
      while( id_m.find() ){
        String group = id_m.group();
        sb2.append(group);
      }
      String matched2 = sb2.toString();
      System.out.println(matched2);

	  
	  // An identifier is a letter or underscore followed by any number of letters, digits or
	  // underscores, so a name such as the one parsed below may end in digits.
	  String id_patt = "[\\p{L}_][\\p{L}\\p{Digit}_]*";
	  IdentifierTokenMatcher itm = new IdentifierTokenMatcher(id_patt);
      // The parser is built from matchers one by one instead of from StandardConfigurableParser,
      // so the custom identifier matcher itm takes part in tokenising.
      ConfigurableParser cp = new ConfigurableParser();
      cp.addHashComments(); 
      cp.addSlashComments(); 
      cp.addSingleQuoteStrings();
      cp.addDoubleQuoteStrings();
      cp.addWhiteSpace();
      cp.addExponentNumbers();
      cp.addSymbols("(", ")", "[", "]", ",");
      cp.setImplicitMultiplicationSymbols("(", "[");
      cp.addOperatorTokenMatcher(); 
      cp.addTokenMatcher(itm);
      cp.addSemiColonTerminator();
      cp.addWhiteSpaceCommentFilter();
      cp.addBracketMatcher("(", ")");
      cp.addFunctionMatcher("(", ")", ",");
      cp.addListMatcher("[", "]", ",");
      cp.addArrayAccessMatcher("[", "]");
      Jep jep = new Jep(cp);
      
	  // Every character of matched is a \p{L} letter, so the whole string should come back as one
	  // token whose length equals the string's length.
	  Token token = itm.match(matched);
	  Assertions.assertEquals(matched.length(), token.getLength());
		
      // The name contains é, which \p{L} accepts, so it should parse as a single variable name in
      // an assignment.
      Node n1 = jep.parse("ca"+'\u00E9'+"23 = 5");
      jep.evaluate(n1);
      Object val = jep.getVariableValue("ca"+'\u00E9'+"23");
		
      // This Jep uses its default number handling, so the literal 5 is expected back as the Double
      // 5.0.
      Assertions.assertEquals(5.0, val);	  
	}

	/**
	 * Tests extracting an element from a list of BigDecimals
	 * with the standard parser; a known failure.
	 * @throws JepException if anything goes wrong
	 */
	@Test
	@DisabledIfEnvironmentVariable(named = "SkipKnownFailures", matches = "true")
	public void test_extracting_element_from_list_of_BigDecimals_fails_with_standard_parser() throws JepException {
		// Same setup as setup_BidDecimal_list but without the StandardConfigurableParser or the
		// relational changes, so the default parser handles x[1]; setting the environment variable
		// SkipKnownFailures to true makes JUnit skip this test.
		Jep jep = new Jep(new BigDecComponents(MathContext.DECIMAL32));
		jep.getOperatorTable().getAdd().setPFMC(new MyBigDecimalListAdd(MathContext.DECIMAL32));

		jep.getOperatorTable().getList().setPFMC(new MyBigDecList());
		jep.getOperatorTable().getEle().setPFMC(new MyBigDecEle(true));

		jep.reinitializeComponents();
		
		
		Node node1 = jep.parse("x = [4,5,6]");
		jep.evaluate(node1);

		Node node = jep.parse("x[1]");
		Object res = jep.evaluate(node);
		BigDecimal expected = new BigDecimal("5");
		// use MathContext.DECIMAL32
		Assertions.assertEquals(expected,res);
	}
	

	
	
}
