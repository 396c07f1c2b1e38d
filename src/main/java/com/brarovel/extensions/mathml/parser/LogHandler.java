/*
 * Builds a log function node for a log application using one of two configured function names. A
 * single argument is wrapped in the logJepName function. A logbase qualifier followed by an
 * argument is accepted only when the base is the number 2, and then uses the lgJepName function.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.Node;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class LogHandler extends SpecialFunctionHandler {

	String logJepName;
	String lgJepName;
	
	public LogHandler(String logJepName, String lgJepName) {
		this.logJepName = logJepName;
		this.lgJepName = lgJepName;
	}

	private LogHandler() {
		
	}
	
	@Override
	public Node apply(ApplyHandler ah, StackFrame frame, Locator loc) throws SAXParseException, ParseException {
		// Child 0 is not read here, so two children mean one argument at index 1.
		if(frame.getNumChildren()==2) {
			Node arg = ah.convertToNode(frame, frame.getChild(1), loc);
			Node res = ah.getNf().buildFunctionNode(logJepName,ah.getFt().getFunction(logJepName),arg);
			return res;
		} else if(frame.getNumChildren()==3) {
			Object first = frame.getChild(1);
			if(!(first instanceof SpecialNode) || !((SpecialNode)first).getName().equals("logbase")) {
				throw new SAXParseException("First argument of <log> should be <logbase> its "+first, loc);
			}
			Object arg = ((SpecialNode)first).getChildren().get(0);
			Node n1 = ah.convertToNode(frame, arg, loc);
			Node n2 = ah.convertToNode(frame, frame.getChild(2), loc);
			// The base counts as 2 when it converts to a constant whose number value is 2.0, so
			// integer 2 and 2.0 both match, while 10 or a variable base reach the error below.
			if(n1 instanceof ASTConstant && ((ASTConstant)n1).getValue() instanceof Number && ((Number)((ASTConstant)n1).getValue()).doubleValue()==2 ) {
				Node res = ah.getNf().buildFunctionNode(lgJepName,ah.getFt().getFunction(lgJepName),n2);
				return res;
			}
			throw new SAXParseException("<log> only base 2 supported", loc);
		}
		else throw new SAXParseException("<log> should have 1 or 2 arguments",loc);
	}
	

}
