package com.brarovel.extensions.xjep;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

/**
 * Functions which can appear on the left hand side of a symbolic assignment,
 * such as element access in <code>u[2]:=x</code>. The equation of the variable is changed.
 */
public interface SymbolicLValueI {
	/**
	 * Sets the equation represented by the node.
	 * @param jep the Jep instance
	 * @param node the node of the function on the left hand side
	 * @param eqn the equation to set
	 * @throws ParseException if the equation cannot be set
	 */
	public void setEqn(Jep jep, Node node, Node eqn) throws ParseException;
}
