package com.brarovel.jep.misc.threadsafeeval;

import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Variable;
import com.brarovel.jep.functions.Ele;
import com.brarovel.jep.parser.ASTVarNode;

public class ThreadSafeEle extends Ele {

	private static final long serialVersionUID = 350L;

	/**
	 * Under a ThreadSafeEvaluator, resolves the indexed variable by name through that evaluator,
	 * so element access uses its table rather than the node's cached Variable.
	 */
	@Override
	protected	Variable getVariable(Evaluator pv, ASTVarNode node) {
		Variable var = node.getVar();
		
		// If the evaluator is a thread safe one
		// get the variable from that.
		if(pv instanceof ThreadSafeEvaluator) {
			var = ((ThreadSafeEvaluator)pv).getVariable(var.getName());
		}
		
		return var;
		
	}
}
