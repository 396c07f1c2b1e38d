package com.brarovel.jep.parser;

import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParserVisitor;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;

/******************************************************************
Used by AST traversal.
A constant, as a parsed entity.
*******************************************************************/

public class ASTConstant extends SimpleNode
{
	
	/** the constant value. */
	private Object value;

	/** Constructor.  Pass ID of token type to supercons.
	@param id token id for this node
	*/
	public ASTConstant(int id)
	{
		super(id);
	}

	/** set the value of the constant.
		@param val new value.
	*/
	public	void setValue(Object val)
	{
		value = val;
	}
	/*
	*  @see com.brarovel.jep.parser.Node#getValue()
	*/
	@Override
	public Object getValue()
	{
		return	value;
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.parser.Node#jjtAccept(com.brarovel.jep.ParserVisitor, java.lang.Object)
	 */
	@Override
	public Object	jjtAccept(ParserVisitor visitor, Object data) throws JepException
	{
		return visitor.visit(this, data);
	}

	/** Output value as string */
	@Override
	public String toString()
	{
		// The message bundle prefix followed by the value; a null value prints as "null".
		return	JepMessages.getString("parser.ASTConstant.Constant") + getValue();
	}

	
	/**
	 * A constant has no name, operator, function or variable, so these accessors all return null.
	 */
	@Override
	public String getName() {
		return null;
	}

	@Override
	public Operator getOperator() {
		return null;
	}

	@Override
	public PostfixMathCommandI getPFMC() {
		return null;
	}

	@Override
	public Variable getVar() {
		return null;
	}

}
