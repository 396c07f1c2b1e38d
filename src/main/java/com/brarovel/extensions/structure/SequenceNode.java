package com.brarovel.extensions.structure;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.parser.Node;

import java.util.Arrays;

/**
 * Implementation of a programming-language style sequence of operators.
 <pre>
            [SequenceNode]
           //    |    \
		[expression]..
 </pre>
 */
public class SequenceNode extends StructureNode {

	/** The node id */
	static final int SEQUENCE_ID = 10;

	/**
	 * Creates a new sequecnce.
	 */
	public SequenceNode() {
		super(SEQUENCE_ID);
	}

	/**
	 * Appends a node to the sequence.
	 * 
	 * @param n
	 *            the node
	 */
	public void add(Node n) {
		jjtOpen();
		jjtAddChild(n, jjtGetNumChildren());
		jjtClose();
	}

	/**
	 * Evaluates the child nodes in order.
	 * Evaluation stops early when a child returns a break or continue control value.
	 * @return the value of the last evaluated child
	 * @throws EvaluationException 
	 *             if evaluation of a child fails.
	 */
	@Override
	public Object eval(Evaluator ev) throws EvaluationException {
		Object ret = null;
		for (Node n : children()) {
			ret = ev.eval(n);
			if (LoopNode.ControlValues.BREAK.equals(ret))
				break;
			else if (LoopNode.ControlValues.CONTINUE.equals(ret))
				break;
		}
		return ret;
	}

	/**
	 * Returns a description of the node
	 * 
	 * @return the description.
	 */
	@Override
	public String toString() {
		return "SequenceNode" + Arrays.toString(children);
	}

}
