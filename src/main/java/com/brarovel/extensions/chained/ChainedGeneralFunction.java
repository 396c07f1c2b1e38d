/*
 * Adapts a stack-based function so the chaining operator can call it. The arguments of the
 * right-hand call are evaluated, and the left-hand value is appended as one extra final argument.
 * Parameter counts are shifted by one in each direction, so the written call is checked against
 * the inner function's arity minus the chained slot.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.xjep.DirtyFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.Stack;

public class ChainedGeneralFunction extends PostfixMathCommand implements ChainedFunctionI, JepComponent, DirtyFunction {
	
	private static final long serialVersionUID = 410L;
	
	final PostfixMathCommandI inner;

	/**
	 * @param inner the wrapped function, which receives the chained value as its last argument
	 */
	public ChainedGeneralFunction(PostfixMathCommandI inner) {
		// The -1 is only a placeholder for the parent; the counts actually used come from the
		// overrides below, which consult the inner function.
		super(-1);
		this.inner = inner;
	}
	
	@Override
	public boolean checkNumberOfParameters(int n) {
		return inner.checkNumberOfParameters(n+1);
	}
	
	@Override
	public int getNumberOfParameters() {
		int np = inner.getNumberOfParameters();
		// An inner count below one, such as -1, gives -1. A three-parameter inner function reports
		// 2, because the chained value fills the last slot.
		if(np < 1) return -1;
		return np-1;
	}
	
	@Override
	public void setCurNumberOfParameters(int n) {
		inner.setCurNumberOfParameters(n+1);
	}
	
	@Override
	public Object apply(Evaluator caller, Node lhsnode, Object lhs)
			throws EvaluationException {
		Stack<Object> stack = new Stack<>();
		for(Node cn : lhsnode.children()) {
			stack.add(caller.eval(cn));
		}
		// The left-hand value is pushed after the evaluated arguments, so inner sees it as its
		// last parameter. The count is set to the full stack size before run, and the result is
		// popped from the top.
		stack.add(lhs);
		inner.setCurNumberOfParameters(stack.size());
		inner.run(stack);
		return stack.pop();
	}

	public void init(Jep j) {
		if(inner instanceof JepComponent) {
			((JepComponent) inner).init(j);
		}
	}

	@Override
	public JepComponent getLightWeightInstance() {
		PostfixMathCommandI altinner = inner instanceof JepComponent ? (PostfixMathCommandI) ((JepComponent)inner).getLightWeightInstance() : inner;
		return altinner==inner ? this : new ChainedGeneralFunction(altinner);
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
