/*
 * Keeps the leading elements of a stream while a one-argument lambda returns true, stopping at the
 * first false. For example, with x<3 on [1,2,5,1] it yields 1 and 2. The lambda's arity is checked
 * before the stream is built.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Stack;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Take elements from a stream while a condition holds.
 *
 */
public class StreamWhile extends BinaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;

	/**
	 * Constructor.
	 */
	public StreamWhile() {
	}

	/**
	 * Evaluation.
	 */
	@Override
	public Object eval(Object l, Object rhs) throws EvaluationException {
		PostfixMathCommandI lambda = asType(PostfixMathCommandI.class, 0, l);
		if (!lambda.checkNumberOfParameters(1)) {
			throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN", "lambda", 1,
					lambda.getNumberOfParameters()));
		}
		lambda.setCurNumberOfParameters(1);
		Stream<?> s = lp.argAsStream(rhs);
		return s.takeWhile(new Filter(lambda));
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	StreamListProcessor lp;

	static class Filter implements Predicate<Object> {

		final PostfixMathCommandI fun;
		final Stack<Object> stack = new Stack<Object>();

		public Filter(PostfixMathCommandI fun) {
			this.fun = fun;
		}

		@Override
		public boolean test(Object t) {
			stack.push(t);
			try {
				fun.run(stack);
			} catch (EvaluationException e) {
				// Predicate.test cannot throw checked exceptions, so the evaluation error is
				// wrapped in an unchecked one.
				throw new JepRuntimeException(e);
			}
			// The lambda must leave a Boolean on the stack; any other result raises a
			// ClassCastException.
			Boolean r = (Boolean) stack.pop();
			return r;
		}

	}

	@Override
	public JepComponent getLightWeightInstance() {
		// Returns this rather than a new instance, so lightweight copies share the same lp field.
		return this;
	}

}
