/*
 * Builds square roots and nth roots from a MathML <root> application. With one argument it calls
 * the function table's sqrt. With a leading <degree> element it converts the degree's first child
 * and the radicand, then emits sqrt for a constant 2 and radicand^(1.0/degree) otherwise.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.ParseException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.Node;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Handles the <root> tags for sqrt and nth roots.
 * 
 */
public class RootHandler extends SpecialFunctionHandler {
	/**
	 * Constructor.
	 */
	public RootHandler() {
	}

	@Override
	public Node apply(ApplyHandler ah,StackFrame frame, Locator loc) throws SAXParseException, ParseException {
        if(frame.getNumChildren()==2) {
            Node arg = ah.convertToNode(frame,frame.getChild(1),loc);
			Node res = ah.getNf().buildFunctionNode("sqrt", ah.getFt().getFunction("sqrt"), arg);
			return res;
        } else if(frame.getNumChildren()==3) {
        	// Child 1 is read raw, not converted, because it must be checked as a SpecialNode
        	// named degree before its own child is converted.
        	Object first = frame.getChild(1);
        	if( !(first instanceof SpecialNode && ((SpecialNode)first).getName().equals("degree")))
        		throw new SAXParseException("First argument of <root> should be <degree> its "+first,loc);
        	Object arg = ((SpecialNode)first).getChildren().get(0);
        	Node n1= ah.convertToNode(frame, arg, loc);
        	Node n2= ah.convertToNode(frame, frame.getChild(2), loc);
        	
        	// A constant degree whose value is 2 is built as sqrt instead of a power. For
        	// example, degree 3 of x becomes x^(1.0/3).
        	if(n1 instanceof ASTConstant) {
        		Object val = n1.getValue();
        		// The comparison uses the double value, so integer 2 and 2.0 both match. A
        		// non-constant degree such as n always takes the power path.
        		if(val instanceof Number && ((Number)val).doubleValue()==2.0) {
					Node res = ah.getNf().buildFunctionNode("sqrt", ah.getFt().getFunction("sqrt"), n2);
        			return res;
        		}
            }
        	
        	// n-th root as n2^(1/n1)
        	Node res = ah.getNf().buildOperatorNode(ah.getOt().getPower(),
            		n2,
            		ah.getNf().buildOperatorNode(ah.getOt().getDivide(),
            			ah.getNf().buildConstantNode(1.0),
            			n1));
            return res;
        } else {
        	// Only a lone argument, or a degree followed by one argument, is accepted.
        	throw new SAXParseException("<root> should have 1 or 2 arguments",loc);
        }
	}

}
