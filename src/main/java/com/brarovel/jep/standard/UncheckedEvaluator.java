package com.brarovel.jep.standard;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.parser.Node;

/**
 * A FastEvaluator without checks, for speed: the number of arguments of functions is not checked,
 * and null, NaN and infinite values are never trapped. Variables without a value give their
 * value, normally null.
 */
public class UncheckedEvaluator extends FastEvaluator {
	private static final long serialVersionUID = 330L;

	/** Default constructor. */
	public UncheckedEvaluator() {
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new UncheckedEvaluator();
	}

	@Override
	protected Object visitConstant(Node node) throws EvaluationException {
		return node.getValue();
	}

	@Override
	public Object visitVar(Node node) throws EvaluationException {
		return node.getVar().getValue();
	}

	@Override
	protected void checkNumberOfChildren(Node node, PostfixMathCommandI pfmc, int nchild) throws EvaluationException {
		// not checked
	}

	@Override
	protected Object checkResult(Node node, Object o) throws EvaluationException {
		return o;
	}
}
