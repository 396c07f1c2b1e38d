/*
 * Prefix decrement on a variable: reads its number as a double, stores one less and returns that
 * new value. With x equal to 5 it yields 4.0 and leaves 4.0.
 */
package com.brarovel.jep.misc.javaops;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Variable;
import com.brarovel.jep.parser.Node;

public class PreDec extends AbstractInc {

	private static final long serialVersionUID = 300L;
	
	@Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException {
		Variable var = getVar(node);
		double val = getVal(var);
		double valp = val-1;
		var.setValue(valp);
		return valp;
	}

}
