/*
 * Wraps one Variable as a polynomial node so the polynomial algebra can treat it as an atomic
 * term. Adding or subtracting the same variable collapses to 2·v or zero, negation becomes a
 * monomial with coefficient −1, and all other arithmetic falls back to the base class. Equality,
 * hashing and substitution all go by the wrapped Variable. Conversion back to a parse tree builds
 * a plain variable node through the creator's node factory.
 */
package com.brarovel.extensions.polynomials;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.Node;

import java.text.NumberFormat;
import java.util.Map;

/**
 * Representation of a single polynomial variable.
 */
public class PVariable extends AbstractPNode {

	private static final long serialVersionUID = 400L;

	final Variable variable;

	/**
	 * Constructor.
	 * @param pc creator
	 * @param v variable
	 */
	public PVariable(PolynomialCreator pc, Variable v) {
		super(pc);
		variable = v;
	}

	/** 
	 * Equality for a PVariable is same variable.
	 * @see  com.brarovel.extensions.polynomials.PNodeI#equalsPNode(com.brarovel.extensions.polynomials.PNodeI)
	 */
	@Override
	public boolean equalsPNode(PNodeI node) {
		if (node instanceof PVariable) {
			return variable.equals(((PVariable) node).variable);
		}
		return false;
	}

	@Override
	public PNodeI add(PNodeI b) throws ParseException {
		if(b instanceof PVariable) {
			PVariable vb = (PVariable)b;
			if(this.variable.equals(vb.variable)) {
				// x + x yields the single monomial 2·x rather than a sum of two identical terms.
				return Monomial.valueOf(pc, pc.twoConstant, this);
			}
		}
		return super.add(b);
	}

	@Override
	public PNodeI sub(PNodeI b) throws ParseException {
		if(b instanceof PVariable) {
			PVariable vb = (PVariable)b;
			if(this.variable.equals(vb.variable)) {
				// x − x yields the creator's shared zero constant.
				return pc.zeroConstant;
			}
		}
		return super.sub(b);
	}

	/**
	 * Compares variables by name.
	 * @param pv variable
	 * @return comparison
	 */
	public int compareTo(PVariable pv) {
		// Integer.compare against 0 clamps the string comparison to −1, 0 or 1; for example "a" vs
		// "c" gives −2 from String.compareTo and is returned as −1.
		return Integer.compare(variable.getName().compareTo(pv.variable.getName()), 0);
	}


	/** return name of the variable. */
	@Override
	public String toString() {
		return variable.getName();
	}

	@Override
	public Node toNode() throws ParseException {
		return pc.getNodeFactory().buildVariableNode(variable);
	}
	
	@Override
	public Node toCompactNode() throws ParseException {
		return toNode();
	}

	@Override
	public PNodeI expand() {
		return this;
	}

	/**
	 * @return the variable
	 */
	public Variable getVariable() {
		return variable;
	}

	/**
	 * @return variable name
	 */
	public String getName() {
		return variable.getName();
	}

	/** Convert the current node into array of the form
	 * [constant,x,x^2,....]
	 */
	@Override
	public void convertToPolyArray(String x, Map<Integer, PNodeI> data)
	throws ParseException {
		// The map is keyed by power of x: the variable x itself puts coefficient 1 at power 1,
		// while any other variable counts as a constant with respect to x and goes to power 0.
		if (x.equals(getName())) {
			super.addToMap(data,1, pc.oneConstant);
		} else {
			super.addToMap(data,0, this);
		}
	}
	
	@Override
	public PNodeI negate() {
		return Monomial.valueOf(pc, pc.minusOneConstant, this);
	}


	/**
	 * True when oth is this variable, a monomial of only this variable raised to power one with
	 * any coefficient, or a polynomial whose single term matches one of those cases.
	 */
	public boolean equalsIgnoreConstant(PNodeI oth) {
		if (oth instanceof PVariable) {
			return equalsPNode(oth);
		} else if (oth instanceof Monomial) {
			Monomial om = (Monomial) oth;
			if (om.vars.length!=1) return false;
			if(!this.equalsPNode(om.vars[0])) return false;
			return om.powers[0].equalsPNode(pc.oneConstant);
		} else if (oth instanceof Polynomial) {
			Polynomial op = (Polynomial) oth;
			if(op.terms.length!=1) return false;
			return equalsIgnoreConstant(op.terms[0]);
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on the wrapped variable, matching equals, which compares
		// variables.
		result = prime * result + ((variable == null) ? 0 : variable.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(this==obj) return true;
		if (!(obj instanceof PNodeI)) {
			return false;
		}
		return equalsPNode((PNodeI)obj);
	}

	@Override
	public PNodeI substitute(PVariable pvar, PNodeI value) throws ParseException {
		// Only an exact variable match is replaced; any other variable is returned unchanged.
		if(this.equalsPNode(pvar)) return value;
		return this;
	}

	@Override
	public String toString(NumberFormat nf) {
		return variable.getName();
	}


}
