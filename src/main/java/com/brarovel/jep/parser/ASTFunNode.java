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
Stores a reference to a function.
*******************************************************************/

public class ASTFunNode extends SimpleNode
{
	
	/** The function this node represents */
	protected	PostfixMathCommandI	pfmc;
	
	/** the string identifier */
	private		String			name;

	/*
	* @param id identifier id.
	*/
	public ASTFunNode(int id)
	{
		// Name and function stay null until setFunction is called.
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

	/** set function this node represents.
		@param name_in function name.
		@param pfmc_in function corresponding to the name;
	*/
	public	void setFunction(String name_in, PostfixMathCommandI pfmc_in)
	{
		// Name and function are set together. toString and getName use the name; evaluators call
		// the function through getPFMC.
		name = name_in;
		pfmc = pfmc_in;
	}
	/** output function as string. */
	@Override
	public String toString()
	{
		return	MessageFormat.format(JepMessages.getString("parser.ASTFunNode.Function"), name);
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getPFMC()
	*/
	@Override
	public PostfixMathCommandI getPFMC()
	{
		// In ASTOpNode, this field is filled from the operator by setOperator.
		return pfmc;
	}
	
	/*
	*  @see com.brarovel.jep.parser.Node#getName()
	*/
	@Override
	public	String getName()
	{
		return name;
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getOperator()
	*/
	@Override
	public	Operator getOperator() {
		// A plain function node has no operator; ASTOpNode overrides this.
		return null;
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getValue()
	*/
	@Override
	public Object getValue() {
		return null;
	}

	/*
	*  @see com.brarovel.jep.parser.Node#getVar()
	*/
	@Override
	public	Variable getVar() {
		return null;
	}

}
