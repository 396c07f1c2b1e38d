package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

import java.util.Stack;
import java.util.function.BiFunction;

/**
 * <p>An abstract class for functions of exactly two arguments.</p>
 * <p> It can be used in two ways:
 * <ol>
 * <li> Sub-class this class and implement the eval() method.</li>
 * <li> Wrap a two argument function using one of the instanceOf methods.</li>
 * </ol>
 * </p>
 * @see com.brarovel.jep.functions.NaryBinaryFunction
 */
public abstract class BinaryFunction extends PostfixMathCommand {
	private static final long serialVersionUID = 330L;

	/**
	 * Creates a BinaryFunction taking two parameters.
	 */
	public BinaryFunction() {
		super(2);
	}

	/**
	 * Evaluates the function for two parameters.
	 *
	 * @param l The left parameter.
	 * @param r The right parameter.
	 * @return The result.
	 * @throws EvaluationException
	 *            Thrown if the parameters are not of the correct type or there is another problem.
	 */
	public abstract Object eval(Object l, Object r) throws EvaluationException;

	/**
	 * Pops the two arguments from the stack, the right one being on top,
	 * and pushes the result of {@link #eval(Object, Object)}.
	 */
	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		Object r = stack.pop();
		Object l = stack.pop();
		stack.push(eval(l,r));
	}

	/** Code using java 8 that wraps a two argument function into a BinaryFunction
	 *
	 * @param fun  e.g. (l,r) -> l.max(r)
	 * @return anonymous BinaryFunction which calls fun with left and right arguments
	 */
	public static BinaryFunction instanceOf(BiFunction<Object,Object,? super Object> fun) {
		return new BinaryFunction() {
			private static final long serialVersionUID = 400L;

			@Override
			public Object eval(Object l, Object r) {
				return fun.apply(l, r);
			}
		};
	}

	/** Code using java 8 that wraps a two argument function into a BinaryFunction
	 *
	 * @param type expected class of arguments e.g. BigDecimal.class
	 * @param fun e.g. (l,r) -> l.divide(r)
	 * @return anonymous BinaryFunction which checks the argument types and calls fun
	 */
	public static <T> BinaryFunction instanceOf(Class<T> type, BiFunction<T,T,? super Object> fun) {
		return new BinaryFunction() {
			private static final long serialVersionUID = 400L;

			@Override
			public Object eval(Object l, Object r) throws EvaluationException {
				// The left check comes first, so when both arguments are wrong only argument 0 is
				// reported.
				if(!type.isInstance(l)) throw new IllegalParameterException(this,0,type,l);
				if(!type.isInstance(r)) throw new IllegalParameterException(this,1,type,r);
				return fun.apply(type.cast(l),type.cast(r));
			}
		};
	}
}
