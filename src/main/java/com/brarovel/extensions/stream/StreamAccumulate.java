/*
 * Emits the running results of folding a two-argument function over a stream, taking (initial
 * value, function, stream or list). Each element is mapped through an Accumulator that feeds the
 * previous result and the element to the function and keeps the new result. With initial 0,
 * addition and 1, 2, 3 the output is 1, 3, 6, and the initial value itself is not emitted.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Stack;
import java.util.function.Function;
import java.util.stream.Stream;

public class StreamAccumulate extends NaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;
	StreamListProcessor lp;
	
	/** Constructor used to set the number of parameters.
	 */
	public StreamAccumulate() {
		super(3);
	}
	
	@Override
	public Object eval(Object[] params) throws EvaluationException {
		PostfixMathCommandI fun = asType(PostfixMathCommandI.class, 1, params[1]);
		// A function that cannot take exactly two arguments is rejected before any element is
		// read.
		if(!fun.checkNumberOfParameters(2)) {
			throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN",
					fun.getName(), 2, fun.getNumberOfParameters() ));
		}
		
		fun.setCurNumberOfParameters(2);
		Stream<Object> stream = lp.argAsStream(params[2]);
		try {
			
			// map is lazy, so this catch only sees errors from building the stream; errors from
			// the function appear later, when the result is consumed.
			return stream.map(new Accumulator(fun, params[0]) );
		} catch (Exception e) {
			throw new EvaluationException(e);
		}
			
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamAccumulate();
	}
	
	static class Accumulator implements Function<Object, Object> {
		final Stack<Object> stack = new Stack<>();
		final PostfixMathCommandI fun;
		Object current;
		public Accumulator(PostfixMathCommandI fun, Object value) {
			this.fun = fun;
			this.current = value;
		}

		@Override
		public Object apply(Object t) {
			// The previous result is pushed first, so it becomes the function's first argument and
			// the element its second.
			stack.push(current);
			stack.push(t);
			try {
				fun.run(stack);
				current = stack.pop();
				return current;
			} catch (EvaluationException e) {
				// On failure the stack is cleared and the error is passed on to the stream's consumer.
				stack.clear();
				throw new RuntimeException(e);
			}
		}
	}
}
