/*
 * Reduces the elements of a chained value to a single result at the end of a chain. The elements
 * come from the ListProcessor, and a binary function is applied from left to right, starting at a
 * fixed initial value. init must run first so the list processor is available. Direct eval is
 * refused.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryBinaryFunction;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;

public class TerminalNaryBinaryFunction extends NullaryFunction 
implements JepComponent , ChainedFunctionI {
	private static final long serialVersionUID = 410L;
	final NaryBinaryFunction inner;

	private ListProcessor lp = null;
	
	/**
	 * This initial accumulator value is also the result when the incoming list has no elements.
	 */
	Object startVal;

	public TerminalNaryBinaryFunction(NaryBinaryFunction inner, Object startVal) {
		this.inner = inner;
		this.startVal = startVal;
	}

	public void init(Jep j) {
		lp = j.getAdditionalComponent(ListProcessor.class);
		if(inner instanceof JepComponent)
			((JepComponent) inner).init(j);
	}

	public JepComponent getLightWeightInstance() {
		PostfixMathCommandI lw_inner = 
			inner instanceof JepComponent?
				(PostfixMathCommandI) ((JepComponent) inner).getLightWeightInstance():
					inner;

				if(lw_inner==inner) return this;
				TerminalNaryBinaryFunction res = new TerminalNaryBinaryFunction((NaryBinaryFunction) lw_inner, startVal);
				// The copy shares the list processor, so it works without its own init call.
				res.lp = lp;
				return res;
	}

	@Override
	public Object apply(Evaluator ev, Node parent, Object arg)
			throws EvaluationException {
		Iterable<Object> iterable;
		try {
			iterable = lp.fromArgs(arg);
		} catch (NullPointerException ex) {
			if(lp == null) throw new EvaluationException("map: list processor not set");
			else throw ex;
		}
		
		Object val = startVal;
		
		for(Object ele : iterable) {
			// This is a left fold; for example, with addition, a start of 0 and elements 1, 2, 3,
			// val becomes 1, then 3, then 6.
			val = inner.eval(val, ele);
		}
		
		return val;
	}
	@Override
	public Object eval() throws EvaluationException {
		throw new EvaluationException("eval method should not be called");
	}

}
