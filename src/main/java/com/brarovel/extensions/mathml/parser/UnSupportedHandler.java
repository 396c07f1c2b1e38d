/*
 * Rejects any tag it receives by throwing a SAXParseException that names the tag and carries the
 * locator.
 */
package com.brarovel.extensions.mathml.parser;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Unsupported tags 
 * 
 */
public class UnSupportedHandler implements TagHandler {

	@Override
	public Object handle(StackFrame frame, Locator loc)	throws SAXParseException {
		throw new SAXParseException("Tag <"+frame.getName()+"> unsupported",loc);
	}

}
