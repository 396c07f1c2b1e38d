/*
 * Adapts an NaryFunction for the chaining operator. For a chained call, the right-hand call's
 * arguments are evaluated into an array with the left-hand value as its last element, and the
 * inner function's eval is called on that array. Ordinary calls go straight through run and
 * setCurNumberOfParameters to the inner function, with counts unchanged.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.xjep.DirtyFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.Stack;

public class ChainedNaryFunction extends PostfixMathCommand implements ChainedFunctionI, JepComponent, DirtyFunction {

	private static final long serialVersionUID = 410L;
	
	final NaryFunction inner;

	/**
	 * @param inner the wrapped function, which receives the chained value as its last argument
	 */
	public ChainedNaryFunction(NaryFunction inner) {
		super(-1);
		this.inner = inner;
	}
	
	@Override
	public boolean checkNumberOfParameters(int n) {
		// Accepts both counts: n for an ordinary call and n+1 for a chained one, since the chained
		// value supplies one more. A two-argument inner function therefore accepts a written call
		// of one or two arguments.
		return inner.checkNumberOfParameters(n) || inner.checkNumberOfParameters(n+1);
	}

	public void setCurNumberOfParameters(int n) {
		inner.setCurNumberOfParameters(n);
	}

	public void run(Stack<Object> stack) throws EvaluationException {
		inner.run(stack);
	}

	@Override
	public Object apply(Evaluator caller, Node lhsnode, Object lhs)
			throws EvaluationException {
		int lhsclen = lhsnode.jjtGetNumChildren();
		Object[] items = new Object[lhsclen+1];
		for(int i=0; i<lhsclen; i++) {
			Node cn = lhsnode.jjtGetChild(i);
			items[i] = caller.eval(cn);
		}
		// With written arguments a and b and left value x, items becomes [a, b, x].
		items[lhsclen]=lhs;
		return inner.eval(items);
	}
	
	public void init(Jep j) {
		if(inner instanceof JepComponent) {
			((JepComponent) inner).init(j);
		}
	}

	@Override
	public JepComponent getLightWeightInstance() {
		PostfixMathCommandI altinner = inner instanceof JepComponent ? (PostfixMathCommandI) ((JepComponent)inner).getLightWeightInstance() : inner;
		
		return altinner==inner ? this : new ChainedNaryFunction((NaryFunction) altinner);
	}
	
	/**
	 * Gets the inner.
	 *
	 * @return the inner
	 */
	public PostfixMathCommandI getInner() {
		return inner;
	}
	
	public String getDescription() {
		if(description!=null) return description;
		return MessageFormat.format(
				getDescription(this.getClass().getName()+".description"),  //$NON-NLS-1$
				inner.getDescription()
				);
	}
}
