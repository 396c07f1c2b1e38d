/*
 * Evaluates a compound assignment such as x += y. It evaluates both operands, combines them with
 * the wrapped binary command, writes the result back to the left operand and returns it. The left
 * side must be a variable, or a function node whose command implements LValueI. Any other left
 * side raises an EvaluationException.
 */
package com.brarovel.jep.misc.javaops;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.LValueI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.Stack;

public class OpEquals extends PostfixMathCommand implements CallbackEvaluationI {

	private static final long serialVersionUID = 300L;
	final PostfixMathCommandI fun;
	/**
	 * Scratch stack for commands that are neither BinaryFunction nor NaryBinaryFunction. It is
	 * cleared before each use, so nothing is carried from one evaluation to the next.
	 */
	final Stack<Object> stack = new Stack<>();
	
	/**
	 * Applies fun to args and assign to lhs
	 * @param fun the binary operation applied to the lhs and rhs values
	 */
	public OpEquals(PostfixMathCommandI fun) {
		super(2);
		this.fun = fun;
	}
	
	public PostfixMathCommandI getRoot() {
		return fun;
	}
	
	@Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException {
		if(node.jjtGetNumChildren()!=2) {
			throw new EvaluationException(MessageFormat.format( 
			        JepMessages.getString("functions.IncorrectNumberOfArgumentsExpected"),
					getName(),2));	
		}
		// The right operand is evaluated before the left is read. With x equal to 1, x += x++ adds
		// 2 and 1 and leaves x at 3.
		Object rhsVal = pv.eval(node.jjtGetChild(1));
		Node lhsNode = node.jjtGetChild(0);
		Object lhsVal = pv.eval(node.jjtGetChild(0));
		Object resVal;
		if(fun instanceof BinaryFunction)
			resVal = ((BinaryFunction) fun).eval(lhsVal,rhsVal);
		else if(fun instanceof NaryBinaryFunction)
			resVal = ((NaryBinaryFunction) fun).eval(lhsVal,rhsVal);
		else {
			stack.clear();
			stack.push(lhsVal);
			stack.push(rhsVal);
			// The generic path tells the command it has two parameters. It expects run to leave
			// exactly one value on the stack.
			fun.setCurNumberOfParameters(2);
			fun.run(stack);
			if(stack.size() != 1) {
				throw new EvaluationException(MessageFormat.format(
			                JepMessages.getString("functions.StackError"),
			                getName()));
			}
			resVal = stack.pop();
		}
		if(lhsNode instanceof ASTVarNode) {
			Variable var = ((ASTVarNode) lhsNode).getVar();
			// A false return from setValue marks a constant variable, which is reported as an
			// error.
			if(!var.setValue(resVal)) {
				throw new EvaluationException(MessageFormat.format(
		                JepMessages.getString("functions.AttemptToSetValueOfAConstantVariable"),
		                getName(), var.getName()));
			}
		} 
		else if(lhsNode instanceof ASTFunNode && ((ASTFunNode) lhsNode).getPFMC() instanceof LValueI) {
			((LValueI) ((ASTFunNode) lhsNode).getPFMC()).set(pv,lhsNode,resVal);
		} else {
			throw new EvaluationException(MessageFormat.format(
                    JepMessages.getString("functions.AssignmentShouldHaveAnLValue"), getName(), lhsNode.toString()));
		}
		return resVal;			
	}

}
