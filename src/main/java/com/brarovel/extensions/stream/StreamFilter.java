/*
 * Implements a two-argument function that takes a function value and a list, turns the list into a
 * stream through the processor obtained in init, and returns that stream filtered by the function.
 * The filter is lazy, so the function runs only when a later operation consumes the stream. Each
 * element is tested by pushing it on a private stack, running the function with one parameter and
 * popping the result as a Boolean.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Stack;
import java.util.function.Predicate;

/**
 * Return argument with only items for which the argument
 * matches a predicate
 */
public class StreamFilter extends BinaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;


	/**
	 * Set only by init, and eval uses it without a check, so init has to run before eval.
	 */
	StreamListProcessor lp;

	public StreamFilter() {
	}

	@Override
	public Object eval(Object fun, Object list) throws EvaluationException {
		PostfixMathCommandI pf = asType(PostfixMathCommandI.class, 0, fun);
		return lp.argAsStream(list).filter(new Filter(pf));		
	}

	@Override
	public void init(Jep j) {
		this.lp = j.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		StreamFilter sf = new StreamFilter();
		return sf;
	}
	
	class Filter implements Predicate<Object>{
		final PostfixMathCommandI fun;
		/**
		 * One stack per Filter, reused for every element: each test pushes one item and pops one
		 * result.
		 */
		final Stack<Object> stack = new Stack<Object>();

		public Filter(PostfixMathCommandI fun) {
			this.fun = fun;
		}

		@Override
		public boolean test(Object o) {
			try {
				fun.setCurNumberOfParameters(1);
				stack.push(o);
				fun.run(stack);
				// A result that is not a Boolean fails here with a ClassCastException.
				return (Boolean)stack.pop();
			} catch (EvaluationException e) {
				// The checked error is rethrown unchecked because the Predicate interface cannot
				// throw it; it surfaces wherever the stream is consumed.
				throw new JepRuntimeException(e);
			}
		}
		
	}

}
