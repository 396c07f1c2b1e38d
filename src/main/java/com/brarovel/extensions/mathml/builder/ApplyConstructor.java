/*
 * Wraps a JEP node as a MathML apply element: the first child names the operation, then each child
 * of the node is converted through the document builder and appended in order.
 */
package com.brarovel.extensions.mathml.builder;

import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Utility class to construct an apply element for a given node
 */
public abstract class ApplyConstructor {

	/**
	 * Creates an empty element named by firstChild, such as "plus", then delegates.
	 */
	Element buildApplyElement(String firstChild, Node node, Document doc, MathMLDocumentBuilder mdb) throws JepException {
		Element e = mdb.createElement(firstChild,doc);
		return buildApplyElement(e,node,doc, mdb);
	}
	Element buildApplyElement(Element firstChild, Node node, Document doc, MathMLDocumentBuilder mdb) throws JepException {
		Element e = mdb.createElement("apply",doc);
		e.appendChild(firstChild);
		for(int i=0; i<node.jjtGetNumChildren(); i++) {
			Element arg = mdb.buildChild(node.jjtGetChild(i), doc);
			e.appendChild(arg);
		}
		return e;
	}
}
