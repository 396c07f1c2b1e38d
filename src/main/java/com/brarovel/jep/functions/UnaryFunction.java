package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

import java.util.Stack;
import java.util.function.Function;

/**
 * <p>An abstract class for functions of a single argument.</p>
 * <p> It can be used in two ways:
 * <ol>
 * <li> Sub-class this class and implement the eval() method.</li>
 * <li> Wrap a one argument function using one of the instanceOf methods.</li>
 * </ol>
 * </p>
 * @see com.brarovel.jep.functions.BinaryFunction
 */
public abstract class UnaryFunction extends PostfixMathCommand {
	private static final long serialVersionUID = 330L;

	/**
	 * Creates a UnaryFunction taking one parameter.
	 */
	public UnaryFunction() {
		super(1);
	}

	/**
	 * Evaluates the function for one parameter.
	 *
	 * @param arg The parameter.
	 * @return The result.
	 * @throws EvaluationException
	 *            Thrown if the parameter is not of the correct type or there is another problem.
	 */
	public abstract Object eval(Object arg) throws EvaluationException;

	/**
	 * Pops the argument from the stack and pushes the result of {@link #eval(Object)}.
	 */
	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		Object arg = stack.pop();
		stack.push(eval(arg));
	}

	/** Code using java 8 that wraps a one argument function into a UnaryFunction
	 *
	 * @param fun  e.g. x -> -1.0
	 * @return anonymous UnaryFunction which calls fun with the argument
	 */
	public static UnaryFunction instanceOf(Function<Object,? super Object> fun) {
		return new UnaryFunction() {
			private static final long serialVersionUID = 400L;

			@Override
			public Object eval(Object arg) {
				return fun.apply(arg);
			}
		};
	}

	/** Code using java 8 that wraps a one argument function into a UnaryFunction
	 *
	 * @param type expected class of the argument e.g. Double.class
	 * @param fun e.g. d -> 1.0/d
	 * @return anonymous UnaryFunction which checks the argument type and calls fun
	 */
	public static <T> UnaryFunction instanceOf(Class<T> type, Function<T,? super Object> fun) {
		return new UnaryFunction() {
			private static final long serialVersionUID = 400L;

			@Override
			public Object eval(Object arg) throws EvaluationException {
				if(!type.isInstance(arg)) throw new IllegalParameterException(this,0,type,arg);
				return fun.apply(type.cast(arg));
			}
		};
	}
}
