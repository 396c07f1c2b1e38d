/*
 * Verifies polynomial orderings by parsing expressions, turning them into polynomial nodes with a
 * PolynomialCreator, and comparing them with the comparator that buildComparator installs on that
 * creator. setUp builds the parser and creator and calls buildComparator last, so subclasses
 * change the order under test by overriding only the two builders. checkOrderedTerms takes a list
 * sorted from greatest to least and runs CompareTest on every pair, which checks the sign,
 * antisymmetry, and agreement with equals and hashCode. Other tests check term order inside one
 * polynomial, expansion with cancellation, and explicit variable orders.
 */
package com.brarovel.exttests.polynomial;

import com.brarovel.extensions.field.implementations.DoubleField;
import com.brarovel.extensions.polynomials.MutablePolynomial;
import com.brarovel.extensions.polynomials.PNodeI;
import com.brarovel.extensions.polynomials.PVariable;
import com.brarovel.extensions.polynomials.Polynomial;
import com.brarovel.extensions.polynomials.PolynomialCreator;
import com.brarovel.extensions.polynomials.comparators.LexComparator;
import com.brarovel.extensions.xjep.XJep;
import com.brarovel.jep.JepException;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;
import com.brarovel.jep.walkers.SubstitutionVisitor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Comparator;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tests the implementation of polynomial comparators, principally LexComparator.
 */
public class LexComparatorTest {
	/**
	 * Printing stays on unless the DO_NOT_PRINT_TESTS environment variable is set, to any value.
	 */
	public final static boolean PRINT_RESULTS = System.getenv("DO_NOT_PRINT_TESTS") == null;

	protected XJep jep;
	protected PolynomialCreator pc;
	protected SubstitutionVisitor sv;
	protected Comparator<PNodeI> lex;
	
	@BeforeEach
	public void setUp() throws Exception {
		jep = new XJep();
		// Binds i to the complex unit before the creator is built from this parser.
		jep.addVariable("i", Complex.I);
		pc = new PolynomialCreator(jep, new DoubleField());
		sv = new SubstitutionVisitor(jep);
		jep.setComponent(sv);
		// Numbers printed through the parser's print visitor use this format, with infinity and
		// NaN written as those words.
		DecimalFormat modified = new DecimalFormat();
		modified.setMinimumFractionDigits(0);
		DecimalFormatSymbols dfs = modified.getDecimalFormatSymbols();
		dfs.setInfinity("Infinity");
		dfs.setNaN("NaN");
		modified.setDecimalFormatSymbols(dfs);
		jep.getPrintVisitor().setNumberFormat(modified);
		// Runs last because the comparator needs pc; a subclass override is picked up here.
		buildComparator();
	}

	/**
	 * Creates and sets the comparator.
	 * Override to use different comparators.
	 */
	public void buildComparator(){
		lex = new LexComparator(pc);
		pc.setComparator(lex);
	}
	
	
	/**
	 * Creates and sets the comparator.
	 * Override to use different constructors for comparator
	 */
	public void buildComparator(String[] defined){
		lex = new LexComparator(pc,defined);
		pc.setComparator(lex);
	}

	/**
	 * Converts both strings to polynomials and compares them, expecting -1, 0 or +1.
	 * Also checks equals and compares hashcodes.
	 * @param s1 first expression
	 * @param s2 second expression
	 * @param exp expected sign of comparing s1 with s2
	 * @throws JepException
	 */
	public void CompareTest(String s1, String s2, int exp) throws JepException {
		Node node1 = jep.parse(s1);
		Node node2 = jep.parse(s2);
		PNodeI p1 = pc.createPoly(node1);
		PNodeI p2 = pc.createPoly(node2);
		// signum reduces any comparator magnitude to -1, 0 or 1 before matching exp.
		int i1 = Integer.signum(lex.compare(p1, p2));
		Assertions.assertEquals( exp, i1, s1+ " <> " +s2);
		// Swapping the arguments must flip the sign, which checks that the comparator is
		// antisymmetric.
		int i2 = Integer.signum(lex.compare(p2, p1));
		Assertions.assertEquals(-exp, i2, s2+" <> "+s1);
		if(PRINT_RESULTS) System.out.println("Success ["+s1+"] "+(exp<0?"<":exp==0?"==":">")+" ["+s2+"]");

		// equals and hashcodes
		boolean eq1 = p1.equals(p2);
		// equals must agree with a zero comparison, checked in both directions.
		Assertions.assertEquals(i1 == 0, eq1, s1+ " == " +s2);
		boolean eq2 = p2.equals(p1);
		Assertions.assertEquals(i2 == 0, eq2, s2+ " == " +s1);
		int hc = p1.hashCode();
		int hc2 = p2.hashCode();
		if(eq1) {
			// they should have the same hashcode
			Assertions.assertEquals(eq1, hc == hc2, "HashCodes "+hc+" "+hc2);
		} else {
			// Unequal polynomials may share a hash code, so a collision only prints a warning.
			if(hc == hc2 && PRINT_RESULTS) 
				System.out.println("Warning hashcodes equals "+hc+" "+hc2);
		}
		
	}
	
	@Test
	public void test_multiple_polynomials() throws JepException {
		// Lex order compares powers of x first, so x^3 outranks y^5 as a second term, and
		// fractional and negative powers of x still rank above y+z, y^-3 and the constants.
		checkOrderedTerms(new String[] { 
				"x^5+x^4" ,
				"x^5+x^3" ,
				"x^5" ,
				"x^4 + x^3" , 
				"x^4 + y^5" ,
				"x^4" ,
				"x^3 y^2" ,
				"x^3 y" ,
				"x^2" ,
				"3 x" ,
				"2 x" ,
				"x" ,
				"-1 x" ,
				"-2 x" ,
				"x^0.5",
				"x^(-0.5)",
				"x^-1",
				"x^-2",
				"y+z" ,
				"y^-3",
				"3" ,
				"2" ,
				"1" ,
				"0" ,
				"-1" ,
				"-2" ,
			});
	}

	/**
	 * Tests whether the elements are ordered according to defined_names followed by non-defined_names
	 * @throws JepException
	 */
	@Test
	public void variables_not_specified_in_defined_names_come_after_names_in_alphabetical_order() throws JepException {
		// Replaces the comparator set in setUp with one built from an explicit variable order.
		buildComparator(new String[]{"y","z","x"});
		// a, b and c are not defined so they come
		// after the defined names
		checkOrderedTerms(new String[] {"y","z","x","a","b","c","1"});
	}
	
	@Test
	public void non_polynomal_expressions_come_after_polynomials() throws JepException {
		// Comparisons and function calls rank below each polynomial that has a variable, but above
		// the constants 1 and 0.
		checkOrderedTerms(new String[] {
				"x^4",
				"x^3",
				"x^2 y",
				"x^2+x+2",
				"y",
				"x==1",
				"x>y",
				"x>1",
				"y>x",
				"1>x",
				"cos(a)",
				"sin(a)",
				"sin(b)",
				"1",
				"0",
		});
	}
	
	public void checkOrderedTerms(String[] x) throws JepException {
		int count = 0;
		int len = x.length;
		// Every ordered pair is compared, including each entry with itself, which must compare 0
		// and be equal; n entries give n*n calls.
		for(int i1=0; i1<len; ++i1) {
			for(int i2=0; i2<len; ++i2) {
				++count;
				if(PRINT_RESULTS) System.out.print("#"+count+" ");
				// Earlier entries rank higher: for x[0] and x[2], compare(2,0) gives 1, so x[0]
				// must be greater than x[2].
				int sigI2I1 = Integer.compare(i2,i1);
				CompareTest(x[i1], x[i2], sigI2I1);
			}
		}

	}
	
	@Test
	public void test_order_of_terms_and_constant() throws ParseException {
		Node pt = jep.parse("2 x+1");
		PNodeI tmp =pc.createPoly(pt);
		// The two-term sum must come back as a Polynomial so its terms can be indexed.
		Assertions.assertTrue(tmp instanceof Polynomial);
		Polynomial p = (Polynomial) tmp;
		PNodeI firstTerm = p.getTerm(0);
		PNodeI secondTerm = p.getTerm(1);
		// x should come before the constant
		Assertions.assertEquals("2*x",firstTerm.toString());
		Assertions.assertEquals("1",secondTerm.toString());
	}
	
	@Test
	public void test_expand() throws ParseException {
		PNodeI tmp1 = pc.createPoly(jep.parse("0.5 x^2"));
		PNodeI tmp2 = pc.createPoly(jep.parse("2 x+1"));
		PNodeI tmp3 = pc.createPoly(jep.parse("x^3+x^2+x"));
		// 0.5 x^2 (2 x + 1) is x^3 + 0.5 x^2; subtracting it from x^3 + x^2 + x cancels x^3 and
		// leaves 0.5 x^2 + x after expansion.
		PNodeI product = tmp1.mul(tmp2);
		PNodeI difference = tmp3.sub(product);
		PNodeI expanded =difference.expand();
		Assertions.assertEquals("0.5*x^2+x", expanded.toString());
	}
	
	@Test
	public void test_expand2() throws ParseException {
		PNodeI tmp1 = pc.createPoly(jep.parse("x+y"));
		// Starts with no terms and accumulates sums; the x from x+y cancels against -x, leaving
		// y+z.
		MutablePolynomial mp2 = new MutablePolynomial(pc, new PNodeI[0]);
		mp2.add(tmp1);
		mp2.add(pc.createPoly(jep.parse("-x")));
		mp2.add(pc.createPoly(jep.parse("z")));
		Assertions.assertEquals("y+z", mp2.toPNode().toString());
	}
	
	
	@Test
	public void test_givenOrderYZX() throws ParseException {
		buildComparator(new String[]{"y","z","x"});
		
		// Reads the comparator back from the creator to confirm that buildComparator installed it
		// there.
		Comparator<PNodeI> c = pc.getComparator();
		PVariable vX = pc.getPVariable("x");
		PVariable vY = pc.getPVariable("y");
		PVariable vZ = pc.getPVariable("z");
		
		// With the order y, z, x, earlier names rank higher, and these comparisons must return
		// exactly 1 or -1, not just a sign.
		Assertions.assertEquals(1, c.compare(vY, vX));
		Assertions.assertEquals(1, c.compare(vY, vZ));
		Assertions.assertEquals(1, c.compare(vZ, vX));
		
		Assertions.assertEquals(-1, c.compare(vX, vY));
		Assertions.assertEquals(-1, c.compare(vX, vZ));
		Assertions.assertEquals(-1, c.compare(vZ, vY));
	}
	
	@Test
	public void test_givenOrderXYZ() throws ParseException {
		buildComparator(new String[]{"x","y","z"});
		Comparator<PNodeI> c = pc.getComparator();

		// make sure the variable has not been simplified to zero
		Assertions.assertTrue( ((Polynomial)pc.createPoly(jep.parse("x^3-x y"))
			.sub(pc.createPoly(jep.parse("x^3-z"))))
			.getTerm(1) instanceof PVariable
			);
		
		// test passing PVariables

		PVariable vX = pc.getPVariable("x");
		PVariable vY = pc.getPVariable("y");
		PVariable vZ = pc.getPVariable("z");
		
		// The order x, y, z puts x highest and z lowest, so y is below x but above z.
		Assertions.assertEquals(-1,c.compare(vY, vX));
		Assertions.assertEquals( 1,c.compare(vY, vZ));
		Assertions.assertEquals(-1,c.compare(vZ, vX));
		
		Assertions.assertEquals( 1,c.compare(vX, vY));
		Assertions.assertEquals( 1,c.compare(vX, vZ));
		Assertions.assertEquals(-1,c.compare(vZ, vY));

	}
    
}
