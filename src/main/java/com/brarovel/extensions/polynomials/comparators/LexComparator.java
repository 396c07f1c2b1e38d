package com.brarovel.extensions.polynomials.comparators;

import com.brarovel.extensions.polynomials.Monomial;
import com.brarovel.extensions.polynomials.PConstant;
import com.brarovel.extensions.polynomials.PFunction;
import com.brarovel.extensions.polynomials.PNodeI;
import com.brarovel.extensions.polynomials.POperator;
import com.brarovel.extensions.polynomials.PVariable;
import com.brarovel.extensions.polynomials.Polynomial;
import com.brarovel.extensions.polynomials.PolynomialCreator;

import java.util.Comparator;

/** 
 * Lexiographic ordering
 */
public class LexComparator implements Comparator<PNodeI> {

	/**
	 * Supplies oneConstant, which lets a lone variable be compared as power one and coefficient
	 * one; subclasses also use its field for degree tests.
	 */
	PolynomialCreator pc;
	
	/**
	 * When null, variables are ordered by name alone.
	 */
	final String[] orderedNames;
	
	/**
	 * Construct lex comparator ordering variables by name
	 * @param pc the polynomial creator to use
	 */
	public LexComparator(PolynomialCreator pc) {
		this.pc = pc;
		orderedNames = null;
	}
	
	/**
	 * Construct lex comparator ordering variables by the given ordered names
	 * @param pc the polynomial creator to use
	 * @param ordernames the variable names in order
	 */
	public LexComparator(PolynomialCreator pc, String[] ordernames) {
		this.pc = pc;
		orderedNames = ordernames;
	}
	
	/**
	 * Returns the position of named variable in the ordering or -1 if not found.
	 * @param pvr the variable
	 * @return int position or -1
	 */
	protected int getPosition(PVariable pvr) {
		String varname = pvr.getName();
		// Requires orderedNames to be non-null. A name listed twice takes its first position.
		for(int i=0; i<orderedNames.length; i++) {
			if(varname.equals(orderedNames[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Perform a comparison between two nodes in accordance with Comparator.compare()
	 * 
	 * @param p1 the first node
	 * @param p2 the second node
	 * 
	 */
	@Override
	public int compare(PNodeI p1, PNodeI p2) {
		// The casts choose the specific overload at compile time; without them the call would
		// resolve back to this method and recurse. Subclass overrides of those overloads are still
		// reached through virtual dispatch.
		if(p1 instanceof Monomial && p2 instanceof Monomial)
			return compare((Monomial)p1, (Monomial)p2);
		if(p1 instanceof PVariable && p2 instanceof PVariable)
			return compare((PVariable)p1, (PVariable)p2);
		if(p1 instanceof Monomial && p2 instanceof PVariable)
			return compare((Monomial)p1, (PVariable)p2);
		if(p1 instanceof PVariable && p2 instanceof Monomial)
			return compare((PVariable)p1, (Monomial)p2);
		
		if(p1 instanceof PConstant && p2 instanceof PConstant)
			return compare((PConstant)p1, (PConstant)p2);
		
		// Constants will be lower than variables or monomials
		if(p1 instanceof Monomial && p2 instanceof PConstant)
			return 1;
		if(p1 instanceof PConstant && p2 instanceof Monomial)
			return -1;
		if(p1 instanceof PVariable && p2 instanceof PConstant)
			return 1;
		if(p1 instanceof PConstant && p2 instanceof PVariable)
			return -1;
		
		if(p1 instanceof Polynomial && p2 instanceof Polynomial)
			return compare((Polynomial)p1, (Polynomial)p2);
		if(p1 instanceof Polynomial && p2 instanceof Monomial)
			return compare((Polynomial)p1, (Monomial)p2);
		if(p1 instanceof Monomial && p2 instanceof Polynomial)
			return compare((Monomial) p1, (Polynomial)p2);
		if(p1 instanceof Polynomial && p2 instanceof PVariable)
			return compare((Polynomial)p1, (PVariable) p2);
		if(p1 instanceof PVariable && p2 instanceof Polynomial)
			return compare((PVariable) p1, (Polynomial) p2);
		
		//  Polynomials will be higher than constants
		if(p1 instanceof Polynomial && p2 instanceof PConstant)
			return 1;
		if(p1 instanceof PConstant && p2 instanceof Polynomial)
			return -1;
		
		// POperators will be lower than polynomials, monomials and variables
		// but higher than constants
		if(p1 instanceof Polynomial && p2 instanceof POperator)
			return 1;
		if(p1 instanceof Monomial && p2 instanceof POperator)
			return 1;
		if(p1 instanceof PVariable && p2 instanceof POperator)
			return 1;
		if(p1 instanceof PConstant && p2 instanceof POperator)
			return -1;
	
		if(p1 instanceof POperator && p2 instanceof Polynomial)
			return -1;
		if(p1 instanceof POperator && p2 instanceof Monomial)
			return -1;
		if(p1 instanceof POperator && p2 instanceof PVariable)
			return -1;
		if(p1 instanceof POperator && p2 instanceof PConstant)
			return 1;
		// The node's own compareTo is negated, so its ordering is reversed here.
		if(p1 instanceof POperator && p2 instanceof POperator)
			return -((POperator)p1).compareTo((POperator)p2);
		
		// PFunctions will be lower than POperators but higher than constants
		if(p1 instanceof Polynomial && p2 instanceof PFunction)
			return 1;
		if(p1 instanceof Monomial && p2 instanceof PFunction)
			return 1;
		if(p1 instanceof PVariable && p2 instanceof PFunction)
			return 1;
		if(p1 instanceof POperator && p2 instanceof PFunction)
			return 1;
	
		if(p1 instanceof PFunction && p2 instanceof Polynomial)
			return -1;
		if(p1 instanceof PFunction && p2 instanceof Monomial)
			return -1;
		if(p1 instanceof PFunction && p2 instanceof PVariable)
			return -1;
		if(p1 instanceof PFunction && p2 instanceof POperator)
			return -1;
		if(p1 instanceof PFunction && p2 instanceof PFunction)
			return -((PFunction)p1).compareTo((PFunction)p2);
		
		if(p1 instanceof PFunction && p2 instanceof PConstant)
			return 1;
		if(p1 instanceof PConstant && p2 instanceof PFunction)
			return -1;
		
		// Give errors for other nodes
		throw new IllegalArgumentException("Could not compare "+p1+" ("+p1.getClass().getSimpleName()+") "+
				p2+" ("+p2.getClass().getSimpleName()+")");

	}
	
	/**
	 * Compare two monomials 
	 * @param pm1 the first monomial
	 * @param pm2 the second monomial
	 */
	public int compare(Monomial pm1, Monomial pm2) {
		// Variables and powers are compared pairwise by index, and the first difference decides.
		// If one monomial's variables match the other's as a prefix, the one with more variables
		// ranks higher. Only identical structure falls through to the coefficients.
		for(int i=0; i < pm1.getNVars(); i++) {
			if(i>=pm2.getNVars())
				return 1;
			
			int cres = compare(pm1.getVar(i), pm2.getVar(i));
			if(cres!=0)
				return cres;
			int eres = compare(pm1.getPower(i), pm2.getPower(i));
			if(eres!=0)
				return eres;
		}
		if(pm2.getNVars()>pm1.getNVars())
			return -1;
		return compare(pm1.getCoeff(), pm2.getCoeff());
	}

	/**
	 * Compare two constants - just the result of the 
	 * comparison between their values.
	 * 
	 * @param pm1 the first constant
	 * @param pm2 the second constant
	 * @return the result of comparing the values
	 */
	public int compare(PConstant pm1, PConstant pm2) {
		// The values must be mutually Comparable, otherwise a ClassCastException is thrown.
		return ((Comparable)pm1.getValue()).compareTo(pm2.getValue());
	}
	
	/**
	 * Compare a monomial and a variable
	 * @param pm the first monomial
	 * @param pvr the second variable
	 */
	public int compare(Monomial pm, PVariable pvr) {
		// Only the first variable is compared, and any second variable makes the monomial rank
		// higher. The variable is treated as having power one and coefficient one.
		for(int i=0; i < pm.getNVars(); i++) {
			if(i>=1)
				return 1;
			
			int cres = compare(pm.getVar(i), pvr);
			if(cres!=0)
				return cres;
			int eres = compare(pm.getPower(i), pc.oneConstant);
			if(eres!=0)
				return eres;
		}
		return compare(pm.getCoeff(), pc.oneConstant);
	}

	/**
	 * Compare a variable and a monomial
	 * @param pvr the first variable
	 * @param pm the second monomial
	 */
	public int compare(PVariable pvr, Monomial pm) {
		for(int i=0; i < 1; i++) {
			// A monomial with no variables ranks below the variable.
			if(i>=pm.getNVars())
				return 1;
			
			int cres = compare(pvr, pm.getVar(i));
			if(cres!=0)
				return cres;
			int eres = compare(pc.oneConstant, pm.getPower(i));
			if(eres!=0)
				return eres;
		}
		if(pm.getNVars()>1)
			return -1;
		return compare(pc.oneConstant, pm.getCoeff());
	}

	/**
	 * Compare two variables.
	 * If {@link #orderedNames} is not null, variables in the list are compared
	 * by reverse position and are higher than variables not in the list.
	 * Otherwise the names are compared in reverse order.
	 * @param var1 the first variable
	 * @param var2 the second variable
	 */
	public int compare(PVariable var1, PVariable var2) {
		if(orderedNames!=null) {
			// Compare according to position
			int p1 = getPosition(var1);
			int p2 = getPosition(var2);
			if(p1>=0 && p2>=0) {
				// Earlier list positions rank higher. With orderedNames {"x","y"}, x has position
				// 0 and y position 1, so compare(x, y) returns 1.
				return Integer.compare(p2, p1);
			}
			// Listed variables rank above unlisted ones. Two unlisted variables fall through to
			// the name comparison.
			if(p1>=0 && p2==-1) {
				return 1;
			}
			if(p1==-1 && p2>=0) { 
				return -1;
			}
		}
		// The result is negated, so "a" ranks above "b".
		return -var1.getName().compareTo(var2.getName());
	}
	
	/**
	 * Compare two polynomials assuming they are sorted
	 * Returns 1 if p1&gt;p2, -1 if p1&lt;p2, 0 if p1=p2
	 * @param pm1 the first polynomial 
	 * @param pm2 the second polynomial
	 */	
	public int compare(Polynomial pm1, Polynomial pm2) {
		// Terms are compared pairwise in stored order, so both polynomials must already be sorted
		// by this comparator. When one is a prefix of the other, the one with more terms ranks
		// higher.
		for(int i=0; i< pm1.getNTerms(); i++) {
			if(i>=pm2.getNTerms())
				return 1;
			
			int cres = compare(pm1.getTerm(i), pm2.getTerm(i));
			if(cres!=0)
				return cres;
		}
		if(pm2.getNTerms()>pm1.getNTerms())
			return -1;
		return 0;
	}

	public int compare(Polynomial pm2, Monomial pm1) {
		// Only the first term is compared with the monomial. A polynomial whose first term matches
		// ranks higher if it has further terms, and one with no terms compares equal.
		for(int i=0; i< pm2.getNTerms(); i++) {
			if(i>=1)
				return 1;
			
			int cres = compare(pm2.getTerm(i), pm1);
			if(cres!=0)
				return cres;
		}
		return 0;
	}
	
	public int compare(Monomial pm1, Polynomial pm2) {
		// The monomial ranks above a polynomial with no terms, and below one whose first term
		// matches and that has more terms.
		for(int i=0; i< 1; i++) {
			if(i>=pm2.getNTerms())
				return 1;
			
			int cres = compare(pm1, pm2.getTerm(i));
			if(cres!=0)
				return cres;
		}
		if(pm2.getNTerms()>1)
			return -1;
		return 0;
	}
	
	public int compare(Polynomial pm1, PVariable pvr) {
		for(int i=0; i< pm1.getNTerms(); i++) {
			if(i>=1)
				return 1;
			
			int cres = compare(pm1.getTerm(i), pvr);
			if(cres!=0)
				return cres;
		}
		return 0;
	}
	
	public int compare(PVariable pvr, Polynomial pm2) {
		// This mirrors the monomial case, with the variable standing in for the monomial.
		for(int i=0; i< 1; i++) {
			if(i>=pm2.getNTerms())
				return 1;
			
			int cres = compare(pvr, pm2.getTerm(i));
			if(cres!=0)
				return cres;
		}
		if(pm2.getNTerms()>1)
			return -1;
		return 0;
	}

}
