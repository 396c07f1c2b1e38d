package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Handles constants like &lt;e/&gt; &lt;pi/&gt; etc by returning a constant node
 * with the corresponding value.
 *
 */
public class NumericConstantHandler extends AbstractHandler {

	final Object value;
	
	public NumericConstantHandler(Jep j, Object o) {
		super(j);
		value = o;
	}

	@Override
	public Object handle(StackFrame fr, Locator locator) throws SAXParseException {
		try {
			// The same value object is used for every element handled, and the element's children
			// and attributes are ignored.
			return getNf().buildConstantNode(value);
		} catch (ParseException e) {
			throw new SAXParseException(e.getLocalizedMessage(), locator, e);
		}
	}

}
