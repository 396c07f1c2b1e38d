/*
 * Provides a one-argument function whose evaluation returns a preprocessed copy of its argument's
 * parse tree instead of a numeric value. It needs an XJep, given to the constructor or through
 * init.
 */
package com.brarovel.extensions.xjep;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.ParseException;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

public class Preprocess extends PostfixMathCommand implements JepComponent, CallbackEvaluationI {
	private static final long serialVersionUID = 400L;
	XJep xj;

	public Preprocess() {
		super(1);
	}

	public Preprocess(XJep xj) {
		super(1);
		this.xj = xj;
	}

	@Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException {
		try {
			// The argument is deep-copied so that preprocessing cannot change the tree currently
			// being evaluated.
			Node copy = xj.deepCopy(node.jjtGetChild(0));
			Node res = xj.preprocess(copy);
			return res;
		} catch(ParseException e) {
			// A failure during preprocessing is reported as an evaluation error.
			throw new EvaluationException(e);
		}
	}

	@Override
	public void init(Jep jep) {
		// If the Jep is not an XJep, this cast throws ClassCastException.
		xj = (XJep) jep;
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// The new instance has no XJep until init is called on it.
		return new Preprocess();
	}
}
