/*
 * Maps a MathML <minus> application to a node: one argument gives unary negation, and two give
 * subtraction.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Handles <minus> tags.
 * 
 */
public class MinusHandler extends SpecialFunctionHandler {

	@Override
	public Node apply(ApplyHandler ah,StackFrame frame, Locator loc) throws SAXParseException, ParseException {
		// Child 0 is not converted and arguments start at index 1, so two children means one
		// argument. For example, (minus, x) becomes -x.
		if(frame.getNumChildren()==2) {
			Node arg = ah.convertToNode(frame,frame.getChild(1),loc);
			Node res = ah.getNf().buildOperatorNode(ah.getOt().getUMinus(), arg);
			return res;
		} else if(frame.getNumChildren()==3) {
			Node l = ah.convertToNode(frame,frame.getChild(1),loc);
			Node r = ah.convertToNode(frame,frame.getChild(2),loc);
			Node res = ah.getNf().buildOperatorNode(ah.getOt().getSubtract(), l,r);
			return res;
		} else {
			// Any other child count is rejected, including a <minus> with no arguments or with
			// more than two.
			throw new SAXParseException("Can only support <minus> with two arguments",loc);
		}
	}

}
