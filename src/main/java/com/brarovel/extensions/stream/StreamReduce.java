package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Stack;
import java.util.function.BinaryOperator;
import java.util.stream.Stream;

/**
 * Reduce the elements of a stream using a function;
 * e.g <code> reduce(0,+,[1,2,3]) </code> is equivalent to (+) 0 [1,2,3],
 * i.e. the sum.
 * <p>
 * Note that it would probably be easier to define this function as a normal
 * function by extending {@link com.brarovel.jep.functions.PostfixMathCommand}
 *
 * @see com.brarovel.extensions.field.FieldReduce
 * 
 */
public class StreamReduce extends NaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;

	/**
	 * Constructor.
	 */
	public StreamReduce() {
		super(3);
	}

	/**
	 * Evaluation.
	 */
	@Override
	public Object eval(Object[] args) throws EvaluationException {
		// The argument order is reduce(identity, lambda, stream), so the lambda is argument 1.
		PostfixMathCommandI lambda = asType(PostfixMathCommandI.class, 1, args[1]);
		if (!lambda.checkNumberOfParameters(2)) {
			throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN", "lambda", 2,
					lambda.getNumberOfParameters()));
		}
		// This fixes the argument count so each run pops exactly the two values pushed by Reducer.
		lambda.setCurNumberOfParameters(2);

		// lp is set in init; calling eval before init fails.
		Stream ss = lp.argAsStream(args[2]);
		try {
			// args[0] is the identity and is returned unchanged for an empty stream. For example,
			// reduce(0,+,[1,2,3]) gives 6.
			return ss.reduce(args[0], new Reducer(lambda));
		} catch (Exception e) {
			throw new EvaluationException(e);
		}
	}

	/**
	 * Applies the two argument function to a pair of elements.
	 */
	static class Reducer implements BinaryOperator<Object> {

		/**
		 * One stack is reused for every apply; each call pushes two values and pops the single
		 * result.
		 */
		final Stack<Object> stack = new Stack<>();
		final PostfixMathCommandI fun;

		public Reducer(PostfixMathCommandI fun) {
			this.fun = fun;
		}

		@Override
		public Object apply(Object a, Object b) {
			stack.push(a);
			stack.push(b);
			try {
				fun.run(stack);
			} catch (EvaluationException e) {
				System.out.println(e);
				throw new RuntimeException(e);
			}
			return stack.pop();
		}
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	StreamListProcessor lp;

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamReduce();
	}

}
