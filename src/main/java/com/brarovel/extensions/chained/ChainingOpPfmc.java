/*
 * Evaluates the chaining operator. Only the left operand is evaluated here. The right operand's
 * node, with its arguments still unevaluated, is handed to its ChainedFunctionI together with that
 * value.
 */
package com.brarovel.extensions.chained;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

public class ChainingOpPfmc extends PostfixMathCommand implements CallbackEvaluationI {

	private static final long serialVersionUID = 410L;

	public ChainingOpPfmc() {
		super(2);
	}
	

	@Override
	public Object evaluate(Node node, Evaluator caller)
			throws EvaluationException {
		Object lhs = caller.eval(node.jjtGetChild(0));
		Node node1 = node.jjtGetChild(1);
		PostfixMathCommandI pfmc = node1.getPFMC();
		// A right operand node without a function is rejected before the type check, since getName
		// could not be called on null.
		if(pfmc == null) throw new EvaluationException("RHS must be a ChainedFunction "+node); //$NON-NLS-1$
		if(pfmc instanceof ChainedFunctionI) {
			ChainedFunctionI cfun = (ChainedFunctionI) pfmc;
			return cfun.apply(caller, node1, lhs);
		}
		throw new EvaluationException("RHS must be a ChainedFunction "+pfmc.getName()); //$NON-NLS-1$
	}
}
