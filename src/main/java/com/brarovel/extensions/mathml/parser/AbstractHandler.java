package com.brarovel.extensions.mathml.parser;

import com.brarovel.jep.FunctionTable;
import com.brarovel.jep.Jep;
import com.brarovel.jep.NodeFactory;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.OperatorTableI;
import com.brarovel.jep.VariableTable;
import com.brarovel.jep.parser.Node;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Locator;
import org.xml.sax.SAXParseException;

/**
 * Base for tag handlers. It keeps references to the Jep components taken from the given Jep when
 * constructed.
 */
public abstract class AbstractHandler implements TagHandler {
	
	protected final Jep jep;
	protected final NodeFactory nf;
	protected final OperatorTableI ot;
	protected final NumberFactory numf;
	protected final FunctionTable ft;
	protected final VariableTable vt;
	
	public AbstractHandler(Jep j) {
		super();
		jep=j;
		nf=jep.getNodeFactory();
		ot = jep.getOperatorTable();
		numf = jep.getNumberFactory();
		ft = jep.getFunctionTable();
		vt = jep.getVariableTable();
	}

	/**
	 * Convert object to a node, if possible
	 * @throws SAXParseException if the object is not a node
	 */
	protected Node convertToNode(StackFrame fr, Object o, Locator locator) throws SAXParseException {
		if(o instanceof Node) return (Node) o;
		throw new SAXParseException("&lt;"+fr.getName()+"&gt; Argument "+o+"should have been of type node", locator);	
	}

	/**
	 * Convert children to nodes
	 * @param offset number of children to ignore
	 * @throws SAXParseException if a child is not a node
	 */
	protected Node[] convertChildrenToNodes(StackFrame fr, int offset, Locator locator) throws SAXParseException {
		// The first offset children are skipped, so offset must not exceed the child count or the
		// array size is negative. For example, 4 children with offset 1 give 3 nodes from children
		// 1 to 3.
		int noChildren = fr.getNumChildren();
		Node[] res = new Node[noChildren-offset];
		for(int i=0; i<res.length; i++) {
			Object a = fr.getChild(i+offset);
			res[i] = convertToNode(fr,a, locator);
		}
		return res;
	}
	
	/**
	 * Collect the children of a stack frame which are nodes into an array, skipping all other children
	 */
	protected Node[] jepNodesAsArray(StackFrame sf, Locator locator) {
		// Non-node children such as strings, arrays or null are dropped silently, whereas
		// convertChildrenToNodes throws on them.
		List<Node> l = new ArrayList<Node>();
		for(Object o: sf.getChildren()) {
			if(o instanceof Node) {
				l.add((Node)o);
			}
		}
		return l.toArray(new Node[0]);
	}
	
	/**
	 * Convert children to a flat array of nodes
	 */
	protected Node[] jepNodesToFlatArray(StackFrame sf, Locator locator) {
		return jepNodesToFlatList(sf).toArray(new Node[0]);
	}

	/**
	 * Convert children to a flat list of nodes
	 */
	protected List<Node> jepNodesToFlatList(StackFrame sf) {
		ArrayList<Node> l = new ArrayList<Node>();
		for(Object o: sf.getChildren()) {
			addNodeToList(l, o);
		}
		return l;
	}
	
	/**
	 * Elements of a Node[] are added in their order. Any other object, including null, adds
	 * nothing.
	 */
	private void addNodeToList(List<Node> l, Object o) {
		if(o instanceof Node) l.add((Node)o);
		if(o instanceof Node[]) {
			for(Node n: (Node[])o) {
				addNodeToList(l,n);
			}
		}
	}

	public Jep getJep() {
		return jep;
	}

	public NodeFactory getNf() {
		return nf;
	}

	public OperatorTableI getOt() {
		return ot;
	}

	public NumberFactory getNumf() {
		return numf;
	}

	public FunctionTable getFt() {
		return ft;
	}
}
