package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Wrapper element for functions when applying <apply>. Does not generate
 * useful content for JEP - used to get around the fact that JEP identifies
 * functions by name alone and there is no way to indicate the function in
 * the formula.
 * 
 *<fn>
 *<msup>
 *  <mi>sin</mi>
 *  <mn>2</mn>
 *</msup>
 *</fn>
 *<fn>
 *<power/>
 *<apply><sin/><ci>x</ci></apply>
 *<cn type="integer">2</cn>
 *</fn>
 *
 * Only a single &lt;ci&gt; child naming the function is supported.
 */
public class FnHandler extends AbstractHandler {

	public FnHandler(Jep jep) {
		super(jep);
	}

	@Override
	public Object handle(StackFrame frame, Locator loc) throws SAXParseException {
		if(frame.getNumChildren()!=1) throw new SAXParseException("<fn> should only have one child.",loc);
		Node node = convertToNode(frame, frame.getChild(0), loc);
		
		// The <ci> child was built as a variable node, so its name is removed from the variable
		// table. The function is then looked up under that name.
		if(node instanceof ASTVarNode) {
			String name = node.getName();
			if(ft.getFunction(name)==null) throw new SAXParseException("<fn> names an unknown function: "+name,loc);
			vt.remove(name);
			return new FunctionElement(name, ft.getFunction(name));
		}
		throw new SAXParseException("<fn> child should be a <ci> element",loc);
	}
	
	
}
