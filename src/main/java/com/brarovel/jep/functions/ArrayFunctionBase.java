package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Base class for functions which operate on all their arguments as one list,
 * such as min, max, sum and avg. Arguments which are lists are expanded into
 * their elements, so <code>max(1,[2,3])</code> and <code>max(1,2,3)</code> give the same.
 * The result for no values depends on the zero length error behaviour.
 */
public abstract class ArrayFunctionBase extends PostfixMathCommand implements ZeroLengthBehaviourI {
	private static final long serialVersionUID = 330L;

	/** What to do with no values, EXCEPTION by default */
	protected ZeroLengthErrorBehaviour zeroLengthErrorBehaviour = ZeroLengthErrorBehaviour.EXCEPTION;
	/** The value returned for no values with the VALUE behaviour */
	protected Object zeroLengthValue = null;

	/**
	 * Creates a function taking any number of arguments.
	 */
	public ArrayFunctionBase() {
		super(-1);
	}

	/**
	 * Calculates the result from the list of values.
	 * @param l the values, lists being expanded, in the order of the arguments
	 * @return the result
	 * @throws EvaluationException if the values cannot be used
	 */
	protected abstract Object calc(java.util.List<Object> l) throws EvaluationException;

	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		Object[] args = asArray(stack);
		java.util.List<Object> l = new ArrayList<Object>();
		for(Object arg : args)
			addToArray(l, arg);
		stack.push(calc(l));
	}

	/**
	 * Adds a value to the list, adding the elements of lists recursively.
	 * @param l the list to add to
	 * @param o the value
	 */
	protected void addToArray(java.util.List<Object> l, Object o) {
		if(o instanceof java.util.List<?>) {
			for(Object e : (java.util.List<?>) o)
				addToArray(l, e);
		}
		else
			l.add(o);
	}

	/**
	 * The result for no values according to the zero length error behaviour.
	 * @return NaN or the zero length value
	 * @throws EvaluationException if the behaviour is EXCEPTION
	 */
	protected Object zeroLengthResult() throws EvaluationException {
		switch (zeroLengthErrorBehaviour) {
		case NAN:
			return NaN;
		case VALUE:
			return zeroLengthValue;
		default:
			throwAtLeastOneExcep();
			return null;
		}
	}

	/**
	 * @throws EvaluationException always, saying at least one argument is required
	 */
	protected void throwAtLeastOneExcep() throws EvaluationException {
		throw new EvaluationException(JepMessages.format("functions.AtLestOneArgumentIsRequired", getName()));
	}

	@Override
	public void setZeroLengthErrorBehaviour(ZeroLengthErrorBehaviour behaviour) {
		zeroLengthErrorBehaviour = behaviour;
	}

	@Override
	public ZeroLengthErrorBehaviour getZeroLengthErrorBehaviour() {
		return zeroLengthErrorBehaviour;
	}

	@Override
	public void setZeroLengthValue(Object value) {
		zeroLengthValue = value;
	}

	@Override
	public Object getZeroLengthValue() {
		return zeroLengthValue;
	}
}
