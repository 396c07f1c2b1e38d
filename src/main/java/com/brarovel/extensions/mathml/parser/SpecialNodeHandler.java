package com.brarovel.extensions.mathml.parser;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Special nodes are used for special functions such as inverse.
 * In general there is no easy way to map to an operator used 
 * directly in a jep expression.  
 * 
 * Functions that are not simple
 * should be declared using this tag handler and a suitable special 
 * function object.  
 *
 * e.g.
 * <pre>
 * <c>mod</c> <emph>x</emph> <emph>y</emph> 
 * </pre> 
 * could be handled <em>mod()(x,y)</em> where 
 * <em>mod()</em> is a {@link SpecialFunctionHandler} 
 * 
 */
public class SpecialNodeHandler implements TagHandler {

	/**
	 * Maps element name to the exact number of children it requires.
	 */
	final Map<String,Integer> specialNodes = new HashMap<String,Integer>();
	
	@Override
	public Object handle(StackFrame state, Locator locator) throws SAXParseException {
		// The element name must have been registered with put. An unregistered name has no count,
		// and unboxing the missing value throws.
		int nArgs = specialNodes.get(state.getName());
		// The count must match exactly. Extra or missing arguments are both rejected.
		if(state.getNumChildren()!=nArgs) 
			throw new SAXParseException("Wrong number of arguments for "+state.getName()+" expected "+nArgs+" found "+state.getNumChildren(), locator);

		return new SpecialNode(state.getName(),state.getChildren());

	}
	
	public Integer put(String name, Integer nArgs) {
		return specialNodes.put(name,nArgs);
	}
	
	public Integer remove(String name) {
		return specialNodes.remove(name);
	}
	
}
