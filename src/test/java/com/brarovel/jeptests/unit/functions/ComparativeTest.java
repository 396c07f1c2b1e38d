/*
 * Checks Comparative on String operands through three entry points. eval returns a Boolean as an
 * Object, compare returns a boolean, and lt, le, gt, ge, eq and ne are the named methods. Each
 * relation gets its own instance, built in setUp from an int code. All three tests use the same
 * pair, where "first" sorts before "second" because 'f' comes before 's'. They check all four
 * ordered pairs, so each relation is tried on equal, smaller-first and larger-first operands.
 */
package com.brarovel.jeptests.unit.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.Comparative;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ComparativeTest {
	
	Comparative lt;
	Comparative le;
	Comparative gt;
	Comparative ge;
	Comparative eq;
	Comparative ne;
	
	@BeforeEach
	public void setUp() throws Exception {
		// Codes are not in field order: gt takes 1 and le takes 2, ne takes 4 and eq takes 5.
		// Swapping any pair flips the expectations below.
		lt = new Comparative(0);
		le = new Comparative(2);
		gt = new Comparative(1);
		ge = new Comparative(3);
		eq = new Comparative(5);
		ne = new Comparative(4);
	}
	
	@Test
	public void test_comparision_with_strings_using_eval_method() throws EvaluationException{
		
		String s = "first";
		String s1 = "second";
		
		// eval returns Object, so the result is cast to Boolean before asserting; a non-Boolean
		// result would fail with ClassCastException.
		assertFalse((Boolean)lt.eval(s, s));
		assertTrue((Boolean)lt.eval(s, s1));
		assertFalse((Boolean)lt.eval(s1, s));
		assertFalse((Boolean)lt.eval(s1, s1));
		
		// le holds for equal strings as well as for the smaller-first pair, unlike lt above.
		assertTrue((Boolean)le.eval(s, s));
		assertTrue((Boolean)le.eval(s, s1));
		assertFalse((Boolean)le.eval(s1, s));
		assertTrue((Boolean)le.eval(s1, s1));
		
		assertFalse((Boolean)gt.eval(s, s));
		assertFalse((Boolean)gt.eval(s, s1));
		assertTrue((Boolean)gt.eval(s1, s));
		assertFalse((Boolean)gt.eval(s1, s1));
		
		// ge is false only for the pair ("first", "second").
		assertTrue((Boolean)ge.eval(s, s));
		assertFalse((Boolean)ge.eval(s, s1));
		assertTrue((Boolean)ge.eval(s1, s));
		assertTrue((Boolean)ge.eval(s1, s1));
		
		assertTrue((Boolean)eq.eval(s, s));
		assertFalse((Boolean)eq.eval(s, s1));
		assertFalse((Boolean)eq.eval(s1, s));
		assertTrue((Boolean)eq.eval(s1, s1));
		
		assertFalse((Boolean)ne.eval(s, s));
		assertTrue((Boolean)ne.eval(s, s1));
		assertTrue((Boolean)ne.eval(s1, s));
		assertFalse((Boolean)ne.eval(s1, s1));
		
	}
	
	@Test
	public void test_comparision_with_strings_using_compare_method() throws EvaluationException{
		
		String s = "first";
		String s1 = "second";
		
		// Instances given the same arguments return different answers, so compare follows the
		// relation chosen in the constructor; the expectations match the eval test.
		assertFalse(lt.compare(s, s));
		assertTrue(lt.compare(s, s1));
		assertFalse(lt.compare(s1, s));
		assertFalse(lt.compare(s1, s1));
		
		assertTrue(le.compare(s, s));
		assertTrue(le.compare(s, s1));
		assertFalse(le.compare(s1, s));
		assertTrue(le.compare(s1, s1));
		
		assertFalse(gt.compare(s, s));
		assertFalse(gt.compare(s, s1));
		assertTrue(gt.compare(s1, s));
		assertFalse(gt.compare(s1, s1));
		
		assertTrue(ge.compare(s, s));
		assertFalse(ge.compare(s, s1));
		assertTrue(ge.compare(s1, s));
		assertTrue(ge.compare(s1, s1));
		
		assertTrue(eq.compare(s, s));
		assertFalse(eq.compare(s, s1));
		assertFalse(eq.compare(s1, s));
		assertTrue(eq.compare(s1, s1));
		
		assertFalse(ne.compare(s, s));
		assertTrue(ne.compare(s, s1));
		assertTrue(ne.compare(s1, s));
		assertFalse(ne.compare(s1, s1));
				
	}

	@Test
	public void test_comparision_with_strings_using_lt_le_gt_ge_eq_ne_method() throws EvaluationException{
		
		String s = "first";
		String s1 = "second";
		
		// Each named method is called on the instance built for the relation of the same name,
		// with the same expected truth table.
		assertFalse(lt.lt(s, s));
		assertTrue(lt.lt(s, s1));
		assertFalse(lt.lt(s1, s));
		assertFalse(lt.lt(s1, s1));
		
		assertTrue(le.le(s, s));
		assertTrue(le.le(s, s1));
		assertFalse(le.le(s1, s));
		assertTrue(le.le(s1, s1));
		
		assertFalse(gt.gt(s, s));
		assertFalse(gt.gt(s, s1));
		assertTrue(gt.gt(s1, s));
		assertFalse(gt.gt(s1, s1));
		
		assertTrue(ge.ge(s, s));
		assertFalse(ge.ge(s, s1));
		assertTrue(ge.ge(s1, s));
		assertTrue(ge.ge(s1, s1));
		
		assertTrue(eq.eq(s, s));
		assertFalse(eq.eq(s, s1));
		assertFalse(eq.eq(s1, s));
		assertTrue(eq.eq(s1, s1));
		
		assertFalse(ne.ne(s, s));
		assertTrue(ne.ne(s, s1));
		assertTrue(ne.ne(s1, s));
		assertFalse(ne.ne(s1, s1));
				
	}
	
}
