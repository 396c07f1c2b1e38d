package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * The assignment operator, <code>x=3</code>. The left hand side is a variable
 * or a function which implements {@link LValueI}, such as element access <code>v[2]=5</code>.
 * The value of the expression is the value assigned.
 */
public class Assign extends PostfixMathCommand implements CallbackEvaluationI {
	private static final long serialVersionUID = 330L;

	public Assign() {
		super(2);
	}

	@Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException {
		if(node.jjtGetNumChildren() != 2) {
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IncorrectNumberOfArgumentsExpected"),getName(),2));
		}

		// The right side is evaluated before the left node is inspected.
		Object rhsVal = pv.eval(node.jjtGetChild(1));
		Node lhsNode = node.jjtGetChild(0);
		if(lhsNode instanceof ASTVarNode vn)
		{
			Variable var = vn.getVar();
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
