package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.Node;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * interface and class used to allow for special functions 
 * that are not easily summarised as beta reduction of expressions
 * with an array input or as functions that can be mapped to 
 * a simple JEP function.
 * 
 * The special function class are used as the called operator 
 * of an {@link SpecialNode}
 * 
 * 
 */
public abstract class SpecialFunctionHandler implements TagHandler {

	/**
	 * Builds the expression node from the enclosing apply frame. The children of that frame are
	 * the arguments.
	 */
	public abstract Node 
	    apply(ApplyHandler ah, 
	    		StackFrame frame, Locator locator)
	    throws SAXParseException, ParseException;

	@Override
	public Object handle(StackFrame frame,  Locator locator)
	{
		// The element evaluates to this handler itself, so it can later be called as the operator
		// through apply.
		return this;
	}

}
