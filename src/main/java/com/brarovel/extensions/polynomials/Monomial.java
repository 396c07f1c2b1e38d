package com.brarovel.extensions.polynomials;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Map;

/**
 * Represents a monomial: a coefficient times a product of terms raised to powers,
 * <code>coeff * vars[0]^powers[0] * vars[1]^powers[1] ...</code>.
 * The terms are variables, functions, operators or polynomials. Immutable.
 */
public class Monomial extends AbstractPNode {
	private static final long serialVersionUID = 330L;

	final PConstant coeff;
	final PNodeI[] vars;
	final PNodeI[] powers;

	/** Constructor, the arrays must be in order. */
	Monomial(PolynomialCreator pc, PConstant coeff, PNodeI[] vars, PNodeI[] powers) {
		super(pc);
		this.coeff = coeff;
		this.vars = vars;
		this.powers = powers;
	}

	/** coeff * term, as a monomial. */
	public static PNodeI valueOf(PolynomialCreator pc, PConstant coeff, PNodeI term) {
		return new Monomial(pc, coeff, new PNodeI[] { term }, new PNodeI[] { pc.oneConstant });
	}

	/** coeff * term^power, reduced to a simpler node where possible. */
	public static PNodeI valueOf(PolynomialCreator pc, PConstant coeff, PNodeI term, PNodeI power) throws ParseException {
		MutableMonomial mm = new MutableMonomial(pc, coeff, new PNodeI[0], new PNodeI[0]);
		mm.mul(term, power);
		return mm.toPNode();
	}

	/** A monomial with the given terms and powers, which must be in order and distinct. */
	public static PNodeI valueOf(PolynomialCreator pc, PConstant coeff, PNodeI[] terms, PNodeI[] powers) {
		return new Monomial(pc, coeff, terms, powers);
	}

	/** Builds coeff * terms^powers through a MutableMonomial, which reduces it. */
	private PNodeI build(PConstant c, PNodeI[] terms, PNodeI[] pows) throws ParseException {
		return new MutableMonomial(pc, c, terms.clone(), pows.clone()).toPNode();
	}

	public int getNVars() { return vars.length; }
	public PNodeI getVar(int i) { return vars[i]; }
	public PNodeI getPower(int i) { return powers[i]; }
	public PConstant getCoeff() { return coeff; }

	/**
	 * The sum of the powers, as a value of the field.
	 * @return the total degree
	 * @throws ParseException if a power is not a constant
	 */
	public Object totalDegree() throws ParseException {
		Object deg = pc.getTu().getZero();
		try {
			for (PNodeI p : powers) {
				if (!(p instanceof PConstant))
					throw new ParseException("Cannot find degree of " + this + " the power " + p + " is not a constant");
				deg = pc.getField().add(deg, ((PConstant) p).value);
			}
		} catch (EvaluationException e) {
			throw new ParseException(e);
		}
		return deg;
	}

	/**
	 * True if the other node has the same terms and powers, whatever its coefficient.
	 * @param o the other node
	 * @return true if they differ only in the coefficient
	 */
	public boolean equalsIgnoreConstant(PNodeI o) {
		if (o instanceof Monomial m) {
			if (vars.length != m.vars.length) return false;
			for (int i = 0; i < vars.length; ++i) {
				if (!vars[i].equalsPNode(m.vars[i])) return false;
				if (!powers[i].equalsPNode(m.powers[i])) return false;
			}
			return true;
		}
		if (o instanceof PConstant) return vars.length == 0;
		return vars.length == 1 && powers[0].isOne() && vars[0].equalsPNode(o);
	}

	private PConstant coeffOf(PNodeI o) {
		return o instanceof Monomial m ? m.coeff : pc.oneConstant;
	}

	@Override
	public PNodeI add(PNodeI o) throws ParseException {
		if (o.isZero()) return this;
		if (!(o instanceof PConstant) && equalsIgnoreConstant(o)) {
			return build((PConstant) coeff.add(coeffOf(o)), vars, powers);
		}
		return super.add(o);
	}

	@Override
	public PNodeI sub(PNodeI o) throws ParseException {
		return add(reduce(o.negate()));
	}

	/**
	 * A monomial which is just one term, coefficient and power one, becomes that term.
	 * @param t a node
	 * @return the term, or the node itself
	 */
	static PNodeI reduce(PNodeI t) {
		if (t instanceof Monomial m && m.vars.length == 1 && m.coeff.isOne() && m.powers[0].isOne())
			return m.vars[0];
		return t;
	}

	@Override
	public PNodeI negate() throws ParseException {
		return new Monomial(pc, (PConstant) coeff.negate(), vars, powers);
	}

	@Override
	public PNodeI mul(PNodeI o) throws ParseException {
		if (o instanceof PConstant c) {
			return build((PConstant) coeff.mul(c), vars, powers);
		}
		MutableMonomial mm = new MutableMonomial(pc, coeff, vars.clone(), powers.clone());
		if (o instanceof Monomial m) {
			mm.mul(m.coeff);
			for (int i = 0; i < m.vars.length; ++i) mm.mul(m.vars[i], m.powers[i]);
		} else {
			mm.mul(o, pc.oneConstant);
		}
		return mm.toPNode();
	}

	@Override
	public PNodeI div(PNodeI o) throws ParseException {
		if (o instanceof PConstant || o instanceof Monomial) return mul(o.invert());
		MutableMonomial mm = new MutableMonomial(pc, coeff, vars.clone(), powers.clone());
		mm.mul(o, pc.minusOneConstant);
		return mm.toPNode();
	}

	@Override
	public PNodeI invert() throws ParseException {
		PNodeI[] npows = new PNodeI[powers.length];
		for (int i = 0; i < powers.length; ++i) npows[i] = powers[i].negate();
		return build((PConstant) coeff.invert(), vars, npows);
	}

	@Override
	public PNodeI pow(PNodeI o) throws ParseException {
		if (o.isZero()) return pc.oneConstant;
		if (o.isOne()) return this;
		if (o instanceof PConstant c) {
			MutableMonomial mm = new MutableMonomial(pc, coeff, vars.clone(), powers.clone());
			mm.power(c);
			return mm.toPNode();
		}
		if (coeff.isOne()) {
			PNodeI[] npows = new PNodeI[powers.length];
			for (int i = 0; i < powers.length; ++i) npows[i] = powers[i].mul(o);
			return build(coeff, vars, npows);
		}
		return super.pow(o);
	}

	@Override
	public boolean isZero() {
		return coeff.isZero();
	}

	@Override
	public boolean isOne() {
		return vars.length == 0 && coeff.isOne();
	}

	@Override
	public boolean equalsPNode(PNodeI o) {
		if (!(o instanceof Monomial m)) return false;
		return coeff.equalsPNode(m.coeff) && equalsIgnoreConstant(m);
	}

	@Override
	public int hashCode() {
		return 31 * (31 * coeff.hashCode() + Arrays.hashCode(vars)) + Arrays.hashCode(powers);
	}

	/**
	 * Without a comparator: the terms are compared in turn, then the powers,
	 * then the number of terms, then the coefficients. Other nodes are compared as
	 * a monomial with coefficient one and power one.
	 */
	@Override
	public int compareTo(PNodeI o) {
		if (pc.comparator != null) return pc.comparator.compare(this, o);
		if (o instanceof PConstant) return 1;
		if (o instanceof Polynomial) return -o.compareTo(this);
		PConstant oc = coeffOf(o);
		PNodeI[] ovars = o instanceof Monomial m ? m.vars : new PNodeI[] { o };
		PNodeI[] opows = o instanceof Monomial m ? m.powers : new PNodeI[] { pc.oneConstant };
		int n = Math.min(vars.length, ovars.length);
		for (int i = 0; i < n; ++i) {
			int c = vars[i].compareTo(ovars[i]);
			if (c != 0) return c;
			c = powers[i].compareTo(opows[i]);
			if (c != 0) return c;
		}
		if (vars.length != ovars.length) return vars.length < ovars.length ? -1 : 1;
		return coeff.compareTo(oc);
	}

	/**
	 * A product with the coefficient first, omitted when it is one,
	 * and each term raised to its power, the power omitted when it is one.
	 * A coefficient of minus one gives a unary minus on the first term.
	 */
	@Override
	public Node toNode() throws ParseException {
		NodeFactory nf = pc.getNodeFactory();
		OperatorTableI ot = pc.getOperatorTable();
		Node res = null;
		boolean minusOne = pc.getTu().isMinusOneVal(coeff.value) && vars.length > 0;
		if (!coeff.isOne() && !minusOne) res = coeff.toNode();
		for (int i = 0; i < vars.length; ++i) {
			Node term = vars[i].toNode();
			if (!powers[i].isOne())
				term = nf.buildOperatorNode(ot.getPower(), term, powers[i].toNode());
			if (minusOne && i == 0) term = nf.buildOperatorNode(ot.getUMinus(), term);
			res = res == null ? term : nf.buildOperatorNode(ot.getMultiply(), res, term);
		}
		if (res == null) return coeff.toNode();
		return res;
	}

	@Override
	public Node toCompactNode() throws ParseException {
		return toNode();
	}

	/**
	 * Multiplies out the terms which are polynomials raised to positive integer powers.
	 */
	@Override
	public PNodeI expand() throws ParseException {
		PNodeI res = coeff;
		for (int i = 0; i < vars.length; ++i) {
			PNodeI v = vars[i].expand();
			PNodeI p = powers[i].expand();
			if (v instanceof Polynomial && p instanceof PConstant
					&& pc.getTu().isIntegerVal(((PConstant) p).value)
					&& pc.getTu().isPositiveVal(((PConstant) p).value)) {
				int n;
				try {
					n = pc.getTu().getIntValue(((PConstant) p).value);
				} catch (EvaluationException e) {
					throw new ParseException(e);
				}
				for (int j = 0; j < n; ++j) res = expandMul(res, v);
			} else {
				res = expandMul(res, v.pow(p));
			}
		}
		return res;
	}

	/** Product of two nodes, multiplying out polynomials. */
	static PNodeI expandMul(PNodeI a, PNodeI b) throws ParseException {
		if (a instanceof Polynomial pa) {
			MutablePolynomial mp = new MutablePolynomial(pa.pc, pa.terms.clone());
			mp.expandMul(b);
			return mp.toPNode();
		}
		if (b instanceof Polynomial pb) {
			MutablePolynomial mp = new MutablePolynomial(pb.pc, pb.terms.clone());
			mp.expandMul(a);
			return mp.toPNode();
		}
		return a.mul(b);
	}

	@Override
	public PNodeI substitute(PVariable var, PNodeI node) throws ParseException {
		PNodeI res = coeff;
		for (int i = 0; i < vars.length; ++i) {
			res = res.mul(vars[i].substitute(var, node).pow(powers[i].substitute(var, node)));
		}
		return res;
	}

	/**
	 * Stores this under the power of the named variable, with the variable removed.
	 */
	@Override
	public void convertToPolyArray(String vn, Map<Integer, PNodeI> vt) throws ParseException {
		for (int i = 0; i < vars.length; ++i) {
			if (vars[i] instanceof PVariable pv && pv.getName().equals(vn)
					&& powers[i] instanceof PConstant pp && pc.getTu().isIntegerVal(pp.value)) {
				int p;
				try {
					p = pc.getTu().getIntValue(pp.value);
				} catch (EvaluationException e) {
					throw new ParseException(e);
				}
				PNodeI[] nvars = new PNodeI[vars.length - 1];
				PNodeI[] npows = new PNodeI[vars.length - 1];
				for (int j = 0, k = 0; j < vars.length; ++j) {
					if (j == i) continue;
					nvars[k] = vars[j];
					npows[k++] = powers[j];
				}
				addToMap(vt, p, build(coeff, nvars, npows));
				return;
			}
		}
		addToMap(vt, 0, this);
	}

	@Override
	public String toString() {
		return pc.toString(this);
	}

	@Override
	public String toString(NumberFormat nf) {
		StringBuilder sb = new StringBuilder();
		if (!coeff.isOne() || vars.length == 0) sb.append(coeff.toString(nf));
		for (int i = 0; i < vars.length; ++i) {
			if (sb.length() > 0) sb.append('*');
			boolean br = vars[i] instanceof Polynomial;
			if (br) sb.append('(');
			sb.append(vars[i].toString(nf));
			if (br) sb.append(')');
			if (!powers[i].isOne()) sb.append('^').append(powers[i].toString(nf));
		}
		return sb.toString();
	}
}
