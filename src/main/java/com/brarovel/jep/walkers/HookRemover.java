/*
 * Removes hooks from every node of a tree in a postfix walk, and each of the four node visits
 * calls doRemoveHook. What gets removed depends on the constructor: with no key, every hook; with
 * a key only, that hook; with a key and a value, that hook only where the node's value equals it.
 */
package com.brarovel.jep.walkers;

import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.util.Collection;

/**
 * Class to remove hooks from node using a walker
 */
public class HookRemover extends PostfixTreeWalker 
{
	final Node.HookKey hook;
	final Object value;
	
  /**
   * A null hook key selects removal of all hooks in doRemoveHook.
   */
  public HookRemover()
  {
    this.hook = null;
    this.value = null;
  }
	
	public HookRemover(Node.HookKey hook)
	{
		this.hook = hook;
		this.value = null;
	}
	
	public HookRemover(Node.HookKey hook, Object value)
	{
		this.hook=hook;
		this.value=value;
	}
	
	public void removeHooks(Node top) throws JepException
	{
		walk(top);
	}

	private void doRemoveHook(Node node)
	{
	  if(hook==null)
	  {
	    Collection<Node.HookKey> keys = node.hookKeys();
	    // A node that reports null for its keys is left as it is.
	    if(keys==null) return;
	    for(Node.HookKey key : keys)
	    {
	      node.removeHook(key);
	    }
	    return;
	  }
	    
			
		if(value==null)
		{
			node.removeHook(hook);
		}
		else 
		{
			Object nodeval = node.getHook(hook);
			// value is non-null on this branch, and equals returns false for a null nodeval, so a
			// node without a matching value keeps its hook.
			if(value.equals(nodeval))
			{
				node.removeHook(hook);
			}
			
		}
		
		
	}

	@Override
	protected void visit(ASTFunNode node, int nchildren, int depth) {
		doRemoveHook(node);
	}

	@Override
	protected void visit(ASTOpNode node, int nchildren, int depth) {
		doRemoveHook(node);
	}

	@Override
	protected void visit(ASTVarNode node, int nchildren, int depth) {
		doRemoveHook(node);
	}

	@Override
	protected void visit(ASTConstant node, int nchildren, int depth) {
		doRemoveHook(node);
	}
}
