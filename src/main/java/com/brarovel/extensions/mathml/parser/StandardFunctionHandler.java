package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.PostfixMathCommandI;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Locator;

/**
 * Tag handler for standard postfix commands already in available in JEP. <br>
 * e.g.
 * <pre>
 * <exp /><emph>a</emph>
 * </pre> 
 * is handled as
 * <pre>
 *  exp()(<emph>a</emph>)
 * </pre>
 * where
 * <pre>
 *    exp()
 * </pre>
 * is a {@link FunctionElement} referencing the JEP exp postfix command.
 * 
 * @see FunctionElement 
 * 
 */
public class StandardFunctionHandler implements TagHandler {

	/**
	 * Maps MathML element name to the name of a function in the Jep function table.
	 */
	final Map<String,String> functions = new HashMap<String,String>();

	final Jep jep;

	public StandardFunctionHandler(Jep jep) {
		this.jep = jep;
	}

	@Override
	public Object handle(StackFrame state, Locator locator) {
		// An unregistered element name gives a null function name.
		String name = functions.get(state.getName()); 
		// The function is looked up each time an element is handled, so changes to the Jep
		// function table after put are picked up.
		PostfixMathCommandI pfmc = jep.getFunctionTable().getFunction(name);
		return new FunctionElement(name,pfmc);
	}
	
	public String put(String name,String op) {
		return functions.put(name,op);
	}

	public String get(String name) {
		return functions.get(name);
	}
	
	public String remove(String name) {
		return functions.remove(name);
	}
	
}
