package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.parser.Node;

/**
 * Functions which can be the left hand side of an assignment, such as element access
 * in <code>v[2]=5</code>.
 */
public interface LValueI {
	/**
	 * Sets the value represented by the node.
	 * @param pv the evaluator, used to evaluate the children of the node
	 * @param node the node of the function on the left hand side
	 * @param value the value to set
	 * @throws EvaluationException if the value cannot be set
	 */
	void set(Evaluator pv, Node node, Object value) throws EvaluationException;
}
