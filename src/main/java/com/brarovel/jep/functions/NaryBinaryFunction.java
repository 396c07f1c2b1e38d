package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

import java.text.MessageFormat;
import java.util.Stack;
import java.util.function.BiFunction;

/**
 * <p>An abstract class corresponding to binary operations such as add, subtract,
 * and, or, multiply and divide.  When used with more than two parameters the
 * calculation is applied pairwise to successive arguments.</p>
 * <p> It can be used in two ways:
 * <ol>
 * <li> Sub-class this class and implement the eval() method.</li>
 * <li> Wrap a two argument function using one of the instanceOf methods.</li>
 * </ol>
 * </p> 
 * @see com.brarovel.jep.functions.BinaryFunction
 */
public abstract class NaryBinaryFunction extends PostfixMathCommand {
	private static final long serialVersionUID = 330L;

	/**
	 * Creates a NaryBinaryFunction taking a variable number of parameters.
	 */
	public NaryBinaryFunction() {
		super(-1);
	}

	/**
	 *  Returns true if it has more the one parameter.
	 */
	@Override
	public boolean checkNumberOfParameters(int n) {
		// Requires at least two operands here, although eval(Object[]) returns a single argument
		// unchanged.
		if(n>1) return true;
		return false;
	}

	/** 
	 *  Runs the function by calling eval(x1,x2) for each of the parameters on the stack.
	 */
	@Override
	public final void run(Stack<Object> stack)
	throws EvaluationException {

		// The last argument is on top, so folding runs right to left: for a,b,c this computes
		// eval(a, eval(b,c)).
		Object res = stack.pop();
		for(int i=1; i<curNumberOfParameters; ++i) {
			Object param = stack.pop();

			try {
				res = eval(param,res);
			} catch(IllegalParameterException ex) {
				// Maps the pairwise position back to the argument index of the call. With three
				// arguments, at i=1 a left failure is argument 1 and a right failure is argument
				// 2; at i=2 they are 0 and 1.
				if(ex.getArgumentNumber()==0) {
					ex.argumentNumber = curNumberOfParameters-i-1;
				} else if(ex.getArgumentNumber()==1) {
					ex.argumentNumber = curNumberOfParameters-i;
				}
				throw ex;
			}
		}
		stack.push(res);
	}

	/** 
	 *  Checks that there is at least one argument, and then calls {@link #eval(Object, Object)} iteratively for subsequent arguments.
	 */
	public final Object eval(Object[] args) throws EvaluationException {
		if(args.length==0) throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.AtLestOneArgumentIsRequired"), getName()));

		// Unlike run, this folds left to right, as ((a,b),c), so both give the same result only
		// when eval is associative.
		Object res = args[0];
		for(int i=1; i<args.length; ++i) {
			Object param = args[i];

			try {
				res = eval(res,param);
			} catch(IllegalParameterException ex) {
				// A right failure is renumbered to i. A left failure keeps index 0, because the
				// left side is args[0] or a result built from it.
				if(ex.getArgumentNumber()==1) {
					ex.argumentNumber = i;
				}				
				throw ex;
			}
		}
		return res;
	}

	/** 
	 * Evaluates the function for two parameters.
	 * 
	 * @param left The left parameter.
	 * @param right The right parameter.
	 * @return The result.
	 * @throws EvaluationException
	 *            Thrown if the parameters are not of the correct type or there is another problem.
	 */
	public abstract Object eval(Object left, Object right) throws EvaluationException;

	/** Code using java 8 that wraps a two argument function into an NaryBinaryFunction
	 * 
	 * @param fun  e.g. (l,r) -> l.max(r)
	 * @return anonymous NaryBinaryFunction which calls fun with left and right operators
	 */
	public static NaryBinaryFunction instanceOf(BiFunction<Object,Object,? super Object> fun) {
		return new NaryBinaryFunction() {
			private static final long serialVersionUID = 400L;

			@Override
			public Object eval(Object left, Object right) {
				return fun.apply(left, right);
			}			
		};
	}

	/** Code using java 8 that wraps a two argument function into an NaryBinaryFunction
	 * 
	 * @param type expected class of arguments e.g. BigDecimal.class
	 * @param fun e.g. (l,r) -> l.divide(r)
	 * @return anonymous NaryBinaryFunction which checks the argument types and calls fun
	 */
	public static <T> NaryBinaryFunction instanceOf(Class<T> type, BiFunction<T,T,? super Object> fun) {
		return new NaryBinaryFunction() {
			private static final long serialVersionUID = 400L;

			@Override
			public Object eval(Object l, Object r) throws EvaluationException {	
				// The left check comes first, so when both operands are wrong only argument 0 is
				// reported.
				if(!type.isInstance(l)) throw new IllegalParameterException(this,0,type,l);
				if(!type.isInstance(r)) throw new IllegalParameterException(this,1,type,r);
				return fun.apply(type.cast(l),type.cast(r));
			}			
		};
	}
}
