package com.brarovel.extensions.mathml.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A StackFrame stores information about the currently executing MathML element. 
 * In general when the handler at the top of the MathMLTreeHandler stack is called 
 * the one of the most recently created StackFrame is passed as an argument 
 * containing information for handling.
 * 
 * 
 */
public class StackFrame {
	/**
	 * Small initial capacity, since most MathML elements have only a few children.
	 */
	final List<Object> children = new ArrayList<Object>(3);
	final Map<String,String> att = new HashMap<String,String>();
	final String lname;
	
	/**
	 * Get a new frame
	 * @param lname the (local) name of the element
	 * @param atts the current SAX XML attributes
	 */
	public StackFrame(String lname, Attributes atts) {
		this.lname = lname;
		int count=atts.getLength();
		for(int i=0;i<count;i++) {
			// Keyed by local name, so two attributes with the same local name but different
			// namespaces collide. The one with the higher index wins.
			att.put(atts.getLocalName(i),atts.getValue(i));
		}
	}
	/**
	 * Add an child object representing child elements
	 * @param child
	 */
	public void addChild(Object child) {
		// Children are kept in the order added, which is document order. Handlers rely on
		// position, for example the first child.
		children.add(child);
	}
	
	/**
	 * @return the number of children
	 */
	public int getNumChildren() {
		return children.size();
	}
	
	/**
	 * @param i
	 * @return the ith child
	 */
	public Object getChild(int i) {
		return children.get(i);
	}
	
	
	/**
	 * @param attName
	 * @return the attribute value
	 */
	public String getAttributeValue(String attName) 
	{
			// Returns null when the attribute is absent.
			return att.get(attName);
	}
	
	/**
	 * @return the map of attributes mapping (local) attribute names to values
	 */
	public Map<String,String> getAttributes() {
		// This is the live map, not a copy. Changes made through it alter this frame.
		return att;
	}
	
	/**
	 * @return the local name of the element
	 */
	public String getName() {
		return lname;
	}
	
	/**
	 * @return the list of children
	 */
	public List<Object> getChildren() {
		// This is the live list, not a copy. Other objects built from it share it.
		return children;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("frame: ");
		sb.append(lname);
		if(att.size()>0) {
			sb.append(" {");
			int ii=0;
			for(Map.Entry<String,String> e:att.entrySet()) {
				if(ii++>0) sb.append(',');
				sb.append(e.getKey()).append("=").append(e.getValue());
			}
			sb.append("}\n");
		}
		// Children are not included in this output.
		return  sb.toString();
	}
}
