/*
 * Evaluates a two-child node as an assignment that runs from left to right. The left child is
 * evaluated first. Its value is stored into the right child, which must be either a variable node
 * or a function node whose command implements LValueI. The stored value is then returned.
 */
package com.brarovel.extensions.chained;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.LValueI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/** Performs assignment e.g. {@code a ->sendTo v} is the same as {@code v=a}. */
public class SendTo extends PostfixMathCommand implements CallbackEvaluationI {
	private static final long serialVersionUID = 410L;
	
	/** the constructor only set the number of parameters to two */
	public SendTo() {
		super();
		this.numberOfParameters = 2;
	}

	@Override
	public Object evaluate(Node node, Evaluator eval) throws EvaluationException {
		// The count is checked here because callback evaluation receives the raw node rather than
		// already evaluated arguments.
		if(node.jjtGetNumChildren()!=2)
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IncorrectNumberOfArgumentsExpected"),getName(),2)); //$NON-NLS-1$

		Object lhsVal = eval.eval(node.jjtGetChild(0));
		
		System.out.println("sendTo: "+lhsVal+"->"+node.jjtGetChild(1));
		
		// The right child is never evaluated; it serves only as the target of the assignment.
		Node rhsNode = node.jjtGetChild(1);
		if(rhsNode instanceof ASTVarNode) {
			ASTVarNode vn = (ASTVarNode) rhsNode;
			Variable var = vn.getVar();
			// setValue returns false for a constant variable, and that case is reported as an
			// error instead of being silently ignored.
			if(!var.setValue(lhsVal)) {
				throw new EvaluationException(
						MessageFormat.format(JepMessages.getString("functions.AttemptToSetValueOfAConstantVariable"),
								getName(),var.getName())); //$NON-NLS-1$
			}
			// Returning the assigned value lets the whole expression be used as a value in a
			// larger expression.
			return lhsVal;
		} else if (rhsNode instanceof ASTFunNode && 
				((ASTFunNode) rhsNode).getPFMC() instanceof LValueI) {

			((LValueI)((ASTFunNode)rhsNode).getPFMC()).set(eval, rhsNode, lhsVal);
			return lhsVal;
		} else {
			// Any other right-hand node, such as a number literal, has nothing that can be
			// assigned to.
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.AssignmentShouldHaveAnLValue"),getName(),rhsNode.toString())); //$NON-NLS-1$
		}
	}
}
