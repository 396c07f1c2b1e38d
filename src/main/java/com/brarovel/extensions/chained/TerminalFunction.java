/*
 * Makes a PostfixMathCommand the final step of a chain. The incoming value is split into elements
 * by the Jep instance's ListProcessor, each element is pushed onto a stack, and the wrapped
 * command runs once over all of them. init must be called before apply, because it fetches the
 * ListProcessor and also initialises the wrapped command.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.lambda.ListProcessor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NullaryFunction;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;

import java.util.Stack;

public class TerminalFunction extends NullaryFunction 
implements JepComponent , ChainedFunctionI {
	private static final long serialVersionUID = 410L;
	final PostfixMathCommand inner;

	private ListProcessor lp = null;
	


	public TerminalFunction(PostfixMathCommand inner) {
		this.inner = inner;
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

				// When the wrapped command has no separate lightweight copy, this instance itself
				// is shared.
				NullaryFunction res = lw_inner==inner ? this : new TerminalFunction((PostfixMathCommand) lw_inner);  
				return (JepComponent) res;
	}

	@Override
	public Object apply(Evaluator ev, Node parent, Object arg)
			throws EvaluationException {
		Iterable<Object> iterable;
		try {
			iterable = lp.fromArgs(arg);
		} catch (NullPointerException ex) {
			// A missing list processor only shows up as a NullPointerException, so it is converted
			// to an EvaluationException here; any other NullPointerException is rethrown
			// unchanged.
			if(lp == null) throw new EvaluationException("map: list processor not set");
			else throw ex;
		}

		Stack<Object> stack = new Stack<Object>();
		for(Object ele : iterable) {
			stack.add(ele);
		}

		// The parameter count must be set before run so the command consumes exactly that many
		// entries; for example, three elements give a count of 3 and leave one result to pop.
		inner.setCurNumberOfParameters(stack.size());
		inner.run(stack);
		Object res = stack.pop();

		return res;
	}
	@Override
	public Object eval() throws EvaluationException {
		throw new EvaluationException("eval method should not be called");
	}

}
