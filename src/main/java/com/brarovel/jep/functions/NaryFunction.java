package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;

import java.util.Stack;

/** A generic function that takes any number of arguments.
 * @see #eval(Object[])
 */
public abstract class NaryFunction extends PostfixMathCommand {

	private static final long serialVersionUID = 330L;

	/** Default constructor */
	public NaryFunction() {
		super(-1);
	}
	
	/** Constructor using a given number of arguments 
	 * @param nArgs number of arguments
	 */
	public NaryFunction(int nArgs) {
		super(nArgs);
	}

	/** Evaluates the function for an array of arguments.
	 * @param args The arguments in an array.
	 * @return The result.
	 * @throws EvaluationException
	 *            Thrown if the parameters are not of the correct type or there is another problem.              
	 */
	public abstract Object eval(Object[] args) throws EvaluationException;

	/** Runs the function by calling {@link #eval(Object[])} with 
	 * an array corresponding to the arguments on the stack.
	 */
	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		// Relies on curNumberOfParameters being set for this call. Filling from the end undoes the
		// stack order, so args[0] is the first argument: for f(a,b,c), c is popped first into
		// args[2].
		Object[] args = new Object[curNumberOfParameters];
		for(int i=curNumberOfParameters-1; i>=0; --i)
			args[i] = stack.pop();
		Object res = eval(args);
		stack.push(res);
	}

}
