/*
 * Reruns the lex comparator tests under graded lexicographic order, where total degree is compared
 * first and lex order on x, y, z breaks ties; the overridden builders install a GrlexComparator
 * used by setUp and by every inherited test.
 */
package com.brarovel.exttests.polynomial;

import com.brarovel.extensions.polynomials.comparators.GrlexComparator;
import com.brarovel.jep.JepException;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

public class GrlexComparatorTest extends LexComparatorTest {
	

	@Override
	public void buildComparator(){
		lex = new GrlexComparator(pc);
		pc.setComparator(lex);
	}
	
	@Override
	public void buildComparator(String[] defined){
		lex = new GrlexComparator(pc,defined);
		pc.setComparator(lex);
	}
	
	@Override
	@Test
	public void test_multiple_polynomials() throws JepException {
		// Polynomials rank by their leading terms: x^3 y^2 and y^5 both have degree 5 and x^3 y^2
		// wins on x, so x^3 y^2 ranks above x^4 + y^5, unlike in pure lex order.
		checkOrderedTerms(new String[] {
            "x^5+x^4",
            "x^5+x^3",
            "x^5",
            "x^3 y^2",
            "x^4 + y^5",
            "x^4 + x^3",
            "x^4",
            "x^3 y",
            "x^2",
            "3 x",
            "2 x",
            "x",
            "-1 x",
            "-2 x",
            "y+z",
            "3",
            "2",
            "1",
            "0",
            "-1",
            "-2",
        	});
		
		// x y^2 z^4 and x y z^5 both have degree 7 and tie on x, so the higher y power wins; x^3
		// y^2, of degree 5, falls below x y^2 z^3, of degree 6.
		checkOrderedTerms(new String[] {
            "x y^2 z^4",
            "x y z^5",
            "x y^2 z^3",
            "x^3 y^2",
            "x",
            "y",
            "z",
            });
		
		checkOrderedTerms(new String[] { 
				"x^3",
				"x^2 y",
				"x^2 z",
				"x y^2",
				"x y z",
				"x z^2",
				"y^3",
				"y^2 z",
				"y z^2",
				"z^3",
				"x^2",
				"x y",
				"x z",
				"y^2",
				"y z",
				"z^2",
				"x",
				"y",
				"z"
				});
		
	}
	
	@Tag("known-failure")
	@Test
	public void degree_zero_constansts_before_terms_with_negative_powers() throws JepException {
		// Expects every constant, of degree zero, to rank above the terms with negative exponents.
		checkOrderedTerms(new String[]{
				"x^4",
				"x^3 y",
				"x^2",
				"x",
				"-2 x",
				"3",
				"2",
				"1",
				"0",
				"-1",
				"-2",
				"x^-1",
				"x^-2",
				"y^-3"
		});
	}
	
}
