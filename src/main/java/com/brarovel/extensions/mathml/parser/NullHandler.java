/*
 * Discards an element by returning null, so the parent frame receives a null child in its place.
 */
package com.brarovel.extensions.mathml.parser;

import org.xml.sax.Locator;

public class NullHandler implements TagHandler {
	final static NullHandler instance = new NullHandler();

	public Object handle(StackFrame fr, Locator l) {
		return null;
	}

	/**
	 * @return the instance
	 */
	public static NullHandler getInstance() {
		return instance;
	}
	
	
}
