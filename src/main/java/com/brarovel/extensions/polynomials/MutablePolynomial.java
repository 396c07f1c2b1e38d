package com.brarovel.extensions.polynomials;

import com.brarovel.jep.ParseException;

/**
 * Stores a sum of a series of terms.
 * These can be varible raised to powers, functions or monomials.
 * There must be at most one PConstant.
 * <P>
 * Expect a polynomial with terms t to be of the form
 * <pre>
 * sum_i(terms[i])
 * </pre>
 */
public class MutablePolynomial {
	
	/** polynomial creator object. */
	final PolynomialCreator pc;
	
	/**
	 * array of term subnodes.
	 */
	PNodeI[] terms;
	
	/**
	 * Constructor with terms
	 * 
	 * @param pc polynomial creator
	 * @param terms term subnodes
	 */
	public MutablePolynomial(PolynomialCreator pc, PNodeI[] terms) {
		// The array is stored, not copied. add can write into it before replacing it.
		super();
		this.pc = pc;
		this.terms = terms;
	}

	/**
	 * Adds a term, merging it with a matching existing term where possible.
	 * 
	 * @param term term to add
	 * @throws ParseException on error
	 */
	public void add(PNodeI term) throws ParseException {
		
		// first check if there is a constants
		if (term instanceof PConstant) {
			// A constant merges into the existing constant, which keeps at most one. With no
			// existing constant it falls through and is inserted like any other term.
			for (int i=0; i<terms.length; ++i) {
				if (terms[i] instanceof PConstant) {
					terms[i] = terms[i].add(term);
					return;
				}
			}
		}

		// if this is a polnomial then add each term
		if (term instanceof Polynomial) {
			// A polynomial is flattened: each of its terms is added on its own so that it can
			// merge with existing terms.
			Polynomial p = (Polynomial) term;
			for (int i=0; i<p.terms.length; ++i) 
				add(p.terms[i]);
			return; // done 
		}

		for (int i=0; i<terms.length; ++i) {
			PNodeI t = terms[i];
			if (t instanceof PVariable && ((PVariable) t).equalsIgnoreConstant(term)) {
				// if this is a variable and is equal to term
				// merge them together
				PConstant con = term instanceof Monomial ? ((Monomial) term).coeff : pc.oneConstant;
				PNodeI ncon = con.add(pc.oneConstant);
				if (ncon.isOne()) {
					terms[i] = t ; 
				} else {
					terms[i] = Monomial.valueOf(pc, (PConstant) ncon, t);
				}
				return;
			}
			
			
			// The first matching term absorbs the new one and the scan stops, so at most one
			// existing term changes.
			if (t instanceof Monomial) {
				if (((Monomial) t).equalsIgnoreConstant(term)) {
					// if this is a monomial and its variable part is equal to term
					// merge them together
					terms[i] = t.add(term);
					return;
				}
			} else {
				if (term instanceof Monomial && ((Monomial) term).equalsIgnoreConstant(t)) {
					// if term is a monomial and its variable part is equal to t
					// merge them together
					terms[i] = term.add(t);
					return;
				} else {
					// An exact structural match is added to itself, e.g. f(a)+f(a) becomes 2*f(a)
					// through PFunction.add.
					if (t.equalsPNode(term)) {
						terms[i] = t.add(term);
						return;
					}
				}
			}		
		}
		
		// term does not match any existing term
		
		// need to create new term in the correct position
		PNodeI[] newTerms = new PNodeI[terms.length+1];
		int j = 0;
		boolean added = false;
		for (PNodeI t : terms) {
			// zero terms are not used to position the new term
			if (!t.isZero()) {
				// Ordering as in MutableMonomial.mul. With a comparator, the new term goes before
				// the first term it exceeds. Without one, it goes before the first term that
				// exceeds it.
				if (pc.comparator!=null) {
					// ordered highest order first
					if (!added && term.compareTo(t)>0) {
						newTerms[j] = term;
						++j;
						added = true;
					}
				} else {
					// lowest orders first
					if (!added && t.compareTo(term)>0) {
						newTerms[j] = term;
						++j;
						added = true;
					}
				}
			}
			newTerms[j] = t;
			++j;
		}
		if (!added) {
			newTerms[j] = term;
			++j;
		}
		terms = newTerms;
	}
	
	
	
	/**
	 * Multiply by a polynomial.
	 * 
	 * @param p polynomial to multiply by
	 * @throws ParseException on error
	 */
	void expandMul(Polynomial p) throws ParseException {
		// first recursively multiply all the terms together
		PNodeI[][] prod = new PNodeI[terms.length][p.terms.length];
		for (int i=0; i<terms.length; ++i) {
			for (int j=0; j<p.terms.length; ++j) {
				prod[i][j] = terms[i].mul(p.terms[j]);
			}
		}
		// Keep the old count, since terms is replaced next.
		int tlen = terms.length;

		// now recreate and summmate each product
		terms = new PNodeI[0];
		for (int i=0; i<tlen; ++i) {
			for (int j=0; j<p.terms.length; ++j) {
				add(prod[i][j]);
			}
		}
	}

	/**
	 * Multiply by a node, expanding over each term.
	 * 
	 * @param t node to multiply by
	 * @throws ParseException on error
	 */
	void expandMul(PNodeI t) throws ParseException  {
		// A polynomial factor needs the full cross product of terms.
		if (t instanceof Polynomial) {
			expandMul((Polynomial) t);
			return;
		}
		
		PNodeI[] prod = new PNodeI[terms.length];
		for (int i=0; i<terms.length; ++i) {
			prod[i] = terms[i].mul(t);
		}
		
		// now recreate and summmate each product
		terms = new PNodeI[0];
		for (PNodeI pn:prod) {
			add(pn);
		}
	}

	
	/**
	 * Removes zeros and gather together constants.
	 * @throws ParseException on error
	 */
	private void reduce() throws ParseException {
		int z = 0;
		int c = 0;
		// All constants are summed into one. For example 3, x, -3 leaves just x, because a zero
		// sum is dropped.
		PConstant con = pc.zeroConstant;
		for (PNodeI t:terms) {
			if (t.isZero()) {
				++z;
			} else if (t instanceof PConstant) {
				++c;
				con = (PConstant) con.add(t);
			}
		}
		
		if (z>0 || c>0) {
			int newSize = terms.length-z-c;
			// The extra slot is only for a non-zero constant.
			if (!con.isZero()) ++newSize;
			PNodeI[] newTerms = new PNodeI[newSize];
			// Without a comparator the constant comes first. With one it goes before the first
			// term that compares below it, or last.
			if (pc.comparator==null) {//order lowest orders first
				int j = 0;
				if (!con.isZero()) {
					newTerms[j++]=con;
				}
				for (PNodeI t: terms) {
					if (t.isZero()) continue;
					if (t instanceof PConstant) continue;
					newTerms[j]=t;
					++j;
				}
			} else { // order lowest orders last
				int j = 0;
				boolean addedCon = con.isZero();
				for (PNodeI t: terms) {
					if (t.isZero()) continue;
					if (t instanceof PConstant) continue;
					if (addedCon==false) {
						if (t.compareTo(con)<0) {
							newTerms[j++] = con;
							addedCon = true;
						}
					}
					newTerms[j] = t;
					++j;
				}
				if (addedCon==false) {
					newTerms[j] = con;
					++j;
				}
			}

			terms = newTerms;
		}
	}


	/**
	 * Returns a polynomial object representing the polynomial
	 * 
	 * @return the object
	 * @throws ParseException on error
	 */
	public PNodeI toPNode() throws ParseException {
		reduce();
		return Polynomial.fromMutablePolynomial(this);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (int i=0; i<terms.length; ++i) {
			if (i>0) buf.append('+');
			buf.append(terms[i].toString());
		}
		return buf.toString();
	}

}
