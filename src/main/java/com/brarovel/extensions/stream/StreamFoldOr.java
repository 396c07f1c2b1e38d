/*
 * Performs the same pairwise reduction as the fold without a default, but takes three arguments:
 * the function, a default and the list. When the stream is empty it returns the default instead of
 * consulting any zero-length setting. The function must accept two parameters, and the list is
 * streamed through the processor set in init.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Optional;
import java.util.Stack;
import java.util.function.BinaryOperator;
import java.util.stream.Stream;

/**
 * Return a plain (non-list) object as  from the fold of
 * a stream and a binary operator with a default value.
 * 
 * The operator should be associative.
 * 
 * If there are no elements then the second argument is returned.
 */
public class StreamFoldOr extends NaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;
	
	StreamListProcessor lp;
	Object zeroLengthValue = null;


	public StreamFoldOr() {
		super(3);
	}

	@Override
	public Object eval(Object[] a) throws EvaluationException {
		Object o1 = a[0];
		Object o3 = a[2];
		// a[0] is the function, a[2] the list and a[1] the default.
		PostfixMathCommandI fn = asType(PostfixMathCommandI.class, 0, o1);
		if (fn.checkNumberOfParameters(2)==false) {
			throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN", getName(), 2, fn.getNumberOfParameters()));
		}
		// Set before reducing because Reducer's run calls never set the parameter count.
		fn.setCurNumberOfParameters(2);
		Stream<Object> s = lp.argAsStream(o3);
		try {
			Optional<Object> result = s.reduce(new Reducer(fn));
			// With addition and a default of 0, [] gives 0, [4] gives 4 without calling fn, and
			// [1,2,3] gives 6.
			return result.orElse(a[1]);
		} catch (Exception e) {
			throw new EvaluationException(e);
		}

	}

	@Override
	public void init(Jep j) {
		this.lp = j.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		StreamFoldOr sf = new StreamFoldOr();
		return sf;
	}

	/**
	 * Pushes both operands on a reused stack, runs the function and pops one result; an evaluation
	 * error leaves as a RuntimeException, which eval wraps again.
	 */
	static class Reducer implements BinaryOperator<Object>{
		final Stack<Object> stack = new Stack<Object>();
		final PostfixMathCommandI fun;
		
		public Reducer(PostfixMathCommandI fun) {
			this.fun = fun;
		}

		@Override
		public Object apply(Object t, Object u) {
			stack.push(t);
			stack.push(u);
			try {
				fun.run(stack);
				return stack.pop();
			} catch (EvaluationException e) {
				throw new RuntimeException(e);
			}
		}
		
	}
}
