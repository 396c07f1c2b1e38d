package com.brarovel.jep.parser;

import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParserVisitor;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;

import java.text.MessageFormat;

/******************************************************************
Used by AST traversal.
Represents a variable in the parse tree */ 
public class ASTVarNode extends SimpleNode
{

	/** the variable represented by this node. */
	private Variable var = null;

	/** Constructor.  Pass ID of token type to supercons.
		@param id identifier number.
	*/
	public ASTVarNode(int id)
	{
		super(id);
	}
	
	/* (non-Javadoc)
	 * @see com.brarovel.jep.parser.Node#jjtAccept(com.brarovel.jep.ParserVisitor, java.lang.Object)
	 */
	@Override
	public Object	jjtAccept(ParserVisitor visitor, Object data) throws JepException
	{
		return visitor.visit(this, data);
	}

	/** Sets the variable this node represents. 
		@param variable the variable
	*/
	public void setVar(Variable variable)
	{
		// The thread-safe classes still depend on this binding, because they take the variable's
		// name from it.
		var = variable;
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getVar()
	*/
	@Override
	public Variable getVar()
	{
		return	var;
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getName()
	*/
	@Override
	public String getName()
	{
		// Null until setVar is called; getValue and toString tolerate that.
		return	(var==null)?null:var.getName();
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getValue()
	*/
	@Override
	public Object getValue()
	{
		if(var==null) return null;
		// Reads the bound variable's current value at call time.
		return var.getValue();
	}

	/** Output as string.
	*/
	@Override
	public String toString()
	{
		return	MessageFormat.format(JepMessages.getString("parser.ASTVarNode.Variable"), getName());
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

}
