package com.brarovel.extensions.polynomials;

import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Map;

/**
 * Represents a sum of terms, in the order given by the {@link PolynomialCreator},
 * with at most one constant. Immutable.
 */
public class Polynomial extends AbstractPNode {
	private static final long serialVersionUID = 330L;

	final PNodeI[] terms;

	/** Constructor, the terms must be in order. */
	Polynomial(PolynomialCreator pc, PNodeI[] terms) {
		super(pc);
		this.terms = terms;
	}

	/**
	 * The sum of the terms, merged and ordered.
	 * @param pc the polynomial creator
	 * @param terms the terms
	 * @return the sum, a single term or zero when it reduces
	 * @throws ParseException on error
	 */
	public static PNodeI valueOf(PolynomialCreator pc, PNodeI[] terms) throws ParseException {
		MutablePolynomial mp = new MutablePolynomial(pc, new PNodeI[0]);
		for (PNodeI t : terms) mp.add(t);
		return mp.toPNode();
	}

	/**
	 * Converts a reduced MutablePolynomial: zero, a single term or a polynomial.
	 * @param mp the mutable polynomial
	 * @return the node
	 */
	public static PNodeI fromMutablePolynomial(MutablePolynomial mp) {
		if (mp.terms.length == 0) return mp.pc.zeroConstant;
		if (mp.terms.length == 1) return mp.terms[0];
		return new Polynomial(mp.pc, mp.terms);
	}

	public int getNTerms() { return terms.length; }
	public PNodeI getTerm(int i) { return terms[i]; }

	@Override
	public PNodeI add(PNodeI o) throws ParseException {
		if (o.isZero()) return this;
		MutablePolynomial mp = new MutablePolynomial(pc, terms.clone());
		mp.add(o);
		return mp.toPNode();
	}

	@Override
	public PNodeI sub(PNodeI o) throws ParseException {
		return add(Monomial.reduce(o.negate()));
	}

	@Override
	public PNodeI negate() throws ParseException {
		PNodeI[] nterms = new PNodeI[terms.length];
		for (int i = 0; i < terms.length; ++i) nterms[i] = Monomial.reduce(terms[i].negate());
		return valueOf(pc, nterms);
	}

	/** A constant is multiplied into each term; other products are not expanded. */
	@Override
	public PNodeI mul(PNodeI o) throws ParseException {
		if (o.isZero()) return pc.zeroConstant;
		if (o.isOne()) return this;
		if (o instanceof PConstant) {
			PNodeI[] nterms = new PNodeI[terms.length];
			for (int i = 0; i < terms.length; ++i) nterms[i] = terms[i].mul(o);
			return valueOf(pc, nterms);
		}
		return super.mul(o);
	}

	@Override
	public PNodeI div(PNodeI o) throws ParseException {
		if (o instanceof PConstant && !o.isZero()) return mul(o.invert());
		return super.div(o);
	}

	@Override
	public PNodeI expand() throws ParseException {
		MutablePolynomial mp = new MutablePolynomial(pc, new PNodeI[0]);
		for (PNodeI t : terms) mp.add(t.expand());
		return mp.toPNode();
	}

	@Override
	public boolean equalsPNode(PNodeI o) {
		if (!(o instanceof Polynomial p)) return false;
		if (terms.length != p.terms.length) return false;
		for (int i = 0; i < terms.length; ++i)
			if (!terms[i].equalsPNode(p.terms[i])) return false;
		return true;
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(terms);
	}

	/**
	 * Without a comparator the terms are compared in turn, then the number of terms.
	 * Other nodes are compared as a polynomial with one term.
	 */
	@Override
	public int compareTo(PNodeI o) {
		if (pc.comparator != null) return pc.comparator.compare(this, o);
		PNodeI[] oterms = o instanceof Polynomial p ? p.terms : new PNodeI[] { o };
		int n = Math.min(terms.length, oterms.length);
		for (int i = 0; i < n; ++i) {
			int c = terms[i].compareTo(oterms[i]);
			if (c != 0) return c;
		}
		return Integer.compare(terms.length, oterms.length);
	}

	/**
	 * A sum of the terms from left to right; a term with a negative coefficient
	 * is subtracted.
	 */
	@Override
	public Node toNode() throws ParseException {
		NodeFactory nf = pc.getNodeFactory();
		OperatorTableI ot = pc.getOperatorTable();
		Node res = terms[0].toNode();
		for (int i = 1; i < terms.length; ++i) {
			PNodeI t = terms[i];
			if (isNegative(t))
				res = nf.buildOperatorNode(ot.getSubtract(), res, t.negate().toNode());
			else
				res = nf.buildOperatorNode(ot.getAdd(), res, t.toNode());
		}
		return res;
	}

	private boolean isNegative(PNodeI t) {
		if (t instanceof PConstant c) return pc.getTu().isNegativeVal(c.value);
		if (t instanceof Monomial m) return pc.getTu().isNegativeVal(m.coeff.value);
		return false;
	}

	@Override
	public Node toCompactNode() throws ParseException {
		return toNode();
	}

	@Override
	public PNodeI substitute(PVariable var, PNodeI node) throws ParseException {
		PNodeI res = pc.zeroConstant;
		for (PNodeI t : terms) res = res.add(t.substitute(var, node));
		return res;
	}

	@Override
	public void convertToPolyArray(String vn, Map<Integer, PNodeI> vt) throws ParseException {
		for (PNodeI t : terms) t.convertToPolyArray(vn, vt);
	}

	@Override
	public String toString() {
		return pc.toString(this);
	}

	@Override
	public String toString(NumberFormat nf) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < terms.length; ++i) {
			if (i > 0) sb.append('+');
			sb.append(terms[i].toString(nf));
		}
		return sb.toString();
	}
}
