package com.brarovel.jep.parser;

import com.brarovel.jep.JepException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Operator;
import com.brarovel.jep.ParserVisitor;

import java.text.MessageFormat;

/******************************************************************
Used by AST traversal.
A node representing an operator, in the parse tree.
Note that ASTOpNode is a subclass of ASTFunNode.
*******************************************************************/

public class ASTOpNode extends ASTFunNode
{
	
	/** The operator */
	private Operator opID = null;

	/** Constructor, with identifier number.
		@param id identifier number.
	*/
	public ASTOpNode(int id)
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

	/*
	*  Sets the operator id and the corresponding pfmc
	*/
	public	void setOperator(Operator op)
	{
		opID = op;
		// Taking pfmc from the operator means getPFMC works the same for operator and function
		// nodes.
		pfmc = op.getPFMC();
	}
	
	/** Output operator as string. */
	@Override
	public String toString()
	{
		// Requires setOperator to have been called, since opID starts as null.
		return	MessageFormat.format(JepMessages.getString("parser.ASTOpNode.Operator"), opID.getName());
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getName()
	*/
	@Override
	public	String getName()
	{
		// The name comes from the operator, not from the name field in ASTFunNode.
		return opID.getName();
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getOperator()
	*/
	@Override
	public	Operator	getOperator()
	{
		return	opID;
	}

}
