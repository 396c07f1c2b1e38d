package com.brarovel.extensions.mathml.parser;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A {@link TagHandler} which is also told when its element starts,
 * and when the document starts and ends.
 */
public interface StartTagHandler extends TagHandler {
	/**
	 * Called when the start tag of the element is reached, before any of its children.
	 * @param frame the frame of the element
	 * @param locator the position in the document
	 * @throws SAXParseException if the element is not allowed here
	 */
	void start(StackFrame frame, Locator locator) throws SAXParseException;

	/**
	 * Called at the start of the document.
	 */
	void startDoc();

	/**
	 * Called at the end of the document.
	 * @throws SAXException if the document left the handler in a bad state
	 */
	void endDoc() throws SAXException;
}
