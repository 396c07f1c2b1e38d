package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.parser.Node;

/**
 * Functions which evaluate their own arguments, such as if, the lazy logical
 * operators and assignment. The evaluator hands the node over instead of
 * evaluating the children, and the function evaluates the children it needs
 * through {@link Evaluator#eval(Node)}.
 */
public interface CallbackEvaluationI {
	/**
	 * Evaluates the node.
	 * @param node the node of the function, whose children are its arguments
	 * @param pv the evaluator, used to evaluate the children
	 * @return the value
	 * @throws EvaluationException if it cannot be evaluated
	 */
	Object evaluate(Node node, Evaluator pv) throws EvaluationException;
}
