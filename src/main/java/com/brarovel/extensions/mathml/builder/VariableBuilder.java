package com.brarovel.extensions.mathml.builder;

import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * A builder for JEP variable nodes, converting them to MathML &lt;ci&gt; elements.
 * 
 */
public class VariableBuilder implements MathMLFragmentBuilder {
	final Map<String, String> constants = new HashMap<String, String>();
	final Map<String, String> entities = new HashMap<String, String>();

	/**
	 * Version 1 consults only entities and version 2 only constants. Any other value turns every
	 * variable into a ci.
	 */
	int version = 2;

	/**
	 * A Jep variable is converted to a &lt;ci&gt; element. Additional output occurs
	 * depending on the value of {@link #version}
	 * @param n A JEP variable node (cast from com.brarovel.jep.parser.Node)
	 * @param d The w3c Document for which the fragment is destined
	 * @param db a reference to the MathMLDocumentBuilder
	 * @return a &lt;ci&gt; element, a &lt;cn&gt; element if {@link #version} == 1,
	 * or a constant element if {@link #version} == 2
	 */
	@Override
	public Element build(Node n, Document d, MathMLDocumentBuilder db) {
		if (version == 1) {
			if (entities.containsKey(n.getName())) {
				String att = entities.get(n.getName());
				Element e = db.createElement("cn", d);
				db.setAttribute(e, "type", "constant");
				// The entity name is added as plain text inside a cn of type "constant", not as an
				// entity reference node.
				Text t = d.createTextNode(att);
				e.appendChild(t);
				return e;
			}
		} else if (version == 2) {
			if (constants.containsKey(n.getName())) {
				String att = constants.get(n.getName());
				// The stored name is lowercased and becomes an empty element, e.g. "ImaginaryI"
				// gives imaginaryi.
				Element e = db.createElement(att.toLowerCase(), d);
				return e;
			}
		}
		Element e = db.createElement("ci", d);
		// Map lookups use n.getName(), but the text comes from the Variable. A node that is not an
		// ASTVarNode fails this cast with ClassCastException.
		Variable var = ((ASTVarNode) n).getVar();
		Text tn = d.createTextNode(var.getName());
		e.appendChild(tn);
		return e;
	}

	/**
	 * Adds a mapping between JEP constants and MathML2 constants.  The element will be converted to a lowercase string and used as the MathML element name. e.g.  
	 * putConstant("I","ImaginaryI");
	 * putConstant("NAN","NotANumber")
	 * putConstant("E","exponentiale");
	 * <br>
	 * @param key a JEP variable name
	 * @param value a MathML element name case-insensitively (e.g. "eulergamma") 
	 * @return any previous mapping
	 */
	public String putConstant(String key, String value) {
		return constants.put(key, value);
	}

	/**
	 * Adds a mapping from some custom JEP constants to specific XML entities. (MathML1 only).
	 * @param key a JEP variable name
	 * @param value an XML entity name
	 * @return any previous mapping
	 */
	public String putEntity(String key, String value) {
		return entities.put(key, value);
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * set the MathML version which determines whether constants and/or entities are used.
	 * @param version the version to set
	 */
	@Deprecated
	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the constants
	 */
	public Map<String, String> getConstants() {
		// Returns the live map, so changes made through it alter later lookups.
		return constants;
	}

	/**
	 * @return the entities
	 */
	public Map<String, String> getEntities() {
		return entities;
	}
}
