package com.brarovel.extensions.chained;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.parser.Node;

/**
 * Implemented by functions allowed on the right of the chaining operator; they get the left value
 * already evaluated.
 */
public interface ChainedFunctionI {
	
	/**
	 * Apply the function to the value on the left of the chaining operator.
	 *
	 * @param evaluator the evaluator
	 * @param lhsnode the lhsnode
	 * @param lhs the lhs
	 * @return the object
	 * @throws EvaluationException the evaluation exception
	 */
	public Object apply(Evaluator evaluator, Node lhsnode, Object lhs) throws EvaluationException;
}
