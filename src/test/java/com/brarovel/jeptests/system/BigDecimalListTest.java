/*
 * Tests that a Jep configured for BigDecimal arithmetic can add, compare, build and index lists
 * once its operators are given list-aware functions. The nested classes supply those functions.
 * Addition and the relational operators loop over equal-length lists and fall back to their
 * BigDecimal superclasses for scalars, a list function gathers stack arguments into an ArrayList,
 * and an element function accepts BigDecimal indices. Each test first calls one of two setup
 * methods that replace the jep field, install the functions on the operator table and finish with
 * reinitializeComponents. One setup overrides the standard comparisons; the other leaves them
 * scalar and adds dotted element-wise operators instead.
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
import com.brarovel.jep.configurableparser.StandardConfigurableParser;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.parser.Node;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class BigDecimalListTest {

	/**
	 * Shared evaluator for the running test; it is reassigned by setUp and again by whichever
	 * setup method the test calls.
	 */
	Jep jep;

	/**
	 * Runs before each test; the tests then call a setup method that assigns a freshly configured
	 * Jep to the same field.
	 */
	@Before
	public void setUp() {
		jep = new Jep();
		jep.setImplicitMul(true);
	}

	/**
	 * A class to implement addition for both {@link BigDecimal}s and lists of them.
	 * Extends {@link BigDecAdd} and adds handling of lists.
	 */
	static class MyBigDecimalListAdd extends BigDecAdd {
		private static final long serialVersionUID = 1L;

		/**
		 * The MathContext is handed to BigDecAdd, so scalar sums are rounded by it; setup passes
		 * DECIMAL32, matching the components.
		 */
		public MyBigDecimalListAdd(MathContext mc) {
			super(mc);
		}

		// Adds lists element by element, otherwise
		// defers to the superclass
		@Override
		public Object add(Object l, Object r) throws EvaluationException {
			// Only when both operands are lists is the element-wise path taken; a list paired with
			// a scalar goes to BigDecAdd unchanged.
			if (l instanceof List && r instanceof List)
				return addVec((List<?>) l, (List<?>) r);
			else
				return super.add(l, r);
		}

		// Helper method implementing addition for lists
		public Object addVec(List<?> v1, List<?> v2) throws EvaluationException {
			// Lists of unequal length are rejected before any element is added, so no partial
			// result is built; for example sizes 3 and 2 produce the dimensions message with this
			// function's name and both sizes.
			if (v1.size() != v2.size()) {
				throw new EvaluationException(MessageFormat.format(
						JepMessages.getString("functions.DimensionsOfVectorsDoNotMatch"),
						getName(),
						v1.size(),
						v2.size()));
			}

			List<Object> result = new ArrayList<Object>(v1.size());
			for (int i = 0; i < v1.size(); i++) {
				// Calls add rather than super.add, so an element that is itself a pair of lists is
				// summed recursively; with u=[1,2,3] and v=[4,5,6] this yields [5,7,9].
				result.add(i, add(v1.get(i), v2.get(i)));
			}
			return result;
		}	
	}
	
	/**
	 * A class to implement comparisons for both {@link BigDecimal}s and lists of them.
	 * Extends {@link BigDecRelational} and adds handling of lists.
	 */
	static class MyBigDecimalListCmp extends BigDecRelational {
		private static final long serialVersionUID = 1L;

		/**
		 * The id selects the relation inside BigDecRelational; the setup methods pair 0 with <, 1
		 * with >, 2 with <=, 3 with >=, 4 with != and 5 with ==.
		 */
		public MyBigDecimalListCmp(int id) {
			super(id);
		}

		// Compares lists element by element, otherwise
		// defers to the superclass
		@Override
		public Object eval(Object l, Object r) throws EvaluationException {
			// For scalars the result comes straight from compare, the same call used per element
			// in cmpVec.
			if (l instanceof List && r instanceof List)
				return cmpVec((List<?>) l, (List<?>) r);
			else
				return super.compare(l, r);
		}

		// Helper method implementing comparison for lists
		public Object cmpVec(List<?> v1, List<?> v2) throws EvaluationException {
			// Same length rule as addition: a mismatch throws before any element is compared.
			if (v1.size() != v2.size()) {
				throw new EvaluationException(MessageFormat.format(
						JepMessages.getString("functions.DimensionsOfVectorsDoNotMatch"),
						getName(),
						v1.size(),
						v2.size()));
			}

			List<Object> result = new ArrayList<Object>(v1.size());
			for (int i = 0; i < v1.size(); i++) {
				// compare is applied directly to each pair, so the result is a list of whatever
				// compare returns per element, here Booleans, and nested lists are not descended
				// into.
				result.add(i, compare(v1.get(i), v2.get(i)));
			}
			return result;
		}	
	}
	
	/**
	 * A function to create lists, returned as an {@link ArrayList}
	 * holding the parameters in order.
	 */
	static class MyBigDecList extends com.brarovel.jep.functions.List {
		private static final long serialVersionUID = 1L;

		/**
		 * Builds the list value for [a, b, ...] from the evaluation stack, which holds the
		 * parameters with the last one on top.
		 */
		@Override
		public void run(Stack<Object> inStack) {
			ArrayList<Object> res;
			if (curNumberOfParameters > 0) {
				res = new ArrayList<Object>(curNumberOfParameters);
				// Popping from the top and inserting at index 0 restores parameter order: for
				// [1,2,3] the pops give 3, then 2, then 1, and the list grows [3], [2,3], [1,2,3].
				for (int i = curNumberOfParameters - 1; i >= 0; --i) {
					Object param = inStack.pop();
					res.add(0, param);
				}
			} else {
				// With no parameters, as in [], an empty list is pushed so the stack still gains
				// exactly one result.
				res = new ArrayList<Object>(0);
			}
			// The single pushed ArrayList replaces the consumed parameters as this function's
			// value.
			inStack.push(res);
		}
	}

	/**
	 * A class to implement element extraction from lists using {@link BigDecimal} indices.
	 * Extends {@link Ele} and adds handling of such indices.
	 */
	static class MyBigDecEle extends Ele {
		private static final long serialVersionUID = 1L;

		/**
		 * The flag is passed to Ele unchanged; setup passes true, and the BigDecimal path below
		 * indexes from zero regardless.
		 */
		public MyBigDecEle(boolean javaIndex) {
			super(javaIndex);
		}

		@Override
		public Object ele(Object vec, Object indexObject) throws EvaluationException {
			Object indexEle;
			// An index may arrive wrapped in a one-element ArrayList, as [1] can be built by the
			// list function, so it is unwrapped first.
			if (indexObject instanceof ArrayList) {
				// extract element
				@SuppressWarnings("unchecked")
				ArrayList<Object> indexVector = (ArrayList<Object>) indexObject;
				// Only one index is supported; an index list of any other size, including empty,
				// throws with the index list in the message.
				if (indexVector.size() != 1) {
					throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.Ele.OnlySingleDimArraysSupported"), indexObject.toString()));
				}
				indexEle = indexVector.get(0);
			} else {
				indexEle = indexObject;
			}

			if (vec instanceof List && indexEle instanceof BigDecimal) {
				List<?> list = (List<?>) vec;
				BigDecimal bd = (BigDecimal) indexEle;
				// longValue drops any fraction, so an index of 1.9 selects the same element as 1.
				long index = bd.longValue();
				// Indexing is zero-based here: x[1] on [4,5,6] returns 5. An index outside the
				// list makes List.get throw IndexOutOfBoundsException rather than an
				// EvaluationException.
				return list.get((int) index);
			} else {
				// Non-list values or non-BigDecimal indices go to Ele with the original, still
				// wrapped, index object.
				return super.ele(vec, indexObject);
			}
		} // method ele
	} // class MyBigDecEle
	
	/**
	 * Configures BigDecimal components and the configurable parser, then overrides addition, list
	 * building, indexing and all six standard comparisons with the list-aware classes.
	 */
	public void setupMyBigDecimalList() {
		jep = new Jep(new BigDecComponents(MathContext.DECIMAL32));
		jep.setComponent(new StandardConfigurableParser());

		// setPFMC swaps only the evaluating function; the operator symbols and their parsing stay
		// as before.
		jep.getOperatorTable().getAdd().setPFMC(new MyBigDecimalListAdd(MathContext.DECIMAL32));
		jep.getOperatorTable().getList().setPFMC(new MyBigDecList());
		jep.getOperatorTable().getEle().setPFMC(new MyBigDecEle(true));
		// Each comparison operator gets its own instance whose id fixes the relation it tests.
		jep.getOperatorTable().getLT().setPFMC(new MyBigDecimalListCmp(0));
		jep.getOperatorTable().getLE().setPFMC(new MyBigDecimalListCmp(2));
		jep.getOperatorTable().getGT().setPFMC(new MyBigDecimalListCmp(1));
		jep.getOperatorTable().getGE().setPFMC(new MyBigDecimalListCmp(3));
		jep.getOperatorTable().getEQ().setPFMC(new MyBigDecimalListCmp(5));
		jep.getOperatorTable().getNE().setPFMC(new MyBigDecimalListCmp(4));
		// Called last so the components pick up the changed operator table before any parsing
		// happens.
		jep.reinitializeComponents();
	}
	
	/**
	 * Like the list setup for addition, lists and indexing, but the standard comparisons keep
	 * their scalar functions; list comparison is only reachable through new dotted operators.
	 */
	public void setupBigDecimalElementWiseComparison() {		
		jep = new Jep(new BigDecComponents(MathContext.DECIMAL32));
		jep.setComponent(new StandardConfigurableParser());

		jep.getOperatorTable().getAdd().setPFMC(new MyBigDecimalListAdd(MathContext.DECIMAL32));
		jep.getOperatorTable().getList().setPFMC(new MyBigDecList());
		jep.getOperatorTable().getEle().setPFMC(new MyBigDecEle(true));

		// The cast is needed because addOperator is used below on the table returned by
		// getOperatorTable.
		OperatorTable2 ot = (OperatorTable2)jep.getOperatorTable();
		
		// Each dotted operator wraps an element-wise comparator with the same id as its plain
		// counterpart, all with precedence value 262.
		Operator ele_lt = new Operator(".<", new MyBigDecimalElementWiseCmp(0), 262);
		// The plain operator is passed alongside the new one, tying .< to the existing < entry in
		// the table.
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

		// Must run after all operators are added so the parser recognises the dotted symbols.
		jep.reinitializeComponents();
	}

	@Test
	public void test_adding_lists_of_BigDecimals() throws JepException {
		setupMyBigDecimalList();
		
		// The expected sums 5, 7 and 9 come from the BigDecimal values given to u in the next
		// call, not from these Doubles.
		jep.addVariable("u",
				Arrays.asList(
						Double.valueOf(4.0),
						Double.valueOf(5.0),
						Double.valueOf(6.0)
						));
		
		jep.addVariable("u",
				Arrays.asList(
						new BigDecimal("1"),
						new BigDecimal("2"),
						new BigDecimal("3")
						));
		
		jep.addVariable("v",
				Arrays.asList(
						new BigDecimal("4"),
						new BigDecimal("5"),
						new BigDecimal("6")
						));
		
		// Both operands are lists, so MyBigDecimalListAdd.addVec pairs 1+4, 2+5 and 3+6.
		Node node = jep.parse("u+v");
		
		Object res = jep.evaluate(node);
		
		List<BigDecimal> expected =
				Arrays.asList(
						new BigDecimal("5"),
						new BigDecimal("7"),
						new BigDecimal("9"));
		
		Assert.assertEquals(expected, res);
	}

	/**
	 * Runs each standard comparison on whole lists, then the same comparisons on scalars collected
	 * into list literals, expecting identical results.
	 */
	@Test
	public void test_compare_lists_of_BigDecimals() throws JepException {
		setupMyBigDecimalList();

		jep.addVariable("u",
				Arrays.asList(
						new BigDecimal("1"),
						new BigDecimal("2"),
						new BigDecimal("3")
						));
		
		// The middle pair is 2 against 2.0, values equal but with different scales.
		jep.addVariable("v",
				Arrays.asList(
						new BigDecimal("4"),
						new BigDecimal("2.0"),
						new BigDecimal("0")
						));
		
		{
			Node node = jep.parse("u < v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(false),
							Boolean.valueOf(false));
			
			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("u <= v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(true),
							Boolean.valueOf(false));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("u > v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(false),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("u >= v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(true),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		{
			// The true in the middle relies on comparing 2 and 2.0 by numeric value;
			// BigDecimal.equals would treat the differing scales as unequal.
			Node node = jep.parse("u == v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(true),
							Boolean.valueOf(false));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("u != v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(false),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		// Scalar variables let each comparison be written separately and collected by the list
		// function.
		jep.addVariable("u0", new BigDecimal("1"));
		jep.addVariable("u1", new BigDecimal("2"));
		jep.addVariable("u2", new BigDecimal("3"));
		
		jep.addVariable("v0", new BigDecimal("4"));
		jep.addVariable("v1", new BigDecimal("2.0"));
		jep.addVariable("v2", new BigDecimal("0"));

		{
			// Each comparison yields a scalar Boolean through compare, and MyBigDecList gathers
			// the three in order: 1<2.0 true, 2<2.0 false, 3<0 false.
			Node node = jep.parse("[u0 < v1, u1 < v1, u2 < v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(false),
							Boolean.valueOf(false));
			
			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 <= v1, u1 <= v1, u2 <= v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(true),
							Boolean.valueOf(false));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 > v1, u1 > v1, u2 > v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(false),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 >= v1, u1 >= v1, u2 >= v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(true),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 == v1, u1 == v1, u2 == v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(true),
							Boolean.valueOf(false));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 != v1, u1 != v1, u2 != v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(false),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}
}

	/**
	 * A comparison defined only for two lists, built on a contained BigDecRelational rather than
	 * subclassing it, so scalar operands get no fallback.
	 */
	static class MyBigDecimalElementWiseCmp extends BinaryFunction {
		private static final long serialVersionUID = 1L;
		/**
		 * Holds the relation chosen by the id; cmpVec delegates each element comparison to it.
		 */
		final BigDecRelational bdr;
		
		public MyBigDecimalElementWiseCmp(int id) {
			bdr = new BigDecRelational(id);
		}
		
		@Override
		public Object eval(Object l, Object r) throws EvaluationException {
			// Lists on both sides are required; otherwise the check below reports the first
			// non-list operand, the left one taking priority.
			if (l instanceof List && r instanceof List)
				return cmpVec((List<?>) l, (List<?>) r);
			else {
				// Parameter index 0 names the left operand and 1 the right in the
				// IllegalParameterException.
				if (!(l instanceof List)) {
					throw new IllegalParameterException(this,0,List.class,l);
				}
				else {
					throw new IllegalParameterException(this,1,List.class,r);
				}
			}
		}

		// Helper method implementing comparison for lists
		public Object cmpVec(List<?> v1, List<?> v2) throws EvaluationException {
			if (v1.size() != v2.size()) {
				throw new EvaluationException(MessageFormat.format(
						JepMessages.getString("functions.DimensionsOfVectorsDoNotMatch"),
						getName(),
						v1.size(),
						v2.size()));
			}

			List<Object> result = new ArrayList<Object>(v1.size());
			for (int i = 0; i < v1.size(); i++) {
				// Results are gathered in element order, so [1,2,3] .< [4,2.0,0] gives
				// [true,false,false].
				result.add(i, bdr.compare(v1.get(i), v2.get(i)));
			}
			return result;
		}	
	
	}
	
	/**
	 * Checks that the dotted operators compare lists element-wise, that plain < on lists and
	 * dotted operators on scalars both fail with an EvaluationException, and that plain
	 * comparisons on scalars still work.
	 */
	@Test
	public void test_compare_elementwise_BigDecimals() throws JepException {
		setupBigDecimalElementWiseComparison();

		jep.addVariable("u",
				Arrays.asList(
						new BigDecimal("1"),
						new BigDecimal("2"),
						new BigDecimal("3")
						));
		
		jep.addVariable("v",
				Arrays.asList(
						new BigDecimal("4"),
						new BigDecimal("2.0"),
						new BigDecimal("0")
						));
		
		// elementwise comparisons without exceptions
		{
			Node node = jep.parse("u .< v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(false),
							Boolean.valueOf(false));
			
			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("u .<= v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(true),
							Boolean.valueOf(false));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("u .> v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(false),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("u .>= v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(true),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("u .== v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(true),
							Boolean.valueOf(false));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("u .!= v");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(false),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		// The following should throw exceptions:
		{
			// Here < keeps the scalar BigDecRelational function from BigDecComponents, and the
			// test expects it to reject list operands.
			Node node = jep.parse("u < v");
			
			try {
				jep.evaluate(node);
				Assert.fail("Exception should have been thrown for u < v");
			} catch (EvaluationException ex) {
				System.out.println("u < v throws " + ex);
				// good!
			}
		}
		
		jep.addVariable("u0", new BigDecimal("1"));
		jep.addVariable("u1", new BigDecimal("2"));
		jep.addVariable("u2", new BigDecimal("3"));
		
		jep.addVariable("v0", new BigDecimal("4"));
		jep.addVariable("v1", new BigDecimal("2.0"));
		jep.addVariable("v2", new BigDecimal("0"));

		{
			// Both operands are BigDecimals, so MyBigDecimalElementWiseCmp.eval throws
			// IllegalParameterException for the left operand.
			Node node = jep.parse("u0 .< v0");
			
			try {
				jep.evaluate(node);
				Assert.fail("Exception should have been thrown for u0 .< v0");
			} catch (EvaluationException ex) {
				System.out.println("u0 .< v0 throws " + ex);
				// good!
			}
		}

		{
			Node node = jep.parse("[u0 < v1, u1 < v1, u2 < v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(false),
							Boolean.valueOf(false));
			
			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 <= v1, u1 <= v1, u2 <= v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(true),
							Boolean.valueOf(false));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 > v1, u1 > v1, u2 > v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(false),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 >= v1, u1 >= v1, u2 >= v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(true),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 == v1, u1 == v1, u2 == v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(false),
							Boolean.valueOf(true),
							Boolean.valueOf(false));

			Assert.assertEquals(exp_lt, res);
		}

		{
			Node node = jep.parse("[u0 != v1, u1 != v1, u2 != v2]");
			
			Object res = jep.evaluate(node);
			
			List<Boolean> exp_lt =
					Arrays.asList(
							Boolean.valueOf(true),
							Boolean.valueOf(false),
							Boolean.valueOf(true));

			Assert.assertEquals(exp_lt, res);
		}
	}

	/**
	 * Builds the lists from literals instead of Java values, then adds them as in the first test.
	 */
	@Test
	public void test_parsing_a_list_of_BigDecimals() throws JepException {
		setupMyBigDecimalList();
		
		// The literal goes through MyBigDecList, and the assignment stores the resulting ArrayList
		// in u.
		Node node1 = jep.parse("u = [1,2,3]");
		jep.evaluate(node1);
		
		Node node2 = jep.parse("v = [4,5,6]");
		jep.evaluate(node2);
		
		Node node = jep.parse("u+v");
		Object res = jep.evaluate(node);
		
		List<BigDecimal> expected =
				Arrays.asList(
						new BigDecimal("5"),
						new BigDecimal("7"),
						new BigDecimal("9"));
		
		Assert.assertEquals(expected, res);
	}

	/**
	 * Checks that a BigDecimal index written in the expression selects from a list built by a
	 * literal.
	 */
	@Test
	public void test_extracting_element_from_list_of_BigDecimals() throws JepException {
		setupMyBigDecimalList();
		
		Node node1 = jep.parse("x = [4,5,6]");
		jep.evaluate(node1);
		
		// The bracketed 1 reaches MyBigDecEle, which unwraps it if needed and, indexing from zero,
		// returns the second element, 5.
		Node node = jep.parse("x[1]");
		Object res = jep.evaluate(node);
		
		BigDecimal expected = new BigDecimal("5");
		
		Assert.assertEquals(expected, res);
	}

}
