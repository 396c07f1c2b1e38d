package com.brarovel.jep;

import com.brarovel.jep.parser.ASTConstant;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTOpNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.List;

/**
 * A factory responsible for creating nodes.
 */
public class NodeFactory implements JepComponent {

	/**
	 * Required for serialisation support. 
	 */
	private static final long serialVersionUID = 300L;

	/**
	 * These fields are transient, so after deserialization they are null until init runs again,
	 * which Jep.readObject triggers through reinitializeComponents.
	 */
	protected transient Evaluator ev;
	protected transient VariableTable vt;
	protected transient Jep j;
	
	/** {@inheritDoc} */
        @Override
	public void init(Jep jep) {
		// The evaluator and variable table are cached here. If Jep swaps either one, this init
		// must run again, which Jep.setComponent does.
		j = jep;
		ev = j.getEvaluator();
		vt = j.getVariableTable();
	}

	/**
	 * Helper method for setting the children of a node.
	 *
	 * @param node the node to receive the children
	 * @param children the children to copy
	 */
	public void copyChildren(Node node, Node... children) {
		// Children are added in array order at indexes 0 to n-1 between open and close; an empty
		// array yields a node with no children.
		int nchild = children.length;
		node.jjtOpen();
		for(int i=0; i<nchild; ++i) {
			node.jjtAddChild(children[i], i);
		}
		node.jjtClose();
	}

	/**
	 * Helper method to create a constant node.
	 * 
	 * @param value the actual value of the constant
	 * @return new constant node
	 * @throws ParseException if this fails 
	 */
	public ASTConstant buildConstantNode(Object value) throws ParseException {
		ASTConstant node = new ASTConstant(5);
		node.setValue(value);
		return node;
	}
	
	/**
	 * Helper method to create a constant node from a one with a known value.
	 * 
	 * @param node the node which contains a value
	 * @return new constant node with the same value
	 * @throws ParseException if this fails 
	 */
	public ASTConstant buildConstantNode(ASTConstant node) throws ParseException {
		return buildConstantNode(node.getValue());
	}

	/**
	 * Helper method to create a constant node by evaluating function.
	 * 
	 * @param pfmc the function command
	 * @param children the arguments to the function
	 * @return new constant node
	 * @throws ParseException if this fails 
	 */
	public ASTConstant buildConstantNode(PostfixMathCommandI pfmc, Node... children) throws ParseException {
		// Builds a throwaway function node named tmpfun and evaluates it at once. Argument-count
		// errors and evaluation errors both surface as ParseException.
		Node funNode = buildFunctionNode("tmpfun", pfmc, children);
		Object val;
		try {
			val = ev.eval(funNode);
		} catch (EvaluationException e) {
			throw new ParseException(e);
		}
		return buildConstantNode(val);
	}
	
	/**
	 * Helper method to create a constant node by evaluating an operator.
	 * 
	 * @param op the operator command to execute
	 * @param children the arguments
	 * @return new constant node
	 * @throws ParseException if this fails 
	 */
	public ASTConstant buildConstantNode(Operator op, Node... children) throws ParseException {
		return buildConstantNode(op.getPFMC(), children);
	}

	/**
	 * Helper method to create a variable node from a an existing one.
	 * 
	 * @param node the node which contains the variable
	 * @return new variable node
	 * @throws ParseException if this fails 
	 */
	public ASTVarNode buildVariableNode(ASTVarNode node) throws ParseException {
		return buildVariableNode(node.getVar());
	}

	/**
	 * Helper method to create a variable node.
	 * 
	 * @param var the variable for this node
	 * @return new variable node
	 * @throws ParseException if this fails 
	 */
	public ASTVarNode buildVariableNode(Variable var) throws ParseException{
		ASTVarNode node = new ASTVarNode(3);
		node.setVar(var);
		return node;
	}

	/**
	 * Helper method to create a variable using a variable name.
	 * The variable is added to the variable table.
	 * 
	 * @param name the name of the variable
	 * @return new variable node
	 * @throws ParseException if this fails 
	 */
	public ASTVarNode buildVariableNode(String name) throws ParseException{
		ASTVarNode node = new ASTVarNode(3);
		// Registers the name in the variable table as a side effect.
		Variable var = vt.addVariable(name);
		node.setVar(var);
		return buildVariableNode(var);
	}
	

        /**
         * Helper method to create a variable using a variable name,
         * but checking if allowed if undeclared names allowed.
         * 
         * @param name the name of the variable
         * @return new variable node
         * @throws ParseException if this fails 
         */
	public ASTVarNode buildVariableNodeCheckUndeclared(String name) throws ParseException{
	    // Unknown names are rejected only when undeclared variables are disallowed; otherwise the
	    // name is added to the table.
	    if(!j.getAllowUndeclared()&&vt.getVariable(name)==null)
	        throw new ParseException(
	                MessageFormat.format(JepMessages.getString("NodeFactory.VariableUndefined"),
	                        name));
            
	    return buildVariableNode(name);
	}
	
	/**
	 * Helper method to create an operator node.
	 * 
	 * @param op the operator
	 * @param arguments the arguments
	 * @return new operator node
	 * @throws ParseException if this fails 
	 */
	public ASTOpNode buildOperatorNode(Operator op, Node... arguments) throws ParseException{
		ASTOpNode res = new ASTOpNode(2);
		res.setOperator(op);
		copyChildren(res, arguments);
		return res;
	}

	/**
	 * Helper method to create an operator node.
	 * 
	 * @param op the operator
	 * @param arguments the arguments
	 * @return new operator node
	 * @throws ParseException if this fails 
	 */
	public ASTOpNode buildOperatorNode(Operator op, List<Node> arguments) throws ParseException{
		return buildOperatorNode(op, arguments.toArray(new Node[arguments.size()]));
	}

	/**
	 * Builds an operator node without its children
	 * @param op the operator
	 * @return the new operator node
	 */
	public ASTOpNode buildUnfinishedOperatorNode(Operator op)  {
		// Children are left for the caller to attach.
		ASTOpNode res = new ASTOpNode(2);
		res.setOperator(op);
		return res;
	}

	/**
	 * Helper method to create an function node.
	 * 
	 * @param name the functions name
	 * @param pfmc the function command
	 * @param arguments the arguments
	 * @return new function node
	 * @throws ParseException if this fails 
	 */
	public ASTFunNode buildFunctionNode(String name, PostfixMathCommandI pfmc, Node... arguments) throws ParseException {
		// Arity is checked before the node is created, so a node with the wrong argument count is
		// never built.
		if(!pfmc.checkNumberOfParameters(arguments.length))
			throw new ParseException(MessageFormat.format(JepMessages.getString("functions.IncorrectNumberOfArguments"),
						name, arguments.length));
		ASTFunNode res = new ASTFunNode(4);
		res.setFunction(name,pfmc);
		copyChildren(res, arguments);
		return res;
	}
	
	/**
	 * Helper method to create an function node.
	 * 
	 * @param name the functions name
	 * @param pfmc the function command
	 * @param arguments the arguments
	 * @return new function node
	 * @throws ParseException if this fails 
	 */
	public ASTFunNode buildFunctionNode(String name, PostfixMathCommandI pfmc, List<Node> arguments) throws ParseException {
		return buildFunctionNode(name, pfmc, arguments.toArray(new Node[arguments.size()]));
	}

	/**
	 * Helper method to create an function node by matching an existing function node.
	 * 
	 * @param node the existing function node
	 * @param arguments the arguments
	 * @return new function node
	 * @throws ParseException if this fails 
	 */
	public ASTFunNode buildFunctionNode(ASTFunNode node, Node... arguments) throws ParseException {
		return buildFunctionNode(node.getName(), node.getPFMC(), arguments);
	}
	
        @Override
	/* non-init version */
	public JepComponent getLightWeightInstance() {
	    // Returns a fresh instance with no Jep references; init must run before any method that
	    // uses j, ev or vt.
	    return new NodeFactory();
	}
}
