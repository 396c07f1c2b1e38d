/*
 * Reduces a list with a two-argument function value and no starting value. The function is first
 * checked to accept two parameters. The list then becomes a stream from the processor set in init,
 * and its elements are combined pairwise through Reducer. An empty stream gives an empty Optional,
 * which getValueOrException turns into an error or the zero-length value held by zeroLengthHelper.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.util.Optional;
import java.util.Stack;
import java.util.function.BinaryOperator;
import java.util.stream.Stream;

/**
 * Return a plain (non-list) object as  from the fold of
 * a stream and a binary operator with no defined identity value.
 * 
 * If there are no elements then
 * if ZeroLengthBehaviour=error (default) 
 *   return an error 
 * else 
 *   return zeroLengthValue (default null)
 */
public class StreamFold extends BinaryFunction implements JepComponent, ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {
	private static final long serialVersionUID = 400L;
	
	StreamListProcessor lp;
	ZeroLengthBehaviourI.ZeroLengthErrorBehaviour zeroLengthErrorBehaviour = ZeroLengthBehaviourI.ZeroLengthErrorBehaviour.EXCEPTION;
	Object zeroLengthValue = null;
	ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();


	@Override
	public Object eval(Object o1, Object o2) throws EvaluationException {
		PostfixMathCommandI fn = asType(PostfixMathCommandI.class, 0, o1);
		if (fn.checkNumberOfParameters(2)==false) {
			throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN", getName(), 2, fn.getNumberOfParameters()));
		}
		// Set once here because Reducer calls run without setting the parameter count itself.
		fn.setCurNumberOfParameters(2);
		Stream<Object> s = lp.argAsStream(o2);
		try {
			// With addition over [1,2,3], reduce computes 1+2=3 and then 3+3=6. A single element
			// is returned without calling fn.
			Optional<Object> result = s.reduce(new Reducer(fn));
			return getValueOrException(getName(), result);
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
		StreamFold sf = new StreamFold();
		// Copies the zero-length behaviour and value into the copy; lp is left null until init
		// runs on it.
		sf.zeroLengthHelper.setZeroLengthBehaviourAndValue(zeroLengthHelper);
		return sf;
	}

	@Override
	public ZeroLengthBehaviourI getZeroLengthHelper() {
		return zeroLengthHelper;
	}


	/**
	 * Static, so it keeps no outer state. Each apply pushes two operands and pops one result, so
	 * the stack is back to its previous depth after a successful call.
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
				System.out.println(e);
				throw new RuntimeException(e);
			}
		}
		
	}
}
