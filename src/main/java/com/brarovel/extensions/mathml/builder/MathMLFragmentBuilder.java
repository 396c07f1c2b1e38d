package com.brarovel.extensions.mathml.builder;

import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Builds the MathML fragment for one kind of JEP node.
 */
public interface MathMLFragmentBuilder {
	/**
	 * Build a MathML fragment for a node.
	 * @param node a JEP node
	 * @param doc the w3c Document in which the fragment is created
	 * @param db a reference to the MathMLDocumentBuilder, used for the children
	 * @return the fragment
	 * @throws JepException if the node cannot be converted
	 */
	Element build(Node node, Document doc, MathMLDocumentBuilder db) throws JepException;
}
