package com.brarovel.extensions.mathml.parser;

import java.util.List;

/**
 * The result of an element, such as &lt;sep/&gt;, &lt;degree&gt; or &lt;logbase&gt;,
 * which is not a node in its own right but qualifies its parent element.
 */
public class SpecialNode {
	final String name;
	final List<Object> children;

	/**
	 * @param name the element name
	 * @param children the results of the child elements
	 */
	public SpecialNode(String name, List<Object> children) {
		this.name = name;
		this.children = children;
	}

	/**
	 * @return the element name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the results of the child elements
	 */
	public List<Object> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return "<" + name + ">" + children;
	}
}
