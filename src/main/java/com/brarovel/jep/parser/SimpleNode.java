package com.brarovel.jep.parser;

import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.ParserVisitor;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.stream.Stream;

/******************************************************************
Internal implementation of Abstract Syntax Tree Nodes.
For providing of a tree traversal system of the resulting expression.
*******************************************************************/

public abstract class SimpleNode implements Node
{

	/** Parent node */
	protected Node parent;
	/** Array of children */
	protected Node[] children;
	/** Node type identifier */
	protected final int id;
	/**
	 * Parallel arrays: vals[i] belongs to keys[i]. Both are null while no hook is set, and each
	 * add or remove changes their length by exactly one.
	 */
	protected Node.HookKey[] keys;
	protected Object[] vals;

	/**
	 * Walks the children by index and returns null slots as null. remove is not supported.
	 */
	class ChildIterator implements Iterator<Node> {
		int pos=0;

		@Override
		public boolean hasNext() {
			if(children!=null) {
				if(pos<(children.length)) return true;
				return false;
			} else {
				return false;
			}
		}

		@Override
		public Node next() {
			// Callers must check hasNext first; reading past the end throws
			// ArrayIndexOutOfBoundsException.
			return children[pos++];
		}

		@Override
		public void remove() {throw new UnsupportedOperationException();}
	}
	
	/** Constuctor.  Pass ID of token type to constuctor from constructor
		of parser.
		@param i node id.
	*/
	public SimpleNode(int i) {
		id = i;
	}

	/** Informs the node that it has been added to the tree.
	*/
	@Override
	public void jjtOpen() {}

	/** Informs the node that it has been closed.
	*/
	@Override
	public void jjtClose() {}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.parser.Node#jjtSetParent(com.brarovel.jep.parser.Node)
	 */
	@Override
	public void jjtSetParent(Node n) { parent = n; }

	/**
	* {@inheritDoc}
	*/
	@Override
	public Node jjtGetParent() { return parent; }

	/** add child node to the children.
		@param n node to add.
		@param i index at which to add the node.
	*/
	@Override
	public void jjtAddChild(Node n, int i) {
		if (children == null) {
			// The array grows to exactly i+1. Adding child 2 first gives length 3 with slots 0 and
			// 1 null, and jjtGetNumChildren then reports 3.
			children = new Node[i + 1];
		} else if (i >= children.length) {
			Node c[] = new Node[i + 1];
			System.arraycopy(children, 0, c, 0, children.length);
			children = c;
		}
		children[i] = n;
		// A null child is stored as a placeholder and gets no parent.
		if(n!=null)	n.jjtSetParent(this);
	}

	/** Get child number i
		@param i index to get.
		@return ith node.
	*/
	@Override
	public Node jjtGetChild(int i) {
		return children[i];
	}

	/** get number of children this node has.
		@return number.
	*/
	@Override
	public int jjtGetNumChildren() {
		// Counts array slots, null ones included.
		return (children == null) ? 0 : children.length;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.parser.Node#jjtAccept(com.brarovel.jep.ParserVisitor, java.lang.Object)
	 */
	@Override
	public Object jjtAccept(ParserVisitor visitor, Object data) throws JepException {
		// Node types that do not override this cannot be visited.
		throw new JepException(MessageFormat.format(JepMessages.getString("IllegalNodeTypeEncountered"),getClass().getSimpleName()));
	}

	/** get the value of all the child nodes.
		@param visitor the visitor tool.
		@param data argument.
		@return resultant children values.
		@throws com.brarovel.jep.JepException on error
	*/
	public Object childrenAccept(ParserVisitor visitor, Object data) throws JepException
	{
		if (children != null) {
			for (Node child : children) {
				// The children's results are discarded; the caller's data is returned unchanged.
				child.jjtAccept(visitor, data);
			}
			return data;
		}
		return data;
	}


	/** Return the string value of the tree.
		@param prefix a prefix for the tree.
		@return the string value of the tree
	*/
	public String toString(String prefix) { return prefix + toString(); }

	/** Output the tree with each node indented using the prefix as an indicator
		@param prefix indentation/forking.
	*/
	public void dump(String prefix) {
		System.out.println(toString(prefix));
		if (children != null) {
			for (Node child : children) {
				SimpleNode n = (SimpleNode)child;
				if (n != null) {
					n.dump(prefix + JepMessages.getString("parser.SimpleNode.Space"));
				}
			}
		}
	}

	/** Get the node identifier id.
		@return id.
	*/
	@Override
	public int getId() {
		return id;
	}


	private int getHookIndex(HookKey key) {
		if(keys==null) return -1;
		for(int i=0;i<keys.length;++i) {
			// Keys are compared by identity; equals is never called.
			if(keys[i]==key) return i;
		}
		return -1;
	}
	
	/**
	* {@inheritDoc}
	*/
	@Override
	public Object getHook(HookKey key) {
		int index = getHookIndex(key);
		if(index<0) return null;
		return vals[index];	
	}

	/**
	* {@inheritDoc}
	*/
	@Override	
	public Object setHook(HookKey key, Object value) {
		if(keys==null) {
			// The first hook allocates one-slot arrays.
			keys = new HookKey[1]; vals = new Object[1];
			keys[0] = key; vals[0] = value;
			return null;
		}
		int index = getHookIndex(key);
		if(index>=0) {
			Object old = vals[index];
			vals[index] = value;	
			return old;
		}
		{
			// expand array
			HookKey[] oldkeys = keys;
			Object[] oldvals = vals;
			int oldlen = oldkeys.length;
			// Each new key grows both arrays by one, copying all existing entries.
			keys = new HookKey[oldlen+1];
			vals = new Object[oldlen+1];
			System.arraycopy(oldkeys, 0, keys, 0, oldlen);
			System.arraycopy(oldvals, 0, vals, 0, oldlen);
			keys[oldlen] = key;
			vals[oldlen] = value;
			return null;
		}
	}

	/**
	* {@inheritDoc}
	*/
	@Override
	public Collection<HookKey> hookKeys() {
		if(keys==null) return Collections.emptyList();
		// The list is backed by the current keys array. A later add or remove replaces that array,
		// so the list does not follow those changes.
		return Arrays.asList(keys);
	}
	
	
	/**
	* {@inheritDoc}
	*/
	@Override 
	public Object removeHook(Node.HookKey key) {
		if(keys==null) return null;
		int index = getHookIndex(key);
		if(index<0) return null;
		Object res = vals[index];
		{
			// shrink arrays
			HookKey[] oldkeys = keys;
			Object[] oldvals = vals;
			int oldlen = oldkeys.length;
			// Removing the only key sets both arrays back to null, the state the other hook
			// methods treat as empty.
			if(oldlen==1) {
				keys = null;
				vals = null;
				return res;
			}
			keys = new HookKey[oldlen-1];
			vals = new Object[oldlen-1];
			// Copies the entries before and after index, closing the gap. Removing index 1 of 3
			// keys copies one entry from each side.
			System.arraycopy(oldkeys, 0, keys, 0, index);
			System.arraycopy(oldvals, 0, vals, 0, index);
			System.arraycopy(oldkeys, index+1, keys, index, oldlen-index-1);
			System.arraycopy(oldvals, index+1, vals, index, oldlen-index-1);
			return res;
		}
		
	}
	
	/**
	 * Every iterator() call starts a fresh ChildIterator at position 0, so this Iterable can be
	 * traversed more than once.
	 */
	class ChildIterable implements Iterable<Node> {

		@Override
		public Iterator<Node> iterator() {
			return childIterator();
		}
		
	}
	
	@Override
	public Iterator<Node> childIterator() {
		return new ChildIterator();
	}
	
	@Override
	public Iterable<Node> children() {
		return new ChildIterable();
	}
	
	@Override
	public Stream<Node> childStream() {
		// leaf nodes have no children array
		if(children==null) return Stream.empty();
		// The stream includes null slots left by jjtAddChild.
		return Stream.of(children);
	}
	

}
