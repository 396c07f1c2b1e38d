/*
 * Drives SAX parsing of MathML with a stack of frames, one per open element, under a nameless root
 * frame. Text is buffered and flushed into the top frame at each tag boundary. When an element
 * closes, its frame goes to the TagHandler registered for its name, or to the fallback handler,
 * and the returned object becomes a child of the parent frame. Start handlers are also notified
 * when their element starts and when the document starts and ends. After the document ends, the
 * children of the root frame are the results.
 */
package com.brarovel.extensions.mathml.parser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The core document handler which maintains the stack of entered
 * elements and partially processed results. The main function of handlers
 * is assigned to the {@link TagHandler} objects.
 */
public class MathMLDocumentHandler extends DefaultHandler {
	static final boolean DEBUG=false; 
	
	final Map<String,StartTagHandler> startHandlers=new HashMap<String,StartTagHandler>();
	final Map<String,TagHandler> handlers=new HashMap<String,TagHandler>();
	TagHandler unknownHandler;
	List<Object> results;
	Locator locator;
	
	final Stack<StackFrame> stack=new Stack<StackFrame>();
	/**
	 * Collects character data between tag boundaries, because SAX can split one text run across
	 * several characters calls.
	 */
	StringBuilder sb = new StringBuilder();
	
	@Override
	public void startDocument() throws SAXException {
		// The root frame collects top-level results and must be the only frame left at
		// endDocument.
		StackFrame sf = new StackFrame(null, new AttributesImpl());
		stack.clear();
		stack.push(sf);
		for(StartTagHandler sth: startHandlers.values()) {
			sth.startDoc();
		}
	}

	@Override
	public void endDocument() throws SAXException {
		if(stack.size()!=1) {
			throw new SAXException("Stack corrupted at end of document");
		}
		StackFrame frame = stack.pop();
		results = frame.getChildren();
		for(StartTagHandler sth: startHandlers.values()) {
			sth.endDoc();
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Text seen before this tag belongs to the enclosing element, so it is flushed before the
		// new frame is pushed.
		processChars();
		StackFrame frame = new StackFrame(localName, attributes);
		stack.push(frame);
		StartTagHandler sth = startHandlers.get(frame.getName());
		if(sth!=null) {
			sth.start(frame, locator);
		}
		resetChars();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Trailing text is flushed into the closing element's frame while that frame is still on
		// top of the stack.
		processChars();
		StackFrame frame = stack.pop();
		
		Object obj; 
		TagHandler handler = handlers.get(frame.getName());
		if(handler!=null) {
			obj = handler.handle(frame, locator);
		} else {
			if(unknownHandler==null) {
			throw new SAXParseException("No handler for element <"+localName+">",
					locator);
			} else {
				obj = unknownHandler.handle(frame, locator);
			}
		}
		
		// The handler's result, which may be null, becomes the next child of the enclosing frame,
		// so parents see their children's built objects in document order.
		StackFrame parentFrame = stack.peek();
		parentFrame.addChild(obj);
		resetChars();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			{
		sb.append(ch, start, length);
	}

	protected void processChars() {
		// consolidate chars
		String a = sb.toString().trim();
		if(a.length()>0) {
			// replace clusters of whitespace with a single space
			a = a.replaceAll("\\s\\s+"," ");
			stack.peek().addChild(a);
		}
	}
	
	
	protected void resetChars() {
		sb = new StringBuilder();
	}
	
	@Override
	public void setDocumentLocator(Locator l) {
		this.locator=l;
	}
	
	/**
	 * @return the results
	 */
	public List<Object> getResults() {
		return results;
	}	
	
	public TagHandler put(String key, TagHandler value) {
		// A handler that also implements StartTagHandler is registered in both maps, so it is
		// notified at element start and at document start and end.
		if(value instanceof StartTagHandler) {
			startHandlers.put(key, (StartTagHandler)value);
		}
		return handlers.put(key, value);
	}
	
	public TagHandler remove(String key) {
		startHandlers.remove(key);
		return handlers.remove(key);
	}
	
	public Map<String, StartTagHandler> getStartHandlers() {
		return startHandlers;
	}
	
	public Map<String, TagHandler> getHandlers() {
		return handlers;
	}

	public TagHandler get(String key) {
		return handlers.get(key);
	}

	/**
	 * @return the unknownHandler
	 */
	public TagHandler getUnknownHandler() {
		return unknownHandler;
	}

	/**
	 * @param unknownHandler the unknownHandler to set
	 */
	public void setUnknownHandler(TagHandler unknownHandler) {
		this.unknownHandler = unknownHandler;
	}
}
