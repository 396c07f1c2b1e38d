package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

import java.util.Stack;
import java.util.function.Supplier;

/** An abstract base class for functions that take no arguments.
 *
 */
public abstract class NullaryFunction extends PostfixMathCommand {
	private static final long serialVersionUID = 330L;

	/** Default constructor */
	public NullaryFunction() {
		super(0);
	}

	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		// Pops nothing; the result is pushed on top of whatever the stack already holds.
		Object res = eval();
		stack.push(res);
	}

	/** All sub-classes need to implement this method
	 * @return the result as an object
	 * @throws EvaluationException can be thrown to signal a problem
	 */
	public abstract Object eval() throws EvaluationException;

	/** Code using java 8 that wraps a no argument function into an NullaryFunction
	 * 
	 * @param fun  e.g. () -> BigDecimal.ONE
	 * @return anonymous NullaryFunction which calls fun
	 */
	public static NullaryFunction instanceOf(Supplier<? super Object> fun) {
		// Each call builds a new instance, and fun is called on every evaluation, not once at
		// creation.
		return new NullaryFunction() {
			private static final long serialVersionUID = 400L;
			@Override
			public Object eval() {
				return fun.get();
			}			
		};
	}
}
