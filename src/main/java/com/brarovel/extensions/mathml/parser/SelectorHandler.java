/*
 * Turns a MathML <selector> application into an element-access operator node whose arguments are
 * the converted children from index 1 on, kept in order.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Handles the mathml <selector> tags.
 * 
 */
public class SelectorHandler extends SpecialFunctionHandler {

	@Override
	public Node apply(ApplyHandler ah, StackFrame frame, Locator loc) throws SAXParseException, ParseException {
		// Starting at index 1 leaves child 0 out of the argument list.
		Node[] args = ah.convertChildrenToNodes(frame,1,loc);
		Node res = ah.getNf().buildOperatorNode(ah.getOt().getEle(), args);
		return res;
	}
}
