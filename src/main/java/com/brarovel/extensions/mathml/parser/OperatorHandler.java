/*
 * Maps element names to registered Operator objects: handle looks up the frame's name in the same
 * map that put, get and remove edit, so registrations made before parsing decide what each element
 * yields.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Operator;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Operators are simply returned as the Operator object.
 */
public class OperatorHandler implements TagHandler{
	
	final Map<String,Operator> operators = new HashMap<String,Operator>();
	
	@Override
	public Object handle(StackFrame state, Locator locator) throws SAXParseException {

		// Operator elements must be empty, for example an element with one child is rejected.
		if(state.getNumChildren()!=0)
			throw new SAXParseException("Element <"+state.getName()+"/> should have no children",locator);
		
		// An unregistered name gives null rather than an exception.
		return operators.get(state.getName());
	}

	public Operator put(String name,Operator op) {
		return operators.put(name,op);
	}

	public Operator get(String name) {
		return operators.get(name);
	}

	public Operator remove(String name) {
		return operators.remove(name);
	}

}
