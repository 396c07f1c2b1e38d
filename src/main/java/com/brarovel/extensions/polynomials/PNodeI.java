package com.brarovel.extensions.polynomials;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Map;

/**
 * 
 * This interface represents the object representation of a 
 * polynomial expression.
 * It is very similar to a normal jep Node but serves a different purpose.
 * It provides more comprehensive mathematical methods and 
 * polynomial/monomial specific behaviour.
 * Using Objects as nodes varibles and functions (rather than VariableNode, FuntionNode etc) allows 
 * other classes to be used as such.
 * For example expressions containg variables could be used as polynomial arguments or
 * Matrices could be used a variables in polynomial expressions.
 * <P>
 * Unlike normal Jep nodes these can be mutable. 
 * This could be useful when adding a large number of nodes to a polynomial using
 * {@link PolynomialCreator}
 * <P>
 * Nodes must implement {@link #hashCode()} and {@link #equals(Object)}
 * to be used in {@link java.util.HashMap HashMaps}
 */
public interface PNodeI extends Comparable<PNodeI>, Serializable {
	/**
	 * Add the given argumnet to this.
	 * @param x 
	 * @return the sum
	 * @throws ParseException on parse error
	 */
	public PNodeI add(PNodeI x) throws ParseException;
	
	/**
	 * Subtract the given argument from this.
	 * @param x 
	 * @return the difference
	 * @throws ParseException on parse error
	 */
	public PNodeI sub(PNodeI x) throws ParseException;
	
	/**
	 * Negate this.
	 * @return the negated node
	 * @throws ParseException on parse error
	 */
	public PNodeI negate() throws ParseException;
	
	/**
	 * Multiply by the given argumnet to this.
	 * @param x
	 * @return the product
	 * @throws ParseException on parse error
	 */
	public PNodeI mul(PNodeI x) throws ParseException;
	
	/**
	 * Divide this by the given argument.
	 * @param x
	 * @return the ratio
	 * @throws ParseException on parse error
	 */
	public PNodeI div(PNodeI x) throws ParseException;
	
	/**
	 * Raise to the given power.
	 * @param x
	 * @return this to the power of x
	 * @throws ParseException on parse error
	 */
	public PNodeI pow(PNodeI x) throws ParseException;

	/**
	 * Inverse of this.
	 * @return the inverse
	 * @throws ParseException on parse error
	 */
	public PNodeI invert() throws ParseException;

	/**
	 * 
	 * Check if equals another node.
	 * Should do an exact match of structure.
	 * @param object The object to be compared with this.
	 * @return true if the objects represent the same expression.
	 */
	public boolean equalsPNode(PNodeI object);

	/**
	 * Substitutes node x for the variable var and returns a new node.
	 * 
	 * @param var variable to replace
	 * @param node value to replace variable with
	 * @return the substituted node
	 * @throws ParseException on error
	 */
	public PNodeI substitute(PVariable var, PNodeI node) throws ParseException;


	/**
	 * equalsPNode is the structural test used when merging terms in monomials and polynomials.
	 * equals and hashCode serve hash-based collections, and they must agree with each other for
	 * nodes used as map keys.
	 */
	@Override
	public boolean equals(Object obj);

	/**
	 * None zero PNodes should always be greater than zero nodes.
	 * 
	 * @param x
	 * @return -1,0,1 if this <, ==, > x
	 */
	@Override
	public int compareTo(PNodeI x);
	
	/**
	 * Returns the representation as a Jep Node.
	 * 
	 * @return a jep node 
	 * @throws ParseException on error
	 */
	public Node toNode() throws ParseException; 
	
	/**
	 * Returns the representation as a compact Jep Node representation.
	 * 
	 * @return a jep node 
	 * @throws ParseException on error
	 */
	public Node toCompactNode() throws ParseException; 
	
	/**
	 * Returns a string version -- eg a+ a^2 + 3.
	 * It is recommended that brackets are omitted where possible
	 *
	 * @return string  
	 */
	@Override
	public String toString();
	

	/**
	 * Returns a string version -- eg a+ a^2 + 3.
	 * The format string can be used to control how constants are expressed.
	 * It is recommended that brackets are omitted where possible.
	 *
	 * @param nf number format object
	 * @return string  
	 */
	public String toString(NumberFormat nf) ;
	
	/**
	 * Returns true if this represents the value zero.
	 * 
	 * @return true if zero
	 */
	public boolean isZero();

	/**
	 * Returns true if this represents the value one.
	 * 
	 * @return true if one
	 */
	public boolean isOne();

	/**
	 * Returns an expanded version of this term.
	 * @return a polynomial
	 */
	public PNodeI expand() throws ParseException;
	
	/**
	 * Add the terms in this as a monomial to a map.
	 * 
	 * @param vn name of variable to powers relative to
	 * @param vt map of terms
	 * @throws ParseException on error
	 */
	public void convertToPolyArray(String vn, Map<Integer,PNodeI> vt) throws ParseException;
}
