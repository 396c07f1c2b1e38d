package com.brarovel.jep.misc.javaops;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.ASTVarNode;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * Base for the ++ and -- operators. They need the variable node itself rather than its value,
 * which is why they use callback evaluation.
 */
public abstract class AbstractInc extends PostfixMathCommand implements
		CallbackEvaluationI {
	static final long serialVersionUID = 320L;

	public AbstractInc(){
		// Exactly one operand.
		super(1);
	}

	/**
	 * Extracts the argument (should be a variable node).
	 * @param node the operator node
	 * @return the variable of the argument
	 * @throws EvaluationException if the argument is not a variable
	 */
	protected Variable getVar(Node node) throws EvaluationException {
	    Node arg = node.jjtGetChild(0);
		if ( ! (arg instanceof ASTVarNode)) {
			// Only a bare variable can be incremented. An expression such as (x+1)++ is rejected
			// here.
			throw new EvaluationException( MessageFormat.format(JepMessages.getString("misc.javaops.AbstractInc.ArgumentShouldBeAVariable"), arg.toString()));
		}
		return  ((ASTVarNode) arg).getVar();
	}

	protected double getVal(Variable var) throws EvaluationException {
		Object oval = var.getValue();
		if (!(oval instanceof Number)) {
		    throw new EvaluationException(MessageFormat.format(
		                JepMessages.getString("misc.javaops.AbstractInc.VariableValueShouldBeANumber")
		                        + var.getName(), var.getValue()));
		}
		// Any Number is widened to double, so subclasses store a Double back even if the variable
		// held an Integer.
		return ((Number)oval).doubleValue();
	}

}
