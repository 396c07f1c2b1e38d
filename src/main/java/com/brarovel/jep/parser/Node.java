package com.brarovel.jep.parser;

import com.brarovel.jep.JepException;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParserVisitor;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.stream.Stream;

/******************************************************************
Used by AST traversal.
Node interface to parse tree nodes.  Each has an identifier number.
The default implementation is SimpleNode.
*******************************************************************/

public interface Node {

	/** This method is called after the node has been made the current
		node.  It indicates that child nodes can now be added to it.
	*/
	public void jjtOpen();

	/** This method is called after all the child nodes have been
		added.
	*/
	public void jjtClose();

	/* This pair of methods are used to inform the node of its
		parent.
		@param n node parent.
	*/
	public void jjtSetParent(Node n);
	/** get parent of current node.
		@return parent
	*/
	public Node jjtGetParent();

	/* This method tells the node to add its argument to the node's
		list of children.
		@param n node addition.
		@param i number to add to.
	*/
	public void jjtAddChild(Node n, int i);

	/* This method returns a child node.  The children are numbered
	     from zero, left to right.
	     @param i number to get.
		 @return child at given index
	*/
	public Node jjtGetChild(int i);

	/** Return the number of children the node has. 
		@return number of children.
	*/
	public int jjtGetNumChildren();

	/** Accept method that sets up for visiting the current node, before
		calling the visit method within ParserVisitor.
		@param visitor the visitor
		@param data the parameter to be passed.
		@return result of visit operation.
		@throws com.brarovel.jep.JepException on error
	*/
	public Object jjtAccept(ParserVisitor visitor, Object data) throws JepException;

	/**
	 * Returns the value of this node when it is a constant leaf
	 * @return value
	 */
	public Object getValue();


	/** returns nodes name(identifier) if it is a var, function etc. 
		@return nodes name or null is it has none.
	*/
	public String getName();

	/**
	* @return Returns the pfmc or null if none
	*/
	public PostfixMathCommandI getPFMC();

	/**
	* @return the operator or null if not an operator node
	*/
	public Operator getOperator();

	/**
	* @return the variable of null if not a variable node
	*/
	public Variable getVar();

	/**
	 * @return an Iterable to the children
	 */
	public Iterable<Node> children();
	
	/**
	 * @return an iterator for all the children
	 */
	public Iterator<Node> childIterator();
	
	/**
	 * @return a stream of children
	 */
	public Stream<Node> childStream();
	
	/** Return the id.
		@return id.
	*/
	public	int 				getId();

	/**
	 * When adding additional data to nodes the hook interface can be used.
	 * Multiple keys can be set
	 * 
	 * <p>This method sets the value which will be returned by calls to {@link #getHook(HookKey)} 
	 * for this key.
	 * @param key the key, this will compared by object identity {@link Object#equals} is not used.
	 * @param value the new value.  Can be null.
	 * @return the old value of the key or null is it has not been set
	 */
	public Object			setHook(HookKey key,Object value);
	
	/**
	 * Returns the current value for the hook associated with the given key.
	 * @param key the key
	 * @return the value  of null if it has not been set.
	 */
	public Object			getHook(HookKey key);
	
	
	/**
	 * Returns the keys that currently have a hook on this node, or an empty collection when there
	 * are none. Keys are matched by identity, so equal but distinct keys are listed separately.
	 * SimpleNode returns them in the order they were first set.
	 */
	public Collection<HookKey> hookKeys();
	
	/**
	 * Removes the hook associated with the given key
	 * @param key key to the hook you want to remove
	 * @return the last value associated with the key or null if not set.
	 */
	public Object			removeHook(HookKey key);

	
	/**
	 * Marker interface for hook keys.
	 */
	public interface HookKey extends Serializable { }
	
}
