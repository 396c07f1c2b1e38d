/*
 * Tracks entry into and exit from <math> elements and gathers the Jep nodes built inside each one
 * into a single list for the whole document. A flag set at the start tag and cleared at the end
 * tag rejects nested or unmatched tags. startDoc resets both the flag and the collected nodes.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Handler to collate results from multiple math elements into one list.
 *
 */
public class MathTagHandler extends AbstractHandler  implements StartTagHandler {
				
	final List<Node> allResults=new ArrayList<Node>();
	boolean inMathTag=false;
	
	public MathTagHandler(Jep j) {
		super(j);
	}

	public void start(StackFrame fr, Locator l) throws SAXParseException {
		if(inMathTag) {
			throw new SAXParseException("Doubly nested <math> tag.", l);
		}
		inMathTag=true;
	}

	public Object handle(StackFrame fr, Locator l) throws SAXParseException {
		if(!inMathTag) {
			throw new SAXParseException("Closing </math> tag without matching start tag.", l);
		}
		inMathTag=false;
		// Node arrays among the children are flattened and non-node children are dropped. The list
		// is also returned, so it becomes a child of the enclosing frame.
		List<Node> res = jepNodesToFlatList(fr);
		allResults.addAll(res);
		return res;
	}
	
	public void startDoc() {
		allResults.clear();
		inMathTag=false;
	}

	public void endDoc() throws SAXException {
		// A <math> start with no matching end fails once the document ends.
		if(inMathTag) {
			throw new SAXException("Unclosed <math> tag");
		}
	}

	/**
	 * @return the results
	 */
	public List<Node> getResults() {
		return allResults;
	}

	/**
	 * @return the inMathTag
	 */
	public boolean isInMathTag() {
		return inMathTag;
	}

	/**
	 * @param inMathTag the inMathTag to set
	 */
	public void setInMathTag(boolean inMathTag) {
		this.inMathTag = inMathTag;
	}

}
