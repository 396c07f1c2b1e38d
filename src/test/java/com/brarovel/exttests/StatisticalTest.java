/*
 * Checks the statistical functions of the expression library (mean, count, median, mode,
 * min/max/range, sum, product, variance and standard deviation, rank and ranks, sorting,
 * percentiles and the normal distribution) against hand-computed values. Most tests drive a
 * function object in the same order: construct it over a field, call init with the Jep instance,
 * push its arguments onto the shared stack, set the parameter count to the number of pushed
 * entries, call run, then pop the one result. The per-test setup builds a double-valued number
 * factory, field, Jep and a Mean bound to them. Some tests swap in BigDecimal or matrix versions
 * before initialising their own function. Rank, Ranks, SortElements and the distribution classes
 * are also called directly through eval or static methods, which bypasses the stack.
 */
package com.brarovel.exttests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.field.FieldOperatorTable;
import com.brarovel.extensions.field.implementations.BigDecimalField;
import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.lambda.MatrixListProcessor;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.extensions.matrix.doublemat.DoubleMatrixComponents;
import com.brarovel.extensions.statistical.Count;
import com.brarovel.extensions.statistical.ElementMinMax;
import com.brarovel.extensions.statistical.ElementProduct;
import com.brarovel.extensions.statistical.ElementSum;
import com.brarovel.extensions.statistical.Mean;
import com.brarovel.extensions.statistical.Median;
import com.brarovel.extensions.statistical.Mode;
import com.brarovel.extensions.statistical.Percentile;
import com.brarovel.extensions.statistical.Rank;
import com.brarovel.extensions.statistical.Ranks;
import com.brarovel.extensions.statistical.SortElements;
import com.brarovel.extensions.statistical.Variance;
import com.brarovel.extensions.statistical.distributions.BinomialCdf;
import com.brarovel.extensions.statistical.distributions.NormalDist;
import com.brarovel.extensions.statistical.distributions.NormalInverse;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.bigdecimal.BigDecNumberFactory;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.Binomial;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.DoubleNumberFactory;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

public class StatisticalTest {
	/**
	 * Printing is on unless the environment variable is present; any value, even an empty one,
	 * turns the console output off.
	 */
	public static final boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;

	/**
	 * Rebuilt before every test, so a test that replaces it with a matrix-field Mean does not
	 * affect later tests.
	 */
	protected Mean meanPfmc;
	protected Jep jep;
	protected FieldI field;
	protected NumberFactory numf;
	/**
	 * Each run call pops exactly as many entries as the parameter count says and pushes one
	 * result. JUnit makes a new test instance per method by default, so this stack starts empty in
	 * every test.
	 */
	final protected Stack<Object> stack = new Stack<Object>();

	/**
	 * Runs before each test and gives it a double-based context, so tests need not repeat this
	 * setup.
	 */
	@BeforeEach
	void init(TestInfo info) {
		var method = info.getTestMethod().orElseThrow();
		var name = method.getName();
		// The number factory and the field are both double-based, so results are Double, and
		// assertEquals against a double literal compares boxed Double values exactly.
		numf = new DoubleNumberFactory();
		field = new DoubleField();
		meanPfmc = new Mean(field);
		jep = new Jep(numf);
		// The Mean must be initialised with this Jep before its run method is used; the other
		// functions in the tests call init in the same way.
		meanPfmc.init(jep);
		if (PRINT_RESULTS) System.out.println("Starting test " + name);
	}
	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Mean#run(java.util.Stack)}.
	 * 
	 * @throws Exception on evaluation error
	 */
	@Test
	public void mean_with_four_argument_is_average() throws Exception {
		// Arguments are pushed in order and the count set next tells run how many to pop:
		// (1+2+3+4)/4 = 10/4 = 2.5.
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		meanPfmc.setCurNumberOfParameters(4);
		meanPfmc.run(stack);
		Object ans = stack.pop();
		assertEquals(2.5, ans);
	}
	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Mean#run(java.util.Stack)}.
	 */
	@Test
	public void mean_with_no_arguments_fails() {
		// Nothing is pushed and the count is zero, so run has no values to average; it must throw
		// EvaluationException, and reaching fail marks the test as failed.
		meanPfmc.setCurNumberOfParameters(0);
		try {
			meanPfmc.run(stack);
			fail("Mean() Exception should be caught");
		} catch (EvaluationException ignored) {
		}
	}
	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Mean#run(java.util.Stack)}.
	 * If a single argument is given, it should return that value
	 * @throws Exception on evaluation error
	 */
	@Test
	public void mean_with_one_arguments_gives_that_value() throws Exception {
		stack.push(7.0);
		meanPfmc.setCurNumberOfParameters(1);
		meanPfmc.run(stack);
		Object ans = stack.pop();
		assertEquals(7.0, ans);
	}
	

	/** 
	 * With a single argument that is a list of numbers
	 * @throws Exception
	 */
	@Test
	public void mean_with_double_array_arguments() throws Exception {
		// A single array argument is unpacked into its elements, so this gives the same 2.5 as
		// four separate scalars.
		Double[] nums = {1.0,2.0,3.0,4.0 };
		stack.push(nums);
		meanPfmc.setCurNumberOfParameters(1);
		meanPfmc.run(stack);
		Object ans = stack.pop();
		assertEquals(2.5, ans);
	}
	

	/** 
	 * With a single argument that is an array of numbers.
	 * @throws Exception
	 */
	
	@Test
	public void min_with_double_array_arguments() throws Exception {
		// MIN over a single array argument unpacks the array the same way Mean does, so the
		// smallest element, 1.0, is returned.
		var elMax = new ElementMinMax(ElementMinMax.Type.MIN, field);
		elMax.init(jep);
		Double[] nums = {1.0,2.0,3.0,4.0 };
		stack.push(nums);
		elMax.setCurNumberOfParameters(1);
		elMax.run(stack);
		Object ans = stack.pop();
		assertEquals(1.0, ans);
	}

	/** 
	 * With a single argument that is a list of numbers
	 * @throws Exception
	 */
	@Test
	public void mean_with_object_array_arguments() throws Exception {
		// The array's static type is Object[], not Double[]; the elements are still Doubles and
		// must be unpacked in the same way.
		Object[] nums = {1.0,2.0,3.0,4.0 };
		stack.push(nums);
		meanPfmc.setCurNumberOfParameters(1);
		meanPfmc.run(stack);
		Object ans = stack.pop();
		assertEquals(2.5, ans);
	}
	
	
	@Test
	public void mean_with_Number_array_arguments() throws Exception {
		Number[] nums = {1.0,2.0,3.0,4.0 };
		stack.push(nums);
		meanPfmc.setCurNumberOfParameters(1);
		meanPfmc.run(stack);
		Object ans = stack.pop();
		assertEquals(2.5, ans);
	}
	
	/** 
	 * With a single argument that is a list of numbers
	 * @throws Exception
	 */
	
	@Test
	public void mean_with_List_of_doubles_arguments() throws Exception {
		// A java.util.List argument is accepted as well as arrays; Arrays.asList gives a
		// fixed-size list over the four values.
		var list = Arrays.asList(new Double[] {1.0,2.0,3.0,4.0});
		stack.push(list);
		meanPfmc.setCurNumberOfParameters(1);
		meanPfmc.run(stack);
		Object ans = stack.pop();
		assertEquals(2.5, ans);
	}
	
	/**
	 * With a single vector argument, the mean function uses the
	 * matrix field of the matrix components.
	 * @throws Exception
	 */
	
	@Test
	public void mean_with_VectorI_argument() throws Exception {
		// The matrix components are registered on the Jep so that matrix types are available to
		// the evaluation context.
		var dmc = new DoubleMatrixComponents();
		jep.setComponent(dmc);
		// Replaces the default Mean with one built over the matrix field, so a VectorI argument is
		// reduced over its elements: (1+2+3+4)/4 = 2.5.
		meanPfmc = new Mean(dmc.getMatrixField());
		var v = dmc.getMatrixFactory().newVector(1.0,2.0,3.0,4.0);
		stack.push(v);
		meanPfmc.setCurNumberOfParameters(1);
		meanPfmc.run(stack);
		Object ans = stack.pop();
		assertEquals(2.5, ans);
	}
	
	
	@Test
	public void mean_with_MatrixI_argument() throws Exception {
		var dmc = new DoubleMatrixComponents();
		jep.setComponent(dmc);
		meanPfmc = new Mean(dmc.getMatrixField());
		// A 2×2 matrix is flattened over all four entries, not averaged per row or column, so the
		// mean is again 10/4 = 2.5.
		var m = dmc.getMatrixFactory().newMatrix(
				new Object[][] {
					{1.0,2.0},
					{3.0,4.0}
				});
		stack.push(m);
		meanPfmc.setCurNumberOfParameters(1);
		meanPfmc.run(stack);
		Object ans = stack.pop();
		assertEquals(2.5, ans);
	}
	
	/**
	 * With mixed type arguments
	 * @throws Exception
	 */
	
	@Test
	public void mean_with_mixed_argument_types() throws Exception {
		Double[] doubles = {1.0,2.0,3.0,4.0 };
		Object[] objects = {1.0,2.0,3.0,4.0 };
		Number[] numbers = {1.0,2.0,3.0,4.0 };
		var dList = Arrays.asList(new Double[] {1.0,2.0,3.0,4.0});
		// Eight stack entries hold twenty values: the list (4), four scalars, then three arrays of
		// 4 each; their sum is 5 × 10 = 50.
		stack.push(dList);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		stack.push(doubles);
		stack.push(objects);
		stack.push(numbers);
		// The count is the number of stack entries, 8, not the number of values, 20; run unpacks
		// the containers itself, so 50/20 = 2.5.
		meanPfmc.setCurNumberOfParameters(8);
		meanPfmc.run(stack);
		Object ans = stack.pop();
		assertEquals(2.5, ans);
	}

	/**
	 * With mixed type arguments
	 * @throws Exception
	 */
	
	@Test
	public void count_with_mixed_argument_types() throws Exception {
		// Count uses the same eight-entry stack layout as the mixed Mean test and counts the
		// values inside containers, not the stack entries.
		var count = new Count(field);
		count.init(jep);
		Double[] doubles = {1.0,2.0,3.0,4.0 };
		Object[] objects = {1.0,2.0,3.0,4.0 };
		Number[] numbers = {1.0,2.0,3.0,4.0 };
		List<Double> dList = Arrays.asList(new Double[] {1.0,2.0,3.0,4.0});
		stack.push(dList);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		stack.push(doubles);
		stack.push(objects);
		stack.push(numbers);
		count.setCurNumberOfParameters(8);
		count.run(stack);
		Object ans = stack.pop();
		// Five groups of four values give 20; the count comes back as a Double from the double
		// field, not an Integer.
		assertEquals(20.0, ans);
	}
	

	/** 
	 * with odd  number of arguments gives middle value
	 * @throws EvaluationException
	 */
	@Test
	public void median_with_odd_number_of_arguments() throws EvaluationException {
		Median median = new Median(field);
		median.init(jep);
		// The data is already sorted; with seven values the middle one is the fourth, which is
		// 6.0.
		Double[] data = {1.0, 3.0, 3.0, 6.0, 7.0, 8.0, 9.0};
		stack.push(data);
		median.setCurNumberOfParameters(1);
		median.run(stack);
		Object ans = stack.pop();
		assertEquals(6.0, ans);	
	}
	
	/**
	 * With a single argument returns that value.
	 * @throws EvaluationException
	 */
	@Test
	public void median_with_odd_argument_is_that_value() throws EvaluationException {
		Median median = new Median(field);
		median.init(jep);
		Double[] data = {7.0};
		stack.push(data);
		median.setCurNumberOfParameters(1);
		median.run(stack);
		Object ans = stack.pop();
		assertEquals(7.0, ans);	
	}
	
	
	/**
	 * With no arguments throws an exception.
	 */
	@Test
	public void median_with_no_arguments_fails() {
		Median median = new Median(field);
		median.init(jep);
		// An empty array is a single stack entry but holds no values, and median must throw
		// instead of returning a value.
		Double[] data = {};
		stack.push(data);
		median.setCurNumberOfParameters(1);
		try {
			median.run(stack);
			fail("median() should fail");
		} catch (EvaluationException e) {
		} 
	}
	
	/**
	 * With an even number of arguments gives average of middle two.
	 * @throws EvaluationException
	 */
	@Test
	public void median_with_even_number_of_arguments() throws EvaluationException {
		Median median = new Median(field);
		median.init(jep);
		// Eight values have no single middle, so the fourth and fifth sorted values are averaged:
		// (4 + 5)/2 = 4.5.
		Double[] data = {1.0, 2.0, 3.0, 4.0, 5.0, 6.0, 8.0, 9.0};
		stack.push(data);
		median.setCurNumberOfParameters(1);
		median.run(stack);
		Object ans = stack.pop();
		assertEquals(4.5, ans);
	}	

	
	/**
	 * If there is a single mode then it is returned
	 * @throws EvaluationException
	 */
	@Test
	public void mode_with_single_mode_returns_that_value() throws EvaluationException {
		var mode = new Mode(field);
		mode.init(jep);
		// Counts are 1, 2, 3, 4 and 5 for the values 1 to 5, so 5.0 is the unique most frequent
		// value.
		Double[] data = {1.0, 2.0, 2.0, 3.0, 3.0, 3.0, 4.0, 4.0, 4.0, 4.0, 5.0, 5.0, 5.0, 5.0, 5.0};
		stack.push(data);
		mode.setCurNumberOfParameters(1);
		mode.run(stack);
		Object ans = stack.pop();
		assertEquals(5.0, ans);	
	}
	
	/**
	 * If there is a bi-modal, then returns NaN for ties
	 * @throws EvaluationException
	 */
	@Test
	public void mode_with_bimodal_returns_NaN() throws EvaluationException {
		var mode = new Mode(field);
		mode.init(jep);
		// Both 4.0 and 5.0 occur five times, so the highest count is tied and the result is NaN
		// rather than either value.
		Double[] data = {1.0, 2.0, 2.0, 3.0, 3.0, 3.0, 4.0, 4.0, 4.0, 4.0, 4.0, 5.0, 5.0, 5.0, 5.0, 5.0};
		stack.push(data);
		mode.setCurNumberOfParameters(1);
		mode.run(stack);
		Object ans = stack.pop();
		assertEquals(Double.NaN, ans);	
	}
	
	/**
	 * Returns NaN for empty argument list
	 * @throws EvaluationException
	 */
	@Test
	public void mode_with_empty_data_returns_NaN() throws EvaluationException {
		var mode = new Mode(field);
		mode.init(jep);
		// Unlike median and variance, mode signals empty input with NaN rather than an exception.
		Double[] data = {};
		stack.push(data);
		mode.setCurNumberOfParameters(1);
		mode.run(stack);
		Object ans = stack.pop();
		assertEquals(Double.NaN, ans);	
	}
	
	/**
	 * Returns the element for a single item
	 * @throws EvaluationException
	 */
	@Test
	public void mode_with_single_item_returns_that_item() throws EvaluationException {
		var mode = new Mode(field);
		mode.init(jep);
		Double[] data = {5.0};
		stack.push(data);
		mode.setCurNumberOfParameters(1);
		mode.run(stack);
		Object ans = stack.pop();
		assertEquals(5.0, ans);	
	}

	
	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementMinMax#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void min_with_four_argument_is_smallest() throws Exception {
		// MIN over four separate scalar arguments returns the smallest, 1.0.
		var elMax = new ElementMinMax(ElementMinMax.Type.MIN, field);
		elMax.init(jep);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		elMax.setCurNumberOfParameters(4);
		elMax.run(stack);
		Object ans = stack.pop();
		assertEquals(1.0, ans);
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementMinMax#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void min_with_one_argument_is_that_value() throws Exception {
		var elMax = new ElementMinMax(ElementMinMax.Type.MIN, field);
		elMax.init(jep);
		stack.push(4.0);
		elMax.setCurNumberOfParameters(1);
		elMax.run(stack);
		Object ans = stack.pop();
		assertEquals(4.0, ans);
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementMinMax#run(java.util.Stack)}.
	 */
	@Test
	public void min_with_no_arguments_fails() {
		var elMax = new ElementMinMax(ElementMinMax.Type.MIN, field);
		elMax.init(jep);
		// With no arguments there is no minimum to return, so run must throw EvaluationException.
		elMax.setCurNumberOfParameters(0);
		try {
			elMax.run(stack);
			fail("min(0) should fail");
		} catch (EvaluationException ignored) {
		}
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementMinMax#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void max_with_four_argument_is_largest() throws Exception {
		var elMax = new ElementMinMax(ElementMinMax.Type.MAX, field);
		elMax.init(jep);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		elMax.setCurNumberOfParameters(4);
		elMax.run(stack);
		Object ans = stack.pop();
		assertEquals(4.0, ans);
	}
	

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementMinMax#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void range_with_four_argument_is_highest_minus_lowest() throws Exception {
		// RANGE is the largest minus the smallest value: 4 − 1 = 3.
		var elMax = new ElementMinMax(ElementMinMax.Type.RANGE, field);
		elMax.init(jep);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		elMax.setCurNumberOfParameters(4);
		elMax.run(stack);
		Object ans = stack.pop();
		assertEquals(3.0, ans);
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementSum#run(java.util.Stack)}.
	 * @throws Exception
	 */
	
	@Test
	public void sum_with_four_argument_is_sum() throws Exception {
		var f= new ElementSum(field);
		f.init(jep);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		f.setCurNumberOfParameters(4);
		f.run(stack);
		Object ans = stack.pop();
		assertEquals(10.0, ans);
	}
	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementSum#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void sum_with_no_argument_is_zero() throws Exception {
		var f = new ElementSum(field);
		f.init(jep);
		// With zero arguments sum still pushes a result: the additive identity.
		f.setCurNumberOfParameters(0);
		f.run(stack);
		Object ans = stack.pop();
		// The empty sum comes back as 0.0, a Double.
		assertEquals(0.0, ans);
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementSum#run(java.util.Stack)}.
	 * @throws Exception
	 */
	
	@Test
	public void sum_with_one_argument_is_that_value() throws Exception {
		var f = new ElementSum(field);
		f.init(jep);
		f.setCurNumberOfParameters(1);
		stack.push(7.0);
		f.run(stack);
		Object ans = stack.pop();
		assertEquals(7.0, ans);
	}

	
	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementProduct#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void product_with_four_argument_is_product() throws Exception {
		var p= new ElementProduct(field);
		p.init(jep);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		p.setCurNumberOfParameters(4);
		p.run(stack);
		Object ans = stack.pop();
		assertEquals(24.0, ans);
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementProduct#run(java.util.Stack)}.
	 * @throws Exception
	 */
	
	@Test
	public void product_with_one_argument_is_that_value() throws Exception {
		var p = new ElementProduct(field);
		p.init(jep);
		stack.push(4.0);
		p.setCurNumberOfParameters(1);
		p.run(stack);
		Object ans = stack.pop();
		assertEquals(4.0, ans);
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.ElementProduct#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void product_with_no_arguments_is_one() throws Exception {
		// With zero arguments product pushes the multiplicative identity, 1.0, rather than
		// throwing.
		var p = new ElementProduct(field);
		p.init(jep);
		p.setCurNumberOfParameters(0);
		p.run(stack);
		Object ans = stack.pop();
		assertEquals(1.0, ans);
	}
	

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */	
	@Test
	public void population_variance_with_ten_arguments() throws Exception {
		var popVar = new Variance(Variance.Type.POPVAR, field);
		popVar.init(jep);
		// Ten values 1 to 10 have mean 5.5; the squared deviations sum to 82.5.
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		stack.push(5.0); stack.push(6.0); stack.push(7.0); stack.push(8.0);
		stack.push(9.0); stack.push(10.0);
		popVar.setCurNumberOfParameters(10);
		popVar.run(stack);
		Object ans = stack.pop();
		// Population variance divides the squared deviations by n: 82.5/10 = 8.25; compared with a
		// 1e-6 tolerance because of rounding.
		assertEquals(8.25,(Double) ans,1e-6);
	}
	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void population_variance_with_one_argument_is_zero() throws Exception {
		var popVar = new Variance(Variance.Type.POPVAR, field);
		popVar.init(jep);
		// One value equals its own mean, so the population variance is 0.
		stack.push(7.0);
		popVar.setCurNumberOfParameters(1);
		popVar.run(stack);
		Object ans = stack.pop();
		assertEquals(0.0, (Double) ans,1e-6);
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 */
	@Test
	public void population_variance_with_no_arguments_fails() {
		var popVar = new Variance(Variance.Type.POPVAR, field);
		popVar.init(jep);
		popVar.setCurNumberOfParameters(0);
		try {
			popVar.run(stack);
			fail("popvar() should fail");
		} catch (EvaluationException ignored) {
		}
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 */
	@Test
	public void population_variance_with_zero_length_array_fails() {
		var popVar = new Variance(Variance.Type.POPVAR, field);
		popVar.init(jep);
		// An empty array gives zero values even though one stack entry is passed, and must throw
		// like the zero-argument case.
		Double[] data = {};
		stack.push(data);
		popVar.setCurNumberOfParameters(1);
		try {
			popVar.run(stack);
			fail("popvar() should fail");
		} catch (EvaluationException ignored) {
		}
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void population_standard_deviation_with_ten_arguments() throws Exception {
		// POPSD is the square root of the population variance: sqrt(8.25) ≈ 2.8723.
		var popSD = new Variance(Variance.Type.POPSD, field);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		stack.push(5.0); stack.push(6.0); stack.push(7.0); stack.push(8.0);
		stack.push(9.0); stack.push(10.0);
		popSD.setCurNumberOfParameters(10);
		popSD.run(stack);
		Double ans = (Double) stack.pop();
		assertEquals(Math.sqrt(8.25),ans,1e-6);
	}

	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void sample_variance_with_ten_arguments() throws Exception {
		// Sample variance divides the same 82.5 by n − 1 = 9, giving 9.1666…, which is within 1e-6
		// of 9.166667.
		var sampleVar = new Variance(Variance.Type.SAMPLEVAR, field);
		sampleVar.init(jep);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		stack.push(5.0); stack.push(6.0); stack.push(7.0); stack.push(8.0);
		stack.push(9.0); stack.push(10.0);
		sampleVar.setCurNumberOfParameters(10);
		sampleVar.run(stack);
		Object ans = stack.pop();
		assertEquals(9.166667, (Double) ans,1e-6);
	}
	

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void sample_variance_with_one_arguments_in_NaN() throws Exception {
		var sampleVar = new Variance(Variance.Type.SAMPLEVAR, field);
		sampleVar.init(jep);
		// With one value the n − 1 divisor is zero; the expected result is NaN, not an exception,
		// unlike the zero-argument case.
		stack.push(7.0);
		sampleVar.setCurNumberOfParameters(1);
		sampleVar.run(stack);
		var ans = (Double) stack.pop();
		assertEquals(Double.NaN, ans);
	}


	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 */
	@Test
	public void sample_variance_with_no_arguments_fails() {
		var sampleVar = new Variance(Variance.Type.SAMPLEVAR, field);
		sampleVar.init(jep);
		sampleVar.setCurNumberOfParameters(0);
		try {
			sampleVar.run(stack);
			fail("samplevar() should fail");
		} catch (EvaluationException ignored) {
		}
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void sample_standard_deviation_with_ten_arguments() throws Exception {
		var sampleSD = new Variance(Variance.Type.SAMPLESD, field);
		sampleSD.init(jep);
		stack.push(1.0); stack.push(2.0); stack.push(3.0); stack.push(4.0);
		stack.push(5.0); stack.push(6.0); stack.push(7.0); stack.push(8.0);
		stack.push(9.0); stack.push(10.0);
		sampleSD.setCurNumberOfParameters(10);
		sampleSD.run(stack);
		var ans = (Double) stack.pop();
		assertEquals(Math.sqrt(9.166667),ans,1e-6);
	}

	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void sample_standard_deviation_with_BigDecimal_arguments() throws Exception {
		// These locals shadow the fields, so the BigDecimal factory and field apply only inside
		// this test; DECIMAL64 gives 16 significant digits.
		var numf = new BigDecNumberFactory(MathContext.DECIMAL64);
		var fld = new BigDecimalField(MathContext.DECIMAL64);
		var sampleSD = new Variance(Variance.Type.SAMPLESD, fld);
		// The Jep is rebuilt over an operator table for the BigDecimal field and the factory
		// before init, so the function is bound to the BigDecimal context and not the default
		// double one.
		jep = new Jep(new FieldOperatorTable(fld), numf);
		sampleSD.init(jep);
		stack.push(numf.createNumber(1.0)); 
		stack.push(numf.createNumber(2.0)); 
		stack.push(numf.createNumber(3.0)); 
		stack.push(numf.createNumber(4.0));
		stack.push(numf.createNumber(5.0)); 
		stack.push(numf.createNumber(6.0)); 
		stack.push(numf.createNumber(7.0)); 
		stack.push(numf.createNumber(8.0));
		stack.push(numf.createNumber(9.0)); 
		stack.push(numf.createNumber(10.0));
		sampleSD.setCurNumberOfParameters(10);
		sampleSD.run(stack);
		// With the BigDecimal field the result is a BigDecimal. It is turned into a double for a
		// tolerance compare, because an exact BigDecimal equals would also compare scale.
		var ans = (BigDecimal) stack.pop();
		assertEquals(Math.sqrt(9.166667), ans.doubleValue(), 1e-6);
	}
	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void sample_variance_with_BigDecimal_arguments() throws Exception {
		var numf = new BigDecNumberFactory(MathContext.DECIMAL64);
		var fld = new BigDecimalField(MathContext.DECIMAL64);
		var sampleVar = new Variance(Variance.Type.SAMPLEVAR, fld);
		jep = new Jep(new FieldOperatorTable(fld), numf);
		sampleVar.init(jep);
		stack.push(numf.createNumber(1.0)); 
		stack.push(numf.createNumber(2.0)); 
		stack.push(numf.createNumber(3.0)); 
		stack.push(numf.createNumber(4.0));
		stack.push(numf.createNumber(5.0)); 
		stack.push(numf.createNumber(6.0)); 
		stack.push(numf.createNumber(7.0)); 
		stack.push(numf.createNumber(8.0));
		stack.push(numf.createNumber(9.0)); 
		stack.push(numf.createNumber(10.0));
		sampleVar.setCurNumberOfParameters(10);
		sampleVar.run(stack);
		var ans = (BigDecimal) stack.pop();
		// Same 82.5/9 as the double version; the BigDecimal result must agree to 1e-6.
		assertEquals(9.166667, ans.doubleValue(), 1e-6);
	}
	
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void population_standard_deviation_with_BigDecimal_arguments() throws Exception {
		var numf = new BigDecNumberFactory(MathContext.DECIMAL64);
		var fld = new BigDecimalField(MathContext.DECIMAL64);
		var popSD = new Variance(Variance.Type.POPSD, fld);
		jep = new Jep(new FieldOperatorTable(fld), numf);
		popSD.init(jep);
		stack.push(numf.createNumber(1.0)); 
		stack.push(numf.createNumber(2.0)); 
		stack.push(numf.createNumber(3.0)); 
		stack.push(numf.createNumber(4.0));
		stack.push(numf.createNumber(5.0)); 
		stack.push(numf.createNumber(6.0)); 
		stack.push(numf.createNumber(7.0)); 
		stack.push(numf.createNumber(8.0));
		stack.push(numf.createNumber(9.0)); 
		stack.push(numf.createNumber(10.0));
		popSD.setCurNumberOfParameters(10);
		popSD.run(stack);
		var ans = (BigDecimal) stack.pop();
		assertEquals(Math.sqrt(8.25), ans.doubleValue(), 1e-6);
	}
	/**
	 * Test method for
	 * {@link com.brarovel.extensions.statistical.Variance#run(java.util.Stack)}.
	 * @throws Exception
	 */
	@Test
	public void population_variance_with_BigDecimal_arguments() throws Exception {
		var numf = new BigDecNumberFactory(MathContext.DECIMAL64);
		var fld = new BigDecimalField(MathContext.DECIMAL64);
		var popVar = new Variance(Variance.Type.POPVAR, fld);
		jep = new Jep(new FieldOperatorTable(fld), numf);
		popVar.init(jep);
		stack.push(numf.createNumber(1.0)); 
		stack.push(numf.createNumber(2.0)); 
		stack.push(numf.createNumber(3.0)); 
		stack.push(numf.createNumber(4.0));
		stack.push(numf.createNumber(5.0)); 
		stack.push(numf.createNumber(6.0)); 
		stack.push(numf.createNumber(7.0)); 
		stack.push(numf.createNumber(8.0));
		stack.push(numf.createNumber(9.0)); 
		stack.push(numf.createNumber(10.0));
		popVar.setCurNumberOfParameters(10);
		popVar.run(stack);
		var ans = (BigDecimal) stack.pop();
		assertEquals(8.25, ans.doubleValue(), 1e-6);
	}
	
	@Test
	public void competition_rank_gives_tied_elements_the_lowest_value() throws Exception {
		var rank = new Rank(Rank.Type.COMPETITION, true, field);
		rank.init(jep);
		// The boolean true ranks in decreasing order, so 9.0 is rank 1. Competition rank gives
		// tied values the best position: the two 5.0s sit at sorted positions 4 and 5 and both get
		// 4, and the next value 4.0 gets 6.
		Double[] p1 = 	{  1.0,  2.0,  3.0,  3.0,  4.0, 5.0,5.0, 6.0,  7.0,  9.0};
		Double[] exp =  {  10.0,  9.0,  7.0,  7.0,  6.0, 4.0, 4.0, 3.0,  2.0,  1.0};
		var result = new Double[10];
		for (int i=0; i<10; ++i) {
			// eval takes the item first and the whole data array second, and returns the item's
			// rank within that array.
			result[i] = (Double) rank.eval(p1[i],p1);
		}
		if (PRINT_RESULTS) {
			System.out.println("Expected\t"+Arrays.toString(exp));
			System.out.println("Actual\t\t"+Arrays.toString(result));
		}
		assertArrayEquals(exp, result);
	}
	
	@Test
	public void competition_rank_with_missing_item_argument_is_minusone() throws Exception {
		var rank = new Rank(Rank.Type.COMPETITION, true, field);
		rank.init(jep);
		Double[] p1 = 	{  1.0,  2.0,  3.0,  3.0,  4.0, 5.0,5.0, 6.0,  7.0,  9.0};
		// 8.0 is not in the data, so no rank exists and −1.0 is returned instead of an exception.
		Double p2 =		8.0;
		var result = rank.eval(p2,p1);
		var expected = -1.0;
		assertEquals(expected, result);
	}

	@Test
	public void competition_rank_with_one_argument_is_one() throws Exception {
		var rank = new Rank(Rank.Type.COMPETITION, true, field);
		rank.init(jep);
		Double[] p1 = 	{  7.0};
		Double p2 =		7.0;
		var result = rank.eval(p2,p1);
		var expected = 1.0;
		assertEquals(expected, result);
	}
	
	@Test
	public void competition_rank_with_no_arguments_is_minusone() throws Exception {
		var rank = new Rank(Rank.Type.COMPETITION, true, field);
		rank.init(jep);
		// Empty data cannot contain the item, so the result is the same −1.0 used for a missing
		// item.
		Double[] p1 = 	{};
		Double p2 =		7.0;
		var result = rank.eval(p2,p1);
		var expected = -1.0;
		assertEquals(expected, result);
	}

	@Test
	public void dense_rank_gives_lowest_possible_non_clashing_values() throws Exception {
		var rank = new Rank(Rank.Type.DENSE, true, field);
		rank.init(jep);
		// Dense rank leaves no gaps after ties: descending 9,7,6,5,4,3,2,1 get 1 to 8, and tied
		// values share one rank.
		Double[] p1 = 	{  1.0,  2.0,  3.0,  3.0,  4.0, 5.0,5.0, 6.0,  7.0,  9.0};
		Double[] exp =  {  8.0,  7.0,  6.0,  6.0,  5.0, 4.0, 4.0, 3.0,  2.0,  1.0};
		Double[] result = new Double[10];
		for (int i=0; i<10; ++i) {
			// The stack path pushes the item first and the array second with count 2, so run must
			// hand them to the same argument positions as a direct eval call.
			stack.push(p1[i]); stack.push(p1);
			rank.setCurNumberOfParameters(2);
			rank.run(stack);
			result[i] = (Double) stack.pop();
		}

		if (PRINT_RESULTS) {
			System.out.println("Expected\t"+Arrays.toString(exp));
			System.out.println("Actual\t\t"+Arrays.toString(result));
		}
		assertArrayEquals(exp, result);
	}

	@Disabled("Ordinal rank cannot be calculate with just the value of the item")
	@Test
	public void ordinal_rank_cannot_be_calculated() throws Exception {
		// With a null function, allRank would fail on its first eval; the expected values show
		// ordinal ranks 1 to 15 for fifteen entries that include ties.
		BinaryFunction percentRank = null;

		Double[] p1 = 	{  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		Assertions.assertArrayEquals(new Object[] {
				  1.0,  2.0, 3.0,  4.0,  5.0,  6.0, 7.0, 8.0,  9.0, 10.0, 11.0, 12.0, 13.0, 14.0, 15.0},
				allRank(p1, percentRank)
		);
	}

	@Test
	public void increasing_competition_rank() throws Exception {
		var rank = new Rank(Rank.Type.COMPETITION, false, field);
		rank.init(jep);
		// The boolean false ranks in increasing order, so the smallest value, 1.0, is rank 1.
		Double[] p1 = {  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		// Tied values take the first sorted position of their group: the 2s at positions 2–3 get
		// 2, the 3s at 4–6 get 4, the 4s at 7–10 get 7, and the 5s at 11–15 get 11.
		Object[] exp = {  1.0,  2.0, 2.0,  4.0,  4.0,  4.0, 7.0, 7.0,  7.0,  7.0, 11.0, 11.0, 11.0, 11.0, 11.0};
		var result = allRank(p1, rank);
		if (PRINT_RESULTS) {
			System.out.println("Competition\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	@Test
	public void increasing_dense_rank() throws Exception {
		var rank = new Rank(Rank.Type.DENSE, false, field);
		rank.init(jep);
		Double[] p1 = {  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		Object[] exp = {  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		var result = allRank(p1, rank);
		if (PRINT_RESULTS) {
			System.out.println("Dense\t\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	
	@Test
	public void increasing_fractional_rank() throws Exception {
		var rank = new Rank(Rank.Type.FRACTIONAL, false, field);
		rank.init(jep);
		Double[] p1 = {  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		// Fractional rank averages the positions of a tied group: (2+3)/2 = 2.5, (4+5+6)/3 = 5,
		// (7+…+10)/4 = 8.5, (11+…+15)/5 = 13.
		Object[] exp = {  1.0,  2.5,2.5,  5.0,  5.0,  5.0, 8.5, 8.5,  8.5,  8.5, 13.0, 13.0, 13.0, 13.0, 13.0};
		var result = allRank(p1, rank);
		if (PRINT_RESULTS) {
			System.out.println("Fractional\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}
	
	
	@Test
	public void ordinal_ranks_gives_each_elements_unique_value() throws Exception {
		var ranks = new Ranks(Ranks.Type.ORDINAL, false, field);
		ranks.init(jep);
		// Ranks returns the rank of every element at once, in the original element order, unlike
		// Rank, which ranks one item.
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		// Sorted ascending, the positions are 3.4→1, 5.1→2, 5.1→3, 7.3→4; ordinal rank breaks the
		// tie by original order, so the first 5.1 gets 2 and the second gets 3.
		Object[] exp = {2.0, 1.0, 3.0, 4.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Ordinal\t\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	
	@Test
	public void increasing_competition_ranks_gives_compact_indices() throws Exception {
		var ranks = new Ranks(Ranks.Type.COMPETITION, false, field);
		ranks.init(jep);
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		// Competition gives both 5.1s position 2 and skips 3, so 7.3 gets 4.
		Object[] exp = {2.0, 1.0, 2.0, 4.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Competition\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}


	@Test
	public void increasing_dense_ranks_gives_compact_indices() throws Exception {
		var ranks = new Ranks(Ranks.Type.DENSE, false, field);
		ranks.init(jep);
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		// Dense gives both 5.1s rank 2 and leaves no gap, so 7.3 gets 3.
		Object[] exp = {2.0, 1.0, 2.0, 3.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Dense\t\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	@Test
	public void increasing_fraction_ranks_gives_indices_average_of_sorted_positions() throws Exception {
		var ranks = new Ranks(Ranks.Type.FRACTIONAL, false, field);
		ranks.init(jep);
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		// The two 5.1s occupy sorted positions 2 and 3, so each gets (2+3)/2 = 2.5.
		Object[] exp = {2.5, 1.0, 2.5, 4.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Fractional\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}	
	
	@Test
	public void increasing_ordinal_ranks_gives_tied_entries_unique_indices() throws Exception {
		var ranks = new Ranks(Ranks.Type.ORDINAL, true, field);
		ranks.init(jep);
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		// The true flag sorts descending: 7.3→1, 5.1→2, 5.1→3, 3.4→4. The earlier 5.1 again takes
		// the smaller ordinal, 2.
		Object[] exp = {2.0, 4.0, 3.0, 1.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Ordinal\t\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}
	
	
	@Test
	public void competition_ranks_gives_tied_entries_lowest_indices() throws Exception {
		var ranks = new Ranks(Ranks.Type.COMPETITION, true, field);
		ranks.init(jep);
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		// Descending competition: both 5.1s share position 2, and 3.4 gets 4 because position 3 is
		// skipped.
		Object[] exp = {2.0, 4.0, 2.0, 1.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Competition\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	@Test
	public void competition_ranks_with_no_entries_gives_empty_array() throws Exception {
		var ranks = new Ranks(Ranks.Type.COMPETITION, true, field);
		ranks.init(jep);
		// Empty data gives an empty result vector, not −1 or an exception as Rank gives for a
		// missing item.
		Double[] p1 = {};
		Object[] exp = {  };
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Competition\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}
	
	
	@Test
	public void dense_ranks_gives_compressed_indices() throws Exception {
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		var ranks = new Ranks(Ranks.Type.DENSE, true, field);
		ranks.init(jep);
		// Descending dense: 7.3→1, both 5.1s→2, 3.4→3, with no gap after the tie.
		Object[] exp = {2.0, 3.0, 2.0, 1.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Dense\t\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	
	@Test
	public void increasing_ordinal_ranks_with_many_reps_gives_tied_entries_unique_indices() throws Exception {
		var ranks = new Ranks(Ranks.Type.ORDINAL, false, field);
		ranks.init(jep);
		Double[] p1 = {  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		// Ordinal rank never shares a value, so the fifteen already-sorted entries get 1 to 15
		// even within tied groups.
		Object[] exp = {  1.0,  2.0, 3.0,  4.0,  5.0,  6.0, 7.0, 8.0,  9.0, 10.0, 11.0, 12.0, 13.0, 14.0, 15.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Ordinal\t\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	@Test
	public void increasing_competition_ranks_with_many_reps_gives_compact_indices() throws Exception {
		var ranks = new Ranks(Ranks.Type.COMPETITION, false, field);
		ranks.init(jep);
		Double[] p1 = {  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		Object[] exp = {  1.0,  2.0, 2.0,  4.0,  4.0,  4.0, 7.0, 7.0,  7.0,  7.0, 11.0, 11.0, 11.0, 11.0, 11.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Competition\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}


	@Test
	public void increasing_dense_ranks_with_many_reps_gives_compact_indices() throws Exception {
		var ranks = new Ranks(Ranks.Type.DENSE, false, field);
		ranks.init(jep);
		Double[] p1 = {  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		Object[] exp = {  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Dense\t\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	
	@Test
	public void fractional_rank_gives_tied_element_average_of_sorted_positions() throws Exception {
		var rank = new Rank(Rank.Type.FRACTIONAL, true, field);
		rank.init(jep);
		Double[] p1 = 	{  1.0,  2.0,  3.0,  3.0,  4.0, 5.0,5.0, 6.0,  7.0,  9.0};
		// Descending over ten values: the 5.0s sit at positions 4 and 5 → 4.5, and the 3.0s at
		// positions 7 and 8 → 7.5.
		Double[] exp =  { 10.0,  9.0,  7.5,  7.5,  6.0, 4.5,4.5, 3.0,  2.0,  1.0};
		var result = new Double[10];
		result = allRank(p1, rank);
		if (PRINT_RESULTS) {
			System.out.println("Expected\t"+Arrays.toString(exp));
			System.out.println("Actual\t\t"+Arrays.toString(result));
		}
		assertArrayEquals(exp, result);
	}
	
	@Test
	public void fraction_ranks_gives_indices_average_of_sorted_positions() throws Exception {
		var ranks = new Ranks(Ranks.Type.FRACTIONAL, true, field);
		ranks.init(jep);
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		Object[] exp = {2.5, 4.0, 2.5, 1.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Fractional\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	@Test
	public void increasing_fraction_ranks_gives_with_many_reps_indices_average_of_sorted_positions() throws Exception {
		var ranks = new Ranks(Ranks.Type.FRACTIONAL, false, field);
		ranks.init(jep);
		Double[] p1 = {  1.0,  2.0, 2.0,  3.0,  3.0,  3.0, 4.0, 4.0,  4.0,  4.0,  5.0,  5.0,  5.0,  5.0,  5.0};
		Object[] exp = {  1.0,  2.5,2.5,  5.0,  5.0,  5.0, 8.5, 8.5,  8.5,  8.5, 13.0, 13.0, 13.0, 13.0, 13.0};
		var result = ranks(p1,ranks);
		if (PRINT_RESULTS) {
			System.out.println("Fractional\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	/**
	 * Ranks each element of the array against the whole array with the two-argument function and
	 * collects the results in element order. Each result is cast to Double, so a function
	 * returning another type throws ClassCastException.
	 */
	private Double[] allRank(Double[] p1, BinaryFunction rank) throws EvaluationException {
		Double[] result = new Double[p1.length];
		for (int i=0; i<p1.length; ++i) {
			result[i] = (Double) rank.eval(p1[i],p1);
		}
		return result;
	}
	
	protected Object[] ranks(Double[] data, Ranks ranks) throws  EvaluationException {
		// Ranks with the default field returns a java.util.Vector, and the cast relies on that;
		// the helper turns it into Object[] for assertArrayEquals.
		var result = (Vector<?>) ranks.eval(data);
		return result.toArray();
	}
	
	@Test
	public void ranks_with_matrix_components_takes_and_returns_VectorI_using_the_MatrixList_function_from_Jep() throws Exception {
		// This first init happens before the matrix components are added.
		var ranks = new Ranks(Ranks.Type.ORDINAL, false, field);
		ranks.init(jep);
		
		var dmc = new DoubleMatrixComponents();
		
		jep.setComponent(dmc);
		jep.reinitializeComponents();
		
		// init runs again after reinitializeComponents, so the function is bound to the Jep state
		// that now includes the matrix components, and a VectorI argument yields a VectorI result.
		ranks.init(jep);
		
		var p1 = dmc.getMatrixFactory().newVector(5.1, 3.4, 5.1, 7.3);
		var exp = dmc.getMatrixFactory().newVector(2.0, 1.0, 3.0, 4.0);
		var res = (VectorI) ranks.eval(new Object[] {p1});
		if (PRINT_RESULTS) {
			System.out.println("Ordinal\t\t"+res);
		}
		// Vectors are compared with the matrix field's eq rather than equals, which tests equality
		// as defined by the matrix field.
		assertTrue(dmc.getMatrixField().eq(exp, res));
	}

	
	@Test
	public void ranks_with_matrix_components_takes_and_returns_VectorI_using_explicit_matrix_factory() throws Exception {
		var dmc = new DoubleMatrixComponents();
		
		// Here the matrix field and factory are passed straight to the constructor, so no Jep or
		// init is used to produce a VectorI.
		var ranks = new Ranks(Ranks.Type.ORDINAL, false, dmc.getMatrixField(), dmc.getMatrixFactory());
		
		var p1 = dmc.getMatrixFactory().newVector(5.1, 3.4, 5.1, 7.3);
		var exp = dmc.getMatrixFactory().newVector(2.0, 1.0, 3.0, 4.0);
		var res = (VectorI) ranks.eval(new Object[] {p1});
		if (PRINT_RESULTS) {
			System.out.println("Ordinal\t\t"+res);
		}
		assertTrue(dmc.getMatrixField().eq(exp, res));
		
		// test that dimensions are correct
		assertEquals(exp.getDimensions(), ranks.calcDims(p1.getDimensions()));
	}

	@Test
	public void ranks_with_matrixListProcessor_returns_VectorI() throws Exception {
		var dmc = new DoubleMatrixComponents();
		var ranks = new Ranks(Ranks.Type.ORDINAL, false, field);
		// A MatrixListProcessor built from the matrix factory and field is the only component
		// added. Ranks keeps the plain double field, and init is called after the component is
		// set.
		jep.setComponent(new MatrixListProcessor(dmc.getMatrixFactory(), dmc.getMatrixField()));
		ranks.init(jep);
		var p1 = dmc.getMatrixFactory().newVector(5.1, 3.4, 5.1, 7.3);
		var exp = dmc.getMatrixFactory().newVector(2.0, 1.0, 3.0, 4.0);
		var res = (VectorI) ranks.eval(new Object[] {p1});
		if (PRINT_RESULTS) {
			System.out.println("Ordinal\t\t"+res);
		}
		assertTrue(dmc.getMatrixField().eq(exp, res));
		// calcDims must report that the output has the same dimensions as the input vector: one
		// rank per element.
		assertEquals(exp.getDimensions(), ranks.calcDims(p1.getDimensions()));
	}

	

	
	@Test
	public void sort_sorts() throws Exception {
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		Object[] exp = {3.4, 5.1, 5.1, 7.3};
		// The true flag gives ascending order. Sorting returns a new Object[], and the tie between
		// the two 5.1s stays in the output.
		Object[] result = (Object[]) new SortElements(true, field).eval(p1);
		if (PRINT_RESULTS) {
			System.out.println("Sorted\t\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	@Test
	public void descending_sort_sorts() throws Exception {
		Double[] p1 = {5.1, 3.4, 5.1, 7.3};
		Object[] exp = {7.3, 5.1, 5.1, 3.4};
		// The false flag gives descending order.
		Object[] result = (Object[]) new SortElements(false, field).eval(p1);
		if (PRINT_RESULTS) {
			System.out.println("Sorted\t\t"+Arrays.toString(result));
		}
		Assertions.assertArrayEquals(exp, result);
	}

	
	@Test
	public void testMeanParse() throws JepException {
		// Registers the Mean under the name used in expressions, so the parser resolves calls to
		// it.
		jep.addFunction("mean", meanPfmc);
		Node n = jep.parse("mean(3,4,5,6)");
		Object res = jep.evaluate(n);
		assertEquals(4.5,res);
		// Evaluating the assignment stores the four-element list in variable m; it has to run
		// before mean(m) is parsed and evaluated.
		n = jep.parse("m=[6,7,8,9]");
		jep.evaluate(n);
		// The variable's value arrives as one argument, a container, and is unpacked: (6+7+8+9)/4
		// = 7.5.
		n = jep.parse("mean(m)");
		res = jep.evaluate(n);
		assertEquals(7.5,res);
	}
	
	@Test
	public void testBinom() throws EvaluationException {
		Binomial binom = new Binomial();
		BinomialCdf binomCdf = new BinomialCdf();
		// The three arguments are passed as one Object[] to eval, and the result is cast to
		// Double.
		Double res = (Double) binomCdf.eval(new Object[]{6.0,13.0,0.25});
		// Prints one minus the returned cumulative value. No assertion follows, so the test passes
		// as long as eval completes without throwing.
		if (PRINT_RESULTS) System.out.println(1-res);
	}
	
	@Test
	public void testNormal() {
		// Each pair is an input x and the expected standard normal cumulative probability Phi(x).
		checkNorm(0.1,0.539827837277029);
		checkNorm(1.2,0.884930329778292);
		checkNorm(5.6,0.99999998928241);
		checkNorm(2.3,0.989275889978324);
		checkNorm(3.4,0.999663070734323);
		checkNorm(4.5,0.999996602326875);
		checkNorm(6.7,0.999999999989579);
		checkNorm(7.8,0.999999999999997);
		
		// Negative inputs check the lower tail; Phi(−x) = 1 − Phi(x), so Phi(−1.1) ≈ 0.13567.
		checkNorm(-1.1,0.1356660609463827);
		checkNorm(-3.3,0.000483424142384);
		checkNorm(-5.5,0.0000000189895631);
		// With the 1e-9 absolute tolerance, a tail value this small passes for any result within
		// 1e-9 of zero.
		checkNorm(-7.7,6.5e-15);
		
	}
	
	@Test
	public void testInverse() {
		// The argument order is the reverse of checkNorm: expected x first, probability second. So
		// iscdf(0.5398…) must return 0.1.
		checkInverse(0.1,0.539827837277029);
		checkInverse(1.2,0.884930329778292);
		
		checkInverse(-1.1,0.1356660609463827);
		
	}
	
	private void checkNorm(double p, double exp) {
		// Absolute tolerance 1e-9, so values near 1 are checked to about nine decimal places.
		Assertions.assertEquals(exp, NormalDist.Phi(p),1e-9);
	}
	
	/**
	 * The looser 1e-6 tolerance applies to the inverse.
	 */
	private void checkInverse(double exp, double p) {
		Assertions.assertEquals(exp, NormalInverse.iscdf(p),1e-6);
	}
	
	@Test
	public void nearest_neighbour_percentiles() throws EvaluationException {
		// The expected results match the nearest-rank rule: position ceil(p·n) in the sorted data,
		// with n = 5.
		var nnp = new Percentile(field, Percentile.Type.NEAREST);
		nnp.init(jep);
		// The data is already sorted ascending, so sorted positions match array indices plus one.
		Double[] data = {15.0, 20.0, 35.0, 40.0, 50.0};
		stack.push(data);
		// 0.05·5 = 0.25, rounded up to position 1, which is 15.
		stack.push(0.05);
		nnp.setCurNumberOfParameters(2);
		nnp.run(stack);
		var ans2 = stack.pop();
		stack.push(data);
		// 0.30·5 = 1.5 rounds up to position 2.
		stack.push(0.30); // should give 20
		nnp.setCurNumberOfParameters(2);
		nnp.run(stack);
		var ans5 = stack.pop();
		stack.push(data);
		// 0.40·5 = 2.0 is already whole, so it stays at position 2.
		stack.push(0.40); // should give 20
		nnp.setCurNumberOfParameters(2);
		nnp.run(stack);
		var ans8 = stack.pop();
		stack.push(data);
		// 0.50·5 = 2.5 rounds up to position 3.
		stack.push(0.50); // should give 35
		nnp.setCurNumberOfParameters(2);
		nnp.run(stack);
		var ans11 = stack.pop();
		stack.push(data);
		// 1.00·5 = 5, the last position.
		stack.push(1.00); // should give 50
		nnp.setCurNumberOfParameters(2);
		nnp.run(stack);
		var ans14 = stack.pop();
		assertEquals(Double.valueOf(15.0), ans2);
		assertEquals(Double.valueOf(20.0), ans5);
		assertEquals(Double.valueOf(20.0), ans8);
		assertEquals(Double.valueOf(35.0), ans11);
		assertEquals(Double.valueOf(50.0), ans14);
	}
	
	@Test
	public void mid_interpolation_percentiles() throws EvaluationException {
		// The expected values match interpolation at position n·p + 0.5, clamped to the first and
		// last values.
		var mip = new Percentile(field, Percentile.Type.MID);
		mip.init(jep);
		Double[] data = {15.0, 20.0, 35.0, 40.0, 50.0};
		stack.push(data);
		// 5·0.05 + 0.5 = 0.75 is below position 1, so the result clamps to the first value, 15.
		stack.push(0.05);
		mip.setCurNumberOfParameters(2);
		mip.run(stack);
		var ans2 = stack.pop();
		stack.push(data);
		stack.push(0.30); // should give 20
		mip.setCurNumberOfParameters(2);
		mip.run(stack);
		var ans5 = stack.pop();
		stack.push(data);
		// 5·0.40 + 0.5 = 2.5 lies halfway between 20 and 35: 20 + 0.5·15 = 27.5.
		stack.push(0.40); // should give 27.5
		mip.setCurNumberOfParameters(2);
		mip.run(stack);
		var ans8 = stack.pop();
		stack.push(data);
		// 5·0.95 + 0.5 = 5.25 is past the last position, so the result clamps to 50.
		stack.push(0.95); // should give 50
		mip.setCurNumberOfParameters(2);
		mip.run(stack);
		var ans11 = stack.pop();
		assertEquals(Double.valueOf(15.0), ans2);
		assertEquals(Double.valueOf(20.0), ans5);
		assertEquals(Double.valueOf(27.5), ans8);
		assertEquals(Double.valueOf(50.0), ans11);
	}
	
	@Test
	public void inclusive_interpolation_percentiles() throws EvaluationException {
		// The expected values match interpolation at position (n − 1)·p + 1, which maps 0 to the
		// first value and 1 to the last.
		var iip = new Percentile(field, Percentile.Type.INCLUSIVE);
		iip.init(jep);
		Double[] data = {15.0, 20.0, 35.0, 40.0, 50.0};
		stack.push(data);
		stack.push(0.0); // should give 15
		iip.setCurNumberOfParameters(2);
		iip.run(stack);
		var ans2 = stack.pop();
		stack.push(data);
		stack.push(0.40); // should give 29
		// 4·0.40 + 1 = 2.6, so 20 + 0.6·(35 − 20) = 29.
		iip.setCurNumberOfParameters(2);
		iip.run(stack);
		var ans5 = stack.pop();
		stack.push(data);
		stack.push(1.00); // should give 50
		iip.setCurNumberOfParameters(2);
		iip.run(stack);
		var ans8 = stack.pop();
		assertEquals(Double.valueOf(15.0), ans2); 
		assertEquals(Double.valueOf(29.0), ans5);
		assertEquals(Double.valueOf(50.0), ans8);
	}

	
	@Test
	public void exclusive_interpolation_percentiles() throws EvaluationException {
		// The expected values match interpolation at position (n + 1)·p, so only p from 1/6 to 5/6
		// reaches the data ends when n = 5.
		var eip = new Percentile(field, Percentile.Type.EXCLUSIVE);
		eip.init(jep);
		Double[] data = {15.0, 20.0, 35.0, 40.0, 50.0};
		stack.push(data);
		// 6·(1/6) = 1, exactly the first position.
		stack.push(1.0/6.0); // should give 15
		eip.setCurNumberOfParameters(2);
		eip.run(stack);
		var ans2 = stack.pop();
		stack.push(data);
		// 6·0.40 = 2.4, so 20 + 0.4·15 = 26. The floating-point product is not exact, hence the
		// 1e-9 tolerance in the check.
		stack.push(0.40); // should give 26
		eip.setCurNumberOfParameters(2);
		eip.run(stack);
		var ans5 = stack.pop();
		stack.push(data);
		// 6·(5/6) = 5, the last position.
		stack.push(5.0/6.0); // should give 50
		eip.setCurNumberOfParameters(2);
		eip.run(stack);
		var ans8 = stack.pop();
		assertEquals(26.0,(Double) ans5, 1e-9); 
		assertEquals(Double.valueOf(50.0), ans8);
		assertEquals(Double.valueOf(15.0), ans2);
		
		// Twelve unsorted values; sorted, the eleventh is 95.1959 and the twelfth is 95.1990.
		var data2 =new Double[]{95.1772,95.1567,95.1937,95.1959,95.1442,95.0610,95.1591,95.1195,95.1065,95.0925,95.1990,95.1682}; // p9: 95.1981
		stack.push(data2);
		// 13·0.90 = 11.7, so 95.1959 + 0.7·0.0031 ≈ 95.19807, within 1e-4 of the expected value.
		stack.push(0.90); 
		eip.setCurNumberOfParameters(2);
		eip.run(stack);
		var ans3 = stack.pop();
		assertEquals(95.1981,(Double) ans3, 1e-4); 
	}

	@Test
	public void median_interpolation_percentiles() throws EvaluationException {
		// The expected value matches interpolation at position (n + 1/3)·p + 1/3.
		var mip = new Percentile(field, Percentile.Type.MEDIAN);
		mip.init(jep);
		Double[] data =  {95.1772,95.1567,95.1937,95.1959,95.1442,95.0610,95.1591,95.1195,95.1065,95.0925,95.1990,95.1682};
		stack.push(data);
		// For n = 12: 12.333…·0.9 + 0.333… ≈ 11.433, between the eleventh and twelfth sorted
		// values.
		stack.push(0.90); 
		mip.setCurNumberOfParameters(2);
		mip.run(stack);
		var ans3 = stack.pop();
		// 95.1959 + 0.433·0.0031 ≈ 95.19724, within 1e-4 of 95.1972.
		assertEquals(95.1972,(Double) ans3, 1e-4); 
	}


}
