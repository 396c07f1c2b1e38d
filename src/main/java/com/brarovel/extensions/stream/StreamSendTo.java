/*
 * Implements a two-argument assignment operator: it evaluates only the first child, turns a stream
 * result into a list or single element through the shared StreamListProcessor, and stores that in
 * the variable or LValue named by the second child. init must run before evaluate, since lp is
 * only set there.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.LValueI;
import com.brarovel.jep.functions.List;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.stream.Stream;

/**
 * Pre-processes the value if it is a stream, then assigns it to a variable or an LValue.
 * 
 * @see StreamAssign
 */
public class StreamSendTo extends PostfixMathCommand implements CallbackEvaluationI, JepComponent {
	private static final long serialVersionUID = 410L;

	public StreamSendTo() {
		super(2);
	}

	@Override
	public Object evaluate(Node node, Evaluator eval) throws EvaluationException {
		if (node.jjtGetNumChildren() != 2)
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IncorrectNumberOfArgumentsExpected"), //$NON-NLS-1$
					getName(), 2));

		// Evaluate the value
		Node valNode = node.jjtGetChild(0);
		Object value;
		value = eval.eval(valNode);
		// The stream is consumed here, so the target holds a collected value rather than a stream
		// that can be traversed only once.
		if(value instanceof Stream<?>) {
			value = lp.argToListOrElement((Stream<?>)value);
		}
		// Get the name
		Node lhsNode = node.jjtGetChild(1);

		// Assigning a node to a variable
		if (lhsNode instanceof ASTVarNode) {
			ASTVarNode vNode = (ASTVarNode) lhsNode;
			Variable rhsVar = vNode.getVar();

			// setValue returning false means the variable is constant; the error names this
			// operator and the variable.
			if (!rhsVar.setValue(value))
				throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.AttemptToSetValueOfAConstantVariable"), //$NON-NLS-1$
							getName(), rhsVar.getName()));
			return value;
		}

		// Assigning to a list element
		// test for LValue
		if (lhsNode instanceof ASTFunNode && ((ASTFunNode) lhsNode).getPFMC() instanceof LValueI) {
			ASTFunNode fNode = (ASTFunNode) lhsNode;
			LValueI lval = (LValueI) fNode.getPFMC();
			lval.set(eval, lhsNode, value);
			return value;
		}

		throw new EvaluationException(
				MessageFormat.format(JepMessages.getString("functions.AssignmentShouldHaveAnLValue"), //$NON-NLS-1$
						getName(), lhsNode.toString()));
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	StreamListProcessor lp;
	PostfixMathCommandI inner = new List();

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamSendTo();
	}

}
