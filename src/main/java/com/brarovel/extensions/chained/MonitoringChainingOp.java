/*
 * Evaluates the chaining operator with optional measurement. The left operand is evaluated first
 * and is never measured. The right operand's chained function is then applied, inside the
 * monitoring evaluator's measure call when one is present.
 */
package com.brarovel.extensions.chained;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.misc.MonitoringEvaluator;
import com.brarovel.jep.parser.Node;

/**
 * Same steps as ChainingOpPfmc, but the chained call runs through mev.measure under the right
 * node's name; without a monitoring evaluator it is not measured.
 */
public class MonitoringChainingOp extends PostfixMathCommand implements CallbackEvaluationI {

	private static final long serialVersionUID = 410L;

	MonitoringEvaluator mev;
	
	public MonitoringChainingOp(MonitoringEvaluator mev) {
		super(2);
		this.mev = mev;
	}
	
	public MonitoringChainingOp() {
		super(2);
	}
	
	@Override
	public Object evaluate(Node node, Evaluator caller)
			throws EvaluationException {
		Object lhs = caller.eval(node.jjtGetChild(0));
		Node node1 = node.jjtGetChild(1);
		PostfixMathCommandI pfmc = node1.getPFMC();
		if(pfmc == null) throw new EvaluationException("RHS must be a ChainedFunction "+node); //$NON-NLS-1$
		if(pfmc instanceof ChainedFunctionI) {
			ChainedFunctionI cfun = (ChainedFunctionI) pfmc;
			if(mev == null) return cfun.apply(caller, node1, lhs);
			// The lambda captures caller, node1 and lhs so that measure can run the chained call
			// itself. The left operand's evaluation above is not part of the measurement.
			return mev.measure(node1.getName(), node1, ()->cfun.apply(caller, node1, lhs));
		}
		throw new EvaluationException("RHS must be a ChainedFunction "+pfmc.getName()); //$NON-NLS-1$
	}
}
