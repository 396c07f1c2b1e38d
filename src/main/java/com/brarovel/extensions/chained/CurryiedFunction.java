/*
 * Contract for functions that receive the evaluator, the call node and the already-computed left
 * value.
 */
package com.brarovel.extensions.chained;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.parser.Node;

public interface CurryiedFunction {
  abstract Object apply(Evaluator ev, Node node, Object lhs) throws EvaluationException;
}
