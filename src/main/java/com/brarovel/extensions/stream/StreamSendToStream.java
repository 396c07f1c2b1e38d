package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.NumberFactory;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.LValueI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * Assigns the value, unchanged, to a variable or an LValue and returns zero.
 */
public class StreamSendToStream extends PostfixMathCommand implements CallbackEvaluationI, JepComponent {
	private static final long serialVersionUID = 410L;

	public StreamSendToStream() {
		numberOfParameters = 2;
	}

	/**
	 * store value in a variable or an element of an array or map
	 */
	@Override
	public Object evaluate(Node node, Evaluator eval) throws EvaluationException {
		// Unlike StreamSendTo, a stream value is stored as is and not collected, so the variable
		// holds a stream that can be traversed only once.
		if (node.jjtGetNumChildren() != 2)
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IncorrectNumberOfArgumentsExpected"), //$NON-NLS-1$
					getName(), 2));

		// Evaluate the value
		Node valNode = node.jjtGetChild(0);
		Object value = eval.eval(valNode);

		Node lhsNode = node.jjtGetChild(1);

		// Assigning a node to a variable
		if (lhsNode instanceof ASTVarNode) {
			ASTVarNode vNode = (ASTVarNode) lhsNode;
			Variable lVar = vNode.getVar();

			if (!lVar.setValue(value))
				throw new EvaluationException(
						MessageFormat.format(JepMessages.getString("functions.AttemptToSetValueOfAConstantVariable"), //$NON-NLS-1$
								getName(), lVar.getName()));
			// Zero is returned rather than the value, so the stored stream is not also handed to
			// the enclosing expression.
			return nf.getZero();
		}

		// Assigning to a list element
		// test for LValue
		if (lhsNode.getPFMC() instanceof LValueI) {
			LValueI lval = (LValueI) lhsNode.getPFMC();
			lval.set(eval, lhsNode, value);
			return nf.getZero();
		}

		throw new EvaluationException(
				MessageFormat.format(JepMessages.getString("functions.AssignmentShouldHaveAnLValue"), //$NON-NLS-1$
						getName(), lhsNode.toString()));
	}

	@Override
	public void init(Jep jep) {
		// nf must be set here before evaluate, because both success paths return nf.getZero().
		nf = jep.getNumberFactory();
	}

	NumberFactory nf;

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamSendToStream();
	}

}
