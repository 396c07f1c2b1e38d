package com.brarovel.extensions.polynomials;

import com.brarovel.jep.ParseException;

/**
 * Stores a monomial like structure with a series of terms and powers.
 * These can be varibles, polynomials or functions.
 * The terms must be individually immutable.
 * <P>
 * Expect a monomial with terms t and powers q to be of the form
 * <pre>
 * coeff * product_i(terms[i]^powers[i])
 * </pre>
 */
public class MutableMonomial {
	
	/** polynomial creator object. */
	final PolynomialCreator pc;
	
	/** coefficient. */
	private PConstant coeff;
	
	/**
	 * Length of terms[] and powers[].
	 */
	int length;
	
	/**
	 * array of term subnodes.
	 */
	PNodeI[] terms;
	
	/**
	 * Array of subnode powers.
	 */
	PNodeI[] powers;


	/**
	 * Constructor with terms and powers arrays.
	 * 
	 * @param pc polynomial creator
	 * @param coeff coefficient
	 * @param terms term subnodes
	 * @param powers power subnodes
	 */
	public MutableMonomial(PolynomialCreator pc, PConstant coeff, PNodeI[] terms,
			PNodeI[] powers) {
		super();
		this.pc = pc;
		this.coeff = coeff;
		// length follows terms, so powers must hold at least as many entries. An empty terms array
		// gives a bare coefficient.
		this.length = terms.length;
		// The arrays are stored, not copied. mul, power and the setters write into them, so a
		// caller that shares them sees those writes until mul swaps in new arrays.
		this.terms = terms;
		this.powers = powers;
	}
	
	
	/**
	 * Multiply by supplied constant.
	 * 
	 * @param pconstant constant
	 * @throws ParseException on parse error
	 */
	public void mul(PConstant pconstant) throws ParseException {
		coeff = (PConstant) coeff.mul(pconstant);
	}


	/**
	 * Divide by supplied constant.
	 * 
	 * @param pconstant constant
	 * @throws ParseException on parse error
	 */
	public void div(PConstant pconstant) throws ParseException {
		coeff = (PConstant) coeff.div(pconstant);
	}


	/**
	 * Multiply by a term with a supplied power.
	 * 
	 * @param term term
	 * @param power power
	 * @throws ParseException on parse error
	 */
	public void mul(PNodeI term, PNodeI power) throws ParseException {
		// first see if a term equals term already exists
		for (int i=0; i<length; ++i) {
			// A matching term only has its power raised, so x^2 times x^3 gives x^5 with no new
			// slot. This writes into the existing powers array.
			if (terms[i].equalsPNode(term)) {
				powers[i] = powers[i].add(power);
				return;
			}
		}
		// no term matches, need to create new term in the correct position
		PNodeI[] newTerms = new PNodeI[length+1];
		PNodeI[] newPowers = new PNodeI[length+1];
		int j = 0;
		boolean added = false;
		for (int i=0; i<length; ++i) {
			// This assumes terms is already sorted the same way. With a comparator, the new term
			// goes before the first term it compares greater than. Without one, it goes before the
			// first term it compares less than.
			if (pc.comparator!=null) {
				// ordered highest order first
				if (!added && term.compareTo(terms[i])>0) {
					newTerms[j] = term;
					newPowers[j] = power;
					++j;
					added = true;
				}
			} else {
				// lowest orders first
				if (!added && term.compareTo(terms[i])<0) {
					newTerms[j] = term;
					newPowers[j] = power;
					++j;
					added = true;
				}
			}
			newTerms[j] = terms[i];
			newPowers[j] = powers[i];
			++j;
		}
		// The term did not go in front of any existing term, so it belongs at the end. This also
		// covers an empty monomial.
		if (!added) {
			newTerms[j] = term;
			newPowers[j] = power;
			++j;
		}
		// j is always length+1 here.
		length = j;
		terms = newTerms;
		powers = newPowers;
	}

	/**
	 * Raises to the given power. pconstant must be a number.
	 * 
	 * @param pconstant power
	 */
	void power(PConstant pconstant) throws ParseException {
		// The coefficient is raised and each power is multiplied, not added, so (2*x^3)^2 becomes
		// 4*x^6.
		coeff = (PConstant) coeff.pow(pconstant);
		for (int i=0; i<length; ++i) {
			powers[i] = powers[i].mul(pconstant);
		}
	}
	

	
	/**
	 * Removes term/power pairs with zero or one components.
	 * @throws ParseException on error
	 */
	private void reduce() throws ParseException {
		// z counts zero powers, o counts terms equal to one, and c counts constant^constant pairs.
		// Both loops test in the same order, so each pair is counted once and newSize matches the
		// pairs kept.
		int z = 0;
		int o = 0;
		int c = 0;
		for (int i=0; i<length; ++i) {
			if (powers[i].isZero()) 
				++z;
			else if (terms[i].isOne())
				++o;
			else if (terms[i] instanceof PConstant && powers[i] instanceof PConstant)
				++c;
		}
		
		if (z>0||o>0||c>0) {
			// need to clean up
			int newSize = length-z-o-c;
			PNodeI[] newTerms = new PNodeI[newSize];
			PNodeI[] newPowers = new PNodeI[newSize];
			int j=0;
			for (int i=0; i<length; ++i) {
				// A zero power drops the pair whatever the term is, so t^0 counts as one.
				if (powers[i].isZero()) 
					continue;
				if (terms[i].isOne())
					continue;
				if (terms[i] instanceof PConstant && powers[i] instanceof PConstant) {
					// A constant raised to a constant is folded into the coefficient: 3 * 2^3
					// becomes 24 with no term left.
					coeff = (PConstant) coeff.mul(terms[i].pow(powers[i]));
				} else {
					newTerms[j] = terms[i];
					newPowers[j] = powers[i];
					++j;
				}
			}
		
			length = newSize;
			terms = newTerms;
			powers = newPowers;
		}
	}
	

	/**
	 * Returns a polynomial object representing the polynomial
	 * @return representing polynomial as a polynomial node
	 * @throws ParseException on error
	 */
	public PNodeI toPNode() throws ParseException {
		// Reduce first so that pairs folded into coeff are gone before length is tested.
		reduce();
		if (length==0) {
			return coeff;
		}
		// A zero coefficient wins over any remaining terms.
		if (coeff.isZero()) {
			return pc.zeroConstant;
		}
		// 1*x^1 comes back as x itself, not wrapped in a monomial.
		if (coeff.isOne() && length==1 && powers[0].isOne()) {
			return terms[0];
		}
		return Monomial.valueOf(pc, coeff, terms, powers );
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		// No separators are written, so coefficient 2 with x^3 prints as 2x^3.
		buf.append(coeff.toString());
		for (int i=0; i<length; ++i) {
			buf.append(terms[i]);
			buf.append('^');
			buf.append(powers[i]);
		}
		return buf.toString();
	}
	
	/**
	 * @return  length of terms and powers array
	 */
	public int getNTerms() {
		return length;
	}
	
	/**
	 * Return the given term.
	 * @param i index
	 * @return term
	 */
	public PNodeI getTerm(int i) {
		return terms[i];
	}
	
	/**
	 * Sets the given term.
	 * @param i index
	 * @param term new term
	 */
	public void setTerm(int i, PNodeI term) {
		terms[i] = term;
	}
	
	/**
	 * Returns the power.
	 * @param i index
	 * @return power
	 */
	public PNodeI getPower(int i) {
		return powers[i];
	}
	
	/**
	 * Sets the power.
	 * @param i index
	 * @param power new power
	 */
	public void setPower(int i, PNodeI power) {
		powers[i] = power;
	}

	/**
	 * Returns the coefficient.
	 * @return coefficient
	 */
	public PConstant getCoeff() {
		return coeff;
	}
	

	/**
	 * Sets the coefficient.
	 * @param coeff coefficient
	 */
	public void setCoeff(PConstant coeff) {
		this.coeff = coeff;
	}

}
