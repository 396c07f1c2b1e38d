package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Handler for &lt;semantics&gt; element.  
 * 
 * The first child represents the expression.
 * Later children may contain additional "annotations".
 * Unknown elements inside the semantics element are ignored.
 * 
 */
public class SemanticHandler extends AbstractHandler 
	implements StartTagHandler
{

	/**
	 * Needed to swap the document's unknown-element handler while inside <semantics>.
	 */
	final MathMLDocumentHandler mdh;
	TagHandler oldUnsupportedHandler;
	/**
	 * Nesting level of open <semantics> elements. It is 0 outside any of them and reset at
	 * document start.
	 */
	int depth;

	public SemanticHandler(Jep jep,MathMLDocumentHandler mdh) {
		super(jep);
		this.mdh = mdh;
	}

	@Override
	public Object  handle(StackFrame frame, Locator locator) {
		// Only the outermost element returns nodes. Closing a nested one while an outer one is
		// still open yields null.
		depth--;
		if(depth>0) return null;
		
		// Restore the handler saved when the outermost element opened, so unknown elements outside
		// <semantics> are treated normally again.
		mdh.setUnknownHandler(oldUnsupportedHandler);
		
		List<Node> nodes = new ArrayList<Node>();
		// Only Node children are kept, in document order, so the first entry is the expression.
		// Null results from ignored annotations drop out here.
		for(Object o: frame.getChildren()) {
			if(o instanceof Node) {
				nodes.add((Node) o);
			}
		}
		
		return nodes.toArray(new Node[0]);
	}


	@Override
	public void endDoc() throws SAXException {
		// A non-zero depth means some start had no matching handle call.
		if(depth!=0) 
			throw new SAXException("Unclosed <semantics> element");
	}

	@Override
	public void start(StackFrame frame, Locator locator) {
		depth++;
		// top level check
		if(depth==1) {
			// Saved once, at the outermost start only, so nested starts cannot overwrite it with
			// the NullHandler.
			oldUnsupportedHandler = mdh.getUnknownHandler();
			mdh.setUnknownHandler(NullHandler.getInstance());
		}
	}

	@Override
	public void startDoc() {
		depth = 0;
	}
	
}
