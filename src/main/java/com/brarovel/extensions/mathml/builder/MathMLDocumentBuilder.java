package com.brarovel.extensions.mathml.builder;

import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds a MathML document from JEP nodes. The fragment builders call back into it to build the
 * children of a node and to create elements and attributes, so that a namespace prefix is applied
 * consistently.
 */
public interface MathMLDocumentBuilder {
	/**
	 * Build the MathML fragment for a node.
	 * @param n a JEP node
	 * @param d the w3c Document in which the fragment is created
	 * @return the element for the node
	 * @throws JepException if the node cannot be converted
	 */
	Element buildChild(Node n, Document d) throws JepException;

	/**
	 * Create an element, with the namespace prefix if one is set.
	 * @param name the MathML element name
	 * @param doc the w3c Document
	 * @return the new element
	 */
	Element createElement(String name, Document doc);

	/**
	 * Set an attribute, with the namespace prefix if one is set.
	 * @param e the element
	 * @param name the attribute name
	 * @param value the attribute value
	 */
	void setAttribute(Element e, String name, String value);
}
