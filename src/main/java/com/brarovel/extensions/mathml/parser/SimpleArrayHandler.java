package com.brarovel.extensions.mathml.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Locator;

/**
 * 
 * Handler that returns an array of objects representing the children.
 * Lists and arrays are flattened so nested arrays are not possible and
 * null's are dropped. 
 * 
 */
public class SimpleArrayHandler implements TagHandler {

	static final boolean DEBUG=false;

	@Override
	public Object handle(StackFrame frame, Locator locator) {
		// Example: children a, [b, null, [c]] and a List of d give the flat array [a, b, c, d].
		List<Object> l = new ArrayList<Object>();
		for(Object c: frame.getChildren()) {
			doChild(l,c,1);
		}
		return l.toArray();
	}

	/**
	 * Recursively travels the children of c.
	 * Null is dropped.
	 * Arrays and Lists are copied to l.
	 * All other objects are added as a single entry.
	 * @param l the output list 
	 * @param c the object 
	 * @param d the current depth 
	 */
	protected void doChild(List<Object> l, Object c,int d) {
		// Null children are dropped at every level, not only at the top.
		if(c==null) return;
		// Arrays and Lists are expanded recursively to any depth, so the result never contains a
		// nested array or List.
		if(c instanceof Object[]) {
			for(Object child:(Object[])c) {
				doChild(l,child,d+1);
			}
		} else if (c instanceof List) {
			for(Object child:(List<?>)c) {
				doChild(l,child,d+1);
			}
		} else {
			l.add(c);
		}
	}
	
	/**
	 * This handler keeps no state, so one shared instance serves every element.
	 */
	static final SimpleArrayHandler instance = new SimpleArrayHandler();
	
	/**
	 * @return singleton instance
	 */
	public static SimpleArrayHandler getInstance() {
		return instance;
	}
}
