/*
 * Converts the single text child of a <ci> element into a Jep variable node. When the type
 * attribute is fn or function, it instead returns a FunctionElement that pairs the name with the
 * command found in the function table. A FunctionElement is not a Node, and ApplyHandler uses it
 * as the head of an <apply>. Names must be valid Java identifiers.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Element handler for identifiers
 *
 */
public class IdentifierHandler extends AbstractHandler {

	public IdentifierHandler(Jep j) {
		super(j);
	}

	@Override
	public Object handle(StackFrame fr, Locator locator) throws SAXParseException {
		if(fr.getNumChildren()!=1) {
			throw new SAXParseException("Only one child for <ci> nodes supported", locator);
		}
		Object c = fr.getChild(0);
		
		if(!(c instanceof String)) {
			throw new SAXParseException("Child of <ci> node must be a string"
					+ " its a "+c.getClass().getSimpleName(), locator);
		}
		String name = (String)c;
		//check if identifier
		if(!Character.isJavaIdentifierStart(name.charAt(0))) {
			throw new SAXParseException("Only java format identifiers supported as identifiers,"
					+ " found '"+name+"'", locator);
		}
		for(int i=1; i<name.length(); i++) {
			if(!Character.isJavaIdentifierPart(name.charAt(i))) {
				throw new SAXParseException("Only java format identifiers supported as identifiers,"
						+ " found '"+name+"'", locator);
			}
		}
		// check type attribute
		String type = fr.getAttributeValue("type");
		// Any other type value, or none at all, gives a plain variable.
		if(type==null || !(type.equals("fn") || type.equals("function"))) {
			// an ordinary variable
			try {
				return jep.getNodeFactory().buildVariableNode(name);
			} catch (ParseException e) {
				throw new SAXParseException(e.getMessage(), locator, e);
			}
		} 
		//it's a function
		PostfixMathCommandI fn = ft.getFunction(name);
		// An unknown function name fails here, before any <apply> uses it.
		if(fn==null) {
			throw new SAXParseException("<ci type=\""+type+"\"> unknown function '"+name+"'",locator);
		}
		return new FunctionElement(name,fn);
		
		
	}

}
