package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.LValueI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.ASTFunNode;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * Assign the result of computing the expression in arg1 to
 * the variable in arg2.
 * <p>
 * The operator -&gt; is special in that the second argument is
 * an lvalue which is not evaluated but assigned to.
 * Finally the result of -&gt; is the value of the assigned variable.
 * For example <code> [1,2,3]-&gt;x -&gt;a </code>has the effect of setting
 * the values of both <code>x</code> and <code>a</code> to <code>[1,2,3]</code>.

 * 
 *
 */
public class SendTo extends PostfixMathCommand implements CallbackEvaluationI {

	private static final long serialVersionUID = 410L;

	/**
	 * As a callback function it receives its children unevaluated, so the right-hand side can be
	 * assigned to instead of read.
	 */
	public SendTo() {
		numberOfParameters = 2;
	}

	/**
	 * Only the left child is evaluated, exactly once. Returning the assigned value allows chains
	 * such as [1,2,3]->x->a.
	 */
	public Object evaluate(Node node, Evaluator ev) throws EvaluationException {

		if (node.jjtGetNumChildren() != 2)
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IncorrectNumberOfArgumentsExpected"), getName(), //$NON-NLS-1$
					2));

		// evaluate left child
		Object value = ev.eval(node.jjtGetChild(0));

		// the assignment should have an LValue as the second child
		Node n = node.jjtGetChild(1);

		if (n instanceof ASTVarNode) {
			Variable var = ((ASTVarNode) n).getVar();
			// setValue returns false for a constant variable, and this is reported as an error.
			if (var.setValue(value)) {
				return value;
			} else {
				throw new EvaluationException(MessageFormat.format(
						JepMessages.getString("functions.AttemptToSetValueOfAConstantVariable"), //$NON-NLS-1$
						getName(), var.getName()));
			}
		}

		// A function node is a valid target only if its command implements LValueI, as element
		// assignment does. Anything else falls through to the error below.
		if (n instanceof ASTFunNode) {
			PostfixMathCommandI pfmc = ((ASTFunNode) n).getPFMC();
			if (pfmc instanceof LValueI) {
				((LValueI) ((ASTFunNode) n).getPFMC()).set(ev, n, value);
				return value;
			}
		}

		throw new EvaluationException(MessageFormat.format(
				JepMessages.getString("functions.AssignmentShouldHaveAnLValue"), getName(), //$NON-NLS-1$
				n.toString()));

	}

}
