package com.brarovel.extensions.mathml.parser;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Handles a MathML element when its end tag is reached. The result is added
 * as a child of the enclosing element's {@link StackFrame}.
 */
public interface TagHandler {
	/**
	 * Handle the end of an element.
	 * @param frame the frame of the element, holding its attributes and the results of its children
	 * @param locator the position in the document
	 * @return the object representing the element
	 * @throws SAXParseException if the element is malformed
	 */
	Object handle(StackFrame frame, Locator locator) throws SAXParseException;
}
