package com.brarovel.extensions.xjep;

import com.brarovel.jep.PrintVisitor;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.Node;

/**
 * Variables which have their equations stored.
 */
public class XVariable extends Variable {
	private static final long serialVersionUID = 330L;

	/** The equation of a dependent variable, null if none. */
	Node equation = null;

	/**
	 * Constructor with no value.
	 * @param name the name of the variable
	 */
	protected XVariable(String name) {
		super(name);
	}

	/**
	 * Constructor with a value.
	 * @param name the name of the variable
	 * @param value its value
	 */
	protected XVariable(String name, Object value) {
		super(name, value);
	}

	/** @return the equation, null if there is none */
	public Node getEquation() {
		return equation;
	}

	/**
	 * Sets the equation; the value is marked invalid so it is recalculated.
	 * @param eqn the equation
	 */
	public void setEquation(Node eqn) {
		equation = eqn;
		if (eqn != null) setValidValue(false);
	}

	/** @return true if the variable has an equation */
	public boolean hasEquation() {
		return equation != null;
	}

	/**
	 * Returns a string with the name, the value if valid, and the equation,
	 * using the given visitor for the equation.
	 * @param pv the print visitor
	 * @return the description
	 */
	public String toString(PrintVisitor pv) {
		StringBuilder sb = new StringBuilder(name);
		if (hasValidValue()) sb.append(": ").append(getValue());
		else sb.append(": null");
		if (isConstant()) sb.append(" (constant)");
		if (equation != null) sb.append(" eqn ").append(pv.toString(equation));
		return sb.toString();
	}

	@Override
	public String toString() {
		if (equation == null) return super.toString();
		return super.toString() + " eqn " + equation;
	}
}
