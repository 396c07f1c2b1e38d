/*
 * Builds a Jep expression node for an <apply> element from the objects its children already
 * produced. The first child selects what to apply, and the remaining children become the
 * arguments. Function heads arrive as FunctionElement objects from IdentifierHandler, and each
 * argument must already be a Node. Jep ParseExceptions are rewrapped as SAXParseExceptions that
 * carry the document locator.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.Node;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

public class ApplyHandler extends AbstractHandler {

	public ApplyHandler(Jep j) {
		super(j);
	}

	@Override
	public Object handle(StackFrame fr, Locator locator) throws SAXParseException {
		if(fr.getNumChildren()<1)
			throw new SAXParseException("Element <apply> should have at least one child", locator);
		Object op = fr.getChild(0);
		// The argument count excludes the head, so <apply><plus/><ci>x</ci><cn>1</cn></apply>
		// gives np = 2.
		int np = fr.getNumChildren()-1;
		if(op==null)  {
			throw new SAXParseException("First child of <apply/> is null", locator);
		}
		// A special handler receives the whole frame and handles its own arguments, so no count
		// check or Node conversion happens here.
		if(op instanceof SpecialFunctionHandler) {
			try {
				return ((SpecialFunctionHandler)op).apply(this, fr, locator);
			} catch (ParseException e) {
				throw new SAXParseException(e.getMessage(), locator, e);
			}
		}
		if(op instanceof Operator) {
			Operator o = (Operator)op;
			PostfixMathCommandI pfmc = o.getPFMC();
			// Arity is checked against the operator's command before any child is converted.
			if(!pfmc.checkNumberOfParameters(np)) {
				throw new SAXParseException("Invalid number of children ("+np+")for operator "+o.getName(), locator);
			}
			Node[] nn = new Node[np];
			for(int i=0; i<np; i++) {
				Object ci = fr.getChild(i+1);
				Node ni = convertToNode(fr,ci, locator);
				nn[i]=ni;
			}
			try {
				Node a = nf.buildOperatorNode((Operator)op, nn);
				return a;
			} catch (ParseException e) {
				throw new SAXParseException(e.getMessage(), locator, e);
			}
		}
		// Follows the same path as operators, but the node is built by name with the command that
		// was looked up when the <ci type="fn"> element was handled.
		if(op instanceof FunctionElement) {
			FunctionElement el = (FunctionElement)op;
			if(!el.getPfmc().checkNumberOfParameters(np)) {
				throw new SAXParseException("Invalid number of children ("+np+")for function "+el.getName(), locator);
			}
			Node[] nn = new Node[np];
			for(int i=0; i<np; i++) {
				Object ci = fr.getChild(i+1);
				Node ni = convertToNode(fr,ci, locator);
				nn[i]=ni;
			}
			try {
				return nf.buildFunctionNode(el.getName(),el.getPfmc(), nn);
			} catch (ParseException e) {
				throw new SAXParseException(e.getMessage(), locator, e);
			}
		} 
		throw new SAXParseException("Currently only operator are supported for first arg of <apply> found: "
				+op.getClass().getSimpleName(), locator);
	}
}
