/*
 * Sorts a stream using a two-argument lambda as the comparator. eval checks the lambda's arity,
 * converts the argument to a stream through lp, and returns a lazily sorted stream.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Comparator;
import java.util.Stack;
import java.util.stream.Stream;

/**
 * Sort a stream using a two argument lambda function as the comparator.
 *
 */
public class StreamSort extends BinaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;

	/**
	 * Constructor.
	 */
	public StreamSort() {
	}

	/**
	 * Evaluation.
	 */
	@Override
	public Object eval(Object l, Object rhs) throws EvaluationException {
		PostfixMathCommandI lambda = asType(PostfixMathCommandI.class, 0, l);
		if (!lambda.checkNumberOfParameters(2)) {
			throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN", "lambda", 2,
					lambda.getNumberOfParameters()));
		}
		lambda.setCurNumberOfParameters(2);
		Stream<?> ss = lp.argAsStream(rhs);
		return ss.sorted(new Sorter(lambda));
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	StreamListProcessor lp;

	class Sorter implements Comparator<Object> {

		final PostfixMathCommandI fun;

		public Sorter(PostfixMathCommandI fun) {
			this.fun = fun;
		}

		/**
		 * One stack is reused for every comparison; each call pushes two values and pops the
		 * single result.
		 */
		Stack<Object> stack = new Stack<Object>();

		@Override
		public int compare(Object lhs, Object rhs) {
			stack.push(lhs);
			stack.push(rhs);
			try {
				fun.run(stack);
				// The lambda's numeric result is reduced to its sign. For example, a result of
				// -2.5 makes Double.compare return a negative int, so lhs sorts first, while 0
				// keeps the two elements equal.
				Number r = (Number) stack.pop();
				return Double.compare(r.doubleValue(), 0.0);
			} catch (EvaluationException e) {
				// Comparator.compare cannot throw checked exceptions, so evaluation errors are
				// wrapped in an unchecked JepRuntimeException.
				throw new JepRuntimeException(e);
			}
		}

	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamSort();
	}

}
