package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.PostfixMathCommandI;

/**
 * Encodes enough information to generate a function node.
 *
 */
public class FunctionElement {
	/**
	 * Pairs a function name with its command so <apply> can check the argument count and build a
	 * function node.
	 */
	final String name;
	final PostfixMathCommandI pfmc;

	public FunctionElement(String name, PostfixMathCommandI pfmc) {
		this.name = name;
		this.pfmc = pfmc;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @return the pfmc
	 */
	public PostfixMathCommandI getPfmc() {
		return pfmc;
	}
	
}
