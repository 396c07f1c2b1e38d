/*
 * Turns the annotation children of a semantics element into parser results. An annotation-xml with
 * the MathML-Content encoding yields its converted nodes as a flat array from jepNodesToFlatArray.
 * Other encodings and plain annotation elements yield null. Any other element name is rejected
 * with a SAXParseException carrying the locator.
 */
package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.Jep;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Acts on
 * 
 * <pre>
 *      &lt;semantics&gt;
 *      &lt;annotation-xml encoding="MathML-Content"&gt;
 *      &lt;annotation encoding="maxima"&gt;load (picleba)$ resimplify: true$&lt;/annotation&gt;
 *      &lt;annotation encoding="sage"/&gt;
 *      &lt;/semantics&gt;
 * </pre>
 * 
 */
public class AnnotationHandler extends AbstractHandler {

	public AnnotationHandler(Jep jep) {
		super(jep);
	}

	@Override
	public Object handle(StackFrame frame, Locator loc) throws SAXParseException {
		if(frame.getName().equals("annotation-xml")) {
			String encoding = frame.getAttributeValue("encoding");
			// A missing encoding is an error rather than being treated as content.
			if(encoding==null) throw new SAXParseException("<annotation-xml>, the encoding attribute must be supplied",loc);
			if(encoding.equals("MathML-Content")) {
				return jepNodesToFlatArray(frame, loc);
			} else {
				return null;
			}
				
		}
		else if(frame.getName().equals("annotation")) {
			return null;
		}
		else throw new SAXParseException("AnnotationHandler: unknown element type <"+frame.getName()+">",loc);

	}

}
