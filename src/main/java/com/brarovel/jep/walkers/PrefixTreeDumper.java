/*
 * Prints an expression tree as an indented outline. The prefix walk visits each node before its
 * children, and each visit writes the node's string form on its own line, indented one space per
 * level of depth. The root is visited at depth 0 and starts at column zero; its direct children
 * get one space.
 */
package com.brarovel.jep.walkers;

import com.brarovel.jep.JepException;
import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.io.PrintStream;

/**
 * General tree dumper class. 
 * 
 */
public class PrefixTreeDumper extends PrefixTreeWalker {

	/**
	 * Destination for every line; the no-argument constructor points it at standard output.
	 */
	PrintStream out=null;
	
	public PrefixTreeDumper() {
		out = System.out;
	}
	
	public PrefixTreeDumper(PrintStream stream){
		out=stream;
	}
	
	/**
	 * Dump the selected tree.
	 * @param node the top node of the tree.
	 * @throws JepException 
	 */
	public void dump(Node node) throws JepException {
		walk(node);
	}

	@Override
	protected void visit(ASTConstant node, int nchildren, int depth) {
		output(node, depth);
	}

	@Override
	protected void visit(ASTFunNode node, int nchildren, int depth) {
		output(node, depth);
	}

	@Override
	protected void visit(ASTOpNode node, int nchildren, int depth) {
		output(node, depth);
	}

	@Override
	protected void visit(ASTVarNode node, int nchildren, int depth) {
		output(node, depth);
	}

	protected void output(Node n, int depth) {
		// For a node at depth 2, two spaces are printed before its text.
		for(int i=0;i<depth;i++) out.print(' ');
		out.println(n);		
	}
	
}
