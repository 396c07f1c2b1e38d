package com.brarovel.jep.parser;

import com.brarovel.jep.Operator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;

/******************************************************************
Used by AST traversal.
Marks the start of an expression
*******************************************************************/
public class ASTStart extends SimpleNode
{

	/** Constructor, with identification number.
		@param id identifier number.
	*/
	public ASTStart(int id)
	{
		// jjtAccept is not overridden, so visiting this node goes to SimpleNode.jjtAccept and
		// raises its illegal-node-type error.
		super(id);
	}
	
	/*
	*  @see com.brarovel.jep.parser.Node#getName()
	*/
	@Override
	public String getName() {
		// The root carries no name, operator, function, value or variable; every accessor here
		// returns null.
		return null;
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getOperator()
	*/
	@Override
	public Operator getOperator() {
		return null;
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getPFMC()
	*/
	@Override
	public PostfixMathCommandI getPFMC() {
		return null;
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getValue()
	*/
	@Override
	public	Object getValue() {
		return null;
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getVar()
	*/
	@Override
	public Variable getVar() {
		return null;
	}

}
