package com.brarovel.jep;

import com.brarovel.jep.parser.Node;

/**
 * Evaluates the tree of an expression.
 */
public interface Evaluator extends JepComponent {
	/**
	 * Evaluates a whole expression from its top node.
	 * @param node the top node
	 * @return the value
	 * @throws EvaluationException if it cannot be evaluated
	 */
	Object evaluate(Node node) throws EvaluationException;

	/**
	 * Evaluates a sub-tree during an evaluation, as functions that evaluate their own arguments do.
	 * @param node the node to evaluate
	 * @return its value
	 * @throws EvaluationException if it cannot be evaluated
	 */
	Object eval(Node node) throws EvaluationException;
}
