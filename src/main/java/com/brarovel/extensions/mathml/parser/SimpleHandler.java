package com.brarovel.extensions.mathml.parser;

import java.util.List;
import java.util.Map;

import org.xml.sax.Locator;

/**
 * Method handler that returns a TreeNode object containing the 
 * attributes and the full children.
 * It never throws an exception.
 * 
 */
public class SimpleHandler implements TagHandler {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object handle(StackFrame frame, Locator locator) {
		// The node holds the frame's own attribute map and child list, not copies. Later changes
		// through the frame show in the node.
		return new TreeNode(frame.getName(),frame.getAttributes(),frame.getChildren());
	}
	
	/**
	 * A general node in a tree, containing the 
	 * element name, attributes and children.
	 */
	public static class TreeNode {
		
		final String name;
		final Map<String,String> att;
		final List<Object> children;
		/**
		 * Constructor
		 * @param name
		 * @param att
		 * @param children
		 */
		public TreeNode(String name, Map<String,String> att, List<Object> children) {
			this.name = name;
			this.att = att;
			this.children = children;
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(name);
			// Attributes appear in HashMap iteration order, not document order.
			if(att.size()>0) {
				sb.append(" {");
				int ii=0;
				for(Map.Entry<String,String> e:att.entrySet()) {
					if(ii++>0) sb.append(',');
					sb.append(e.getKey()).append("=").append(e.getValue());
				}
				sb.append("}\n");
			}
			for(Object c:children) {
				// Each line of a child's text gets one '-' prefix, so a grandchild's lines carry
				// "--". The dashes mark nesting depth.
				for(String s:c.toString().split("\n")) {
					sb.append("-").append(s).append("\n");
				}
			}
			return sb.toString();
		}
	}
}
