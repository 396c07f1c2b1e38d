/*
 * Turns a declare element with exactly two children into an assignment node. The first child
 * becomes the left side and the second the right, joined by the operator table's assign operator.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

//<declare>
//<ci>x</ci>
//<ci>q</ci>
//</declare>
public class DeclareHandler extends AbstractHandler {

	public DeclareHandler(Jep jep) {
		super(jep);
	}

	@Override
	public Object handle(StackFrame frame, Locator loc) throws SAXParseException {
		int nc = frame.getNumChildren();
		if(nc==2) {
			Node l = convertToNode(frame, frame.getChild(0),loc);
			Node r = convertToNode(frame, frame.getChild(1),loc);
			try {
				return nf.buildOperatorNode(ot.getAssign(), l, r);
			} catch (ParseException e) {
				// The error is rewrapped with the locator so it reports its position, and the
				// original ParseException stays as the cause.
				throw new SAXParseException(e.getMessage(),loc,e);
			}
		}
		else throw new SAXParseException("Only two children supported for <declare>",loc);
	}

}
