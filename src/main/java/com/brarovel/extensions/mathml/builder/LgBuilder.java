/*
 * Builds a base-2 logarithm as MathML: an apply holding a log element, a logbase wrapping a cn
 * with text 2, and the node's first child converted by the document builder.
 */
package com.brarovel.extensions.mathml.builder;

import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.Node;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/** Builder for base 2 logarithm */
public class LgBuilder  implements MathMLFragmentBuilder{
	@Override
	public Element build(Node n, Document d, MathMLDocumentBuilder db)
	throws JepException {
		Element res = db.createElement("apply", d);
		Element fun = db.createElement("log",d);
		Element logbase = db.createElement("logbase", d);
		Element baseCN = db.createElement("cn",d);
		Text baseText= d.createTextNode("2");
		// The node needs at least one child, and only child 0 is converted.
		Element arg = db.buildChild(n.jjtGetChild(0), d);

		baseCN.appendChild(baseText);
		logbase.appendChild(baseCN);

		res.appendChild(fun);
		res.appendChild(logbase);
		res.appendChild(arg);

		return res;
	}
}
