/*
 * Reruns the lex comparator tests under graded reverse lexicographic order: the overridden
 * builders install a GrevlexComparator, and setUp calls them, so every inherited test uses it.
 */
package com.brarovel.exttests.polynomial;

import com.brarovel.extensions.polynomials.comparators.GrevlexComparator;
import com.brarovel.jep.JepException;

import org.junit.jupiter.api.Test;

public class GrevlexComparatorTest extends LexComparatorTest {

	@Override
	public void buildComparator(){
		lex = new GrevlexComparator(pc);
		pc.setComparator(lex);
	}
	
	@Override
	public void buildComparator(String[] defined){
		lex = new GrevlexComparator(pc,defined);
		pc.setComparator(lex);
	}

	@Override
	@Test
	public void test_multiple_polynomials() throws JepException {
		// Within one degree, the term with the smaller power of z ranks higher, so x y^2 ranks
		// above x^2 z.
		checkOrderedTerms(new String[] { 
				"x^3",
				"x^2 y",
				"x y^2",
				"y^3",
				"x^2 z",
				"x y z",
				"y^2 z",
				"x z^2",
				"y z^2",
				"z^3",
				"x^2",
				"x y",
				"y^2",
				"x z",
				"y z",
				"z^2",
				"x",
				"y",
				"z",
				"2",
				"1",
				"0"
				});

	}
	
}
