/*
 * Tests an element-access command that lets assignment to an index past the end of a list grow
 * that list, filling skipped slots. setUp gives every test a fresh Jep whose element operator runs
 * ExpandingEle(0.0) in place of the usual command. setShiftZeroElePfmc swaps in the variant built
 * with true, under which the tests count indices from zero instead of one. The helpers build
 * Vectors to compare with results. valueTest parses and evaluates one expression on the shared
 * Jep, so a variable assigned in one call is visible to the next.
 */
package com.brarovel.jeptests.unit.misc.functions;

import static org.junit.jupiter.api.Assertions.*;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.misc.functions.ExpandingEle;
import com.brarovel.jep.parser.Node;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ExpandingEleTest {

	/**
	 * If true will print results as well as just checking on failure.
	 */
	public static final boolean PRINT_RESULTS = 
			System.getenv("DO_NOT_PRINT_TESTS")==null;
			
	/**
	 * Recreated before each test, so variables such as x and list never carry over between tests.
	 */
	Jep jep;
	
	@BeforeEach
	public void setUp() throws Exception {
		jep = new Jep();
		// test_extendableList expects a skipped slot to hold 0.0, which matches this argument.
		ExpandingEle eele = new ExpandingEle(0.0);
		jep.getOperatorTable().getEle().setPFMC(eele);
	}

	
	/**
	 * The expression text is the failure message, so a failing step in a long sequence names
	 * itself.
	 */
	public void valueTest(String st, Object expected) throws JepException {
		Node node1 = jep.parse(st);
		assertEquals(expected, jep.evaluate(node1), st);
	}

	/**
	 * Vector equality compares element by element, so this matches a list result holding equal
	 * Doubles in the same order.
	 */
	protected Object buildVector(Object... elements) throws Exception {
		return new Vector(Arrays.asList(elements));
	}

	/**
	 * Each argument array becomes one row, so the result is a Vector of row Vectors.
	 */
	protected Object buildMatrix(Object[]... v) throws Exception {
		Vector mat = new Vector();
		for (Object[] vec : v)
			mat.add(new Vector(Arrays.asList(vec)));
		return mat;
	}
	
	/**
	 * The result must be a Vector whose elements equal ders in order; a different list type fails
	 * the first assertion.
	 */
	public void checkVector(Object[] ders, Object res) throws EvaluationException {
		assertTrue(res instanceof Vector);
		Vector rv = (Vector) res;
		assertArrayEquals(ders, rv.toArray());
	}

	
	/**
	 * Must be called before parsing, because it replaces the command on the shared operator table.
	 */
	public void setShiftZeroElePfmc() {
		ExpandingEle pf = new ExpandingEle(0.0, true);
		jep.getOperatorTable().getEle().setPFMC(pf);
	}

	
	@Test
	public void testEleUnit() throws Exception {
		// The cast passing shows the installed ExpandingEle is an Ele; with one-based indices,
		// m[[1]] is the first row [1.0, 2.0].
		Ele pf = (Ele) jep.getOperatorTable().getEle().getPFMC();
		Object m = buildMatrix(new Object[] { 1.0, 2.0 }, new Object[] { 3.0, 4.0 });
		Object v = buildVector(1.0);
		Object r = pf.eval(new Object[] { m, v });
		assertEquals(buildVector(1.0, 2.0), r);

		Object v2 = buildVector(1.0, 2.0);
		// An index vector of two elements into this matrix is expected to throw rather than return
		// a value.
		try {
			r = pf.eval(new Object[] { m, v2 });
			fail("Ele[vec] error should have been thrown");
		} catch (EvaluationException e) {
			if (PRINT_RESULTS)
				System.out.println("Ele[vec] expected exception caught " + e);
		}
	}
	
	@Test
	public void test_extendableList() throws Exception {
		Node n = jep.parse("list = [1,2,3]");
		
		// The value of an assignment is the assigned Vector, kept here to compare identity later.
		Vector list0 = (Vector) jep.evaluate(n);
		
		n = jep.parse("list[2] = 5");
		jep.evaluate(n);

		Object res = jep.getVariableValue("list");
		assertEquals("[1.0, 5.0, 3.0]", res.toString());
		
		assertInstanceOf(Vector.class, res);
		// Same object, not just equal: the assignment changed the stored Vector instead of
		// replacing it.
		assertTrue(list0 == res, "list should have been modified in place");
		
		// The list has three elements, so index 4 is one past the end and is appended.
		n = jep.parse("list[4] = 6");
		jep.evaluate(n);

		res = jep.getVariableValue("list");
		assertEquals("[1.0, 5.0, 3.0, 6.0]", res.toString());
		
		assertInstanceOf(Vector.class, res);
		
		// From four elements, index 6 skips position 5, which is filled with 0.0 before 7.0 is
		// stored.
		n = jep.parse("list[6] = 7");
		jep.evaluate(n);

		res = jep.getVariableValue("list");
		assertEquals("[1.0, 5.0, 3.0, 6.0, 0.0, 7.0]", res.toString());
		
		assertInstanceOf(Vector.class, res);
	}
	
	@Test
	public void testListAccess() throws Exception {
		valueTest("x=[4,3,2,1]", buildVector(4.0, 3.0, 2.0, 1.0));
		valueTest("x[1]", 4.0);
		valueTest("x[2]", 3.0);
		valueTest("x[4]", 1.0);
		valueTest("x[4]=5", 5.0);
		valueTest("x", buildVector(4.0, 3.0, 2.0, 5.0));

	}
	
	@Test
	public void testListOperations() throws Exception {
		valueTest("x=[4,3,2,1]", buildVector(4.0, 3.0, 2.0, 1.0));

		valueTest("x[1]", 4.0);
		valueTest("x[2]", 3.0);
		valueTest("x[4]", 1.0);
		valueTest("x[4]=5", 5.0);
		valueTest("x", buildVector(4.0, 3.0, 2.0, 5.0));

		valueTest("x+x", buildVector(8.0, 6.0, 4.0, 10.0));
		valueTest("x-x", buildVector(0.0, 0.0, 0.0, 0.0));
		valueTest("x*2", buildVector(8.0, 6.0, 4.0, 10.0));
		valueTest("2*x", buildVector(8.0, 6.0, 4.0, 10.0));
		valueTest("x/2", buildVector(2.0, 1.5, 1.0, 2.5));

		jep.addVariable("y", buildVector(1.2, 3.4));
		Node n = jep.parse("y[2]");
		Object r = jep.evaluate(n);
		assertEquals(3.4, r);
		
		n = jep.parse("y*2");
		r = jep.evaluate(n);
		checkVector(new Object[] {2.4, 6.8}, r);



		// Reading past the end still throws; only assignment grows a list.
		String bad = "x[5]";
		try {
			n = jep.parse(bad);
			// With no argument, evaluate uses the node from the last parse.
			jep.evaluate();
			fail(bad + " should throw an EvaluationException");
		} catch (EvaluationException e) {
			if (PRINT_RESULTS)
				System.out.println(bad + " expected exception caught "
						+ e);
		}
		// Index 0 is out of range when counting from one.
		bad="x[0]";
		try {
			n = jep.parse(bad);
			jep.evaluate();
			fail(bad + " should throw an EvaluationException");
		} catch (EvaluationException e) {
			if (PRINT_RESULTS)
				System.out.println(bad + " expected exception caught "
						+ e);
		}
		
		
		valueTest("x[1]=7", 7.0);
		
		bad="x[0]=7";
		try {
			n = jep.parse(bad);
			jep.evaluate();
			fail(bad + " should throw an EvaluationException");
		} catch (EvaluationException e) {
			if (PRINT_RESULTS)
				System.out.println(bad + " expected exception caught "
						+ e);
		}

	}
	
	@Test
	public void testListAccessShiftZero() throws Exception {
		// Switch to zero-based indexing before anything is parsed.
		setShiftZeroElePfmc();
		
		valueTest("x=[4,3,2,1]", buildVector(4.0, 3.0, 2.0, 1.0));
		valueTest("x[0]", 4.0);
		valueTest("x[1]", 3.0);
		valueTest("x[3]", 1.0);
		valueTest("x[3]=5", 5.0);
		valueTest("x", buildVector(4.0, 3.0, 2.0, 5.0));

		valueTest("x+x", buildVector(8.0, 6.0, 4.0, 10.0));
		valueTest("x-x", buildVector(0.0, 0.0, 0.0, 0.0));
		valueTest("x*2", buildVector(8.0, 6.0, 4.0, 10.0));
		valueTest("2*x", buildVector(8.0, 6.0, 4.0, 10.0));
		valueTest("x/2", buildVector(2.0, 1.5, 1.0, 2.5));

		jep.addVariable("y", buildVector(1.2, 3.4));
		// Zero-based, so y[1] is the second element, 3.4.
		Node n = jep.parse("y[1]");
		Object r = jep.evaluate(n);
		assertEquals(3.4, r);
		
		n = jep.parse("y*2");
		r = jep.evaluate(n);
		checkVector(new Object[] {2.4, 6.8}, r);

		// Negative indices are rejected in zero-based mode, for reading and for assignment alike.
		String bad="x[-1]";
		try {
			n = jep.parse(bad);
			jep.evaluate();
			fail(bad + " should throw an EvaluationException");
		} catch (EvaluationException e) {
			if(PRINT_RESULTS)
				System.out.println(bad+" expected exception caught "+e);
		}
		
		valueTest("x[0]=5", 5.0);

		bad="x[-1]=7";
		try {
			n = jep.parse(bad);
			jep.evaluate();
			fail(bad + " should throw an EvaluationException");
		} catch (EvaluationException e) {
			if(PRINT_RESULTS)
				System.out.println(bad+" expected exception caught "+e);
		}
	}
	
	
	
}
