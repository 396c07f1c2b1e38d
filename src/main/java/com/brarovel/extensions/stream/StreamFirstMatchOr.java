/*
 * Implements a three-argument function that takes a predicate, a default and a list, and returns
 * the first list element for which the predicate yields true. The list becomes a stream through
 * the processor set in init. Each element is tested by running the predicate with one parameter on
 * a private stack.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Stack;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Similar to the streamFirstOr except that the first element has to satisfy
 * the predicate
 */
public class StreamFirstMatchOr extends NaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;

	StreamListProcessor lp;

	public StreamFirstMatchOr() {
		super(3);
	}
	
	@Override
	public Object eval(Object[] a) throws EvaluationException {
		
		// Arguments are read out of order: a[0] is the predicate, a[2] the list and a[1] the
		// default.
		PostfixMathCommandI fn = asType(PostfixMathCommandI.class, 0, a[0]);
		Stream<Object> s = lp.argAsStream(a[2]);
		Object def = a[1];
		// findFirst stops at the first match, so later elements are never tested. For example,
		// with a predicate x>1, [1,2,3] gives 2, while [] or [0,1] gives the default.
		return s.filter(new Filter(fn)).findFirst()
				.orElse(def);
	}

	@Override
	public void init(Jep j) {
		this.lp = j.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		StreamFirstMatchOr sfo = new StreamFirstMatchOr();
		return sfo;
	}

	class Filter implements Predicate<Object>{
		final PostfixMathCommandI fun;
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
				// A non-Boolean result from the predicate fails here with a ClassCastException.
				return (Boolean)stack.pop();
			} catch (EvaluationException e) {
				throw new JepRuntimeException(e);
			}
		}
		
	}
}
