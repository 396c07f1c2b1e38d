/*
 * Evaluates an assignment node with two children, the target and then the expression. The
 * expression is evaluated first, and its value is then written into a variable or handed to an
 * LValueI function's set method; the assigned value is returned. Under a ThreadSafeEvaluator, the
 * target variable is looked up by name in the table that evaluator was initialised with, not taken
 * from the variable bound into the node at parse time.
 */
package com.brarovel.jep.misc.threadsafeeval;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.Assign;
import com.brarovel.jep.functions.LValueI;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

public class ThreadSafeAssign extends Assign {
	private static final long serialVersionUID = 350L;
	
	@Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException {
		if(node.jjtGetNumChildren() != 2) {
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IncorrectNumberOfArgumentsExpected"),getName(),2));
		}
		
		// The right side is evaluated before the target is checked, so its side effects happen
		// even when the assignment then fails.
		Object rhsVal = pv.eval(node.jjtGetChild(1));
		Node lhsNode = node.jjtGetChild(0);
		if(lhsNode instanceof ASTVarNode vn) 
		{
			// retrieve variable from node
			Variable var = vn.getVar();
			
			// If the evaluator is a thread safe one
			// get the variable from that.
			if(pv instanceof ThreadSafeEvaluator) {
				var = ((ThreadSafeEvaluator)pv).getVariable(var.getName());
			}
			
			// change value to that on right hand side
			if(!var.setValue(rhsVal))
			{
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.AttemptToSetValueOfAConstantVariable"),getName(),var.getName()));
			}
			
			return rhsVal;
		}
		else if(lhsNode instanceof ASTFunNode
				&& ((ASTFunNode)lhsNode).getPFMC() instanceof LValueI)
		{
			((LValueI)((ASTFunNode)lhsNode).getPFMC()).set(pv, lhsNode, rhsVal);
			return rhsVal;
		}
		else
		{
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.AssignmentShouldHaveAnLValue"),getName(),lhsNode.toString()));
		}
	}

}
