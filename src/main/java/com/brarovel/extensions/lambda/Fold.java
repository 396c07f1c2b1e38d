/*
 * Folds a list from left to right with a two-parameter lambda, using the stack calling convention
 * of PostfixMathCommandI. Each new element is pushed on top of the running result, and the lambda
 * replaces those two values with one. An empty list is handled by the zero-length helper, and
 * light-weight copies inherit that setting from their source instance.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;

import java.util.Stack;

public class Fold extends BinaryFunction implements JepComponent, ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {
	private static final long serialVersionUID = 400L;
	ListProcessor lp;
	ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper(); 

	@Override
	public Object eval(Object fun, Object list) throws EvaluationException {		
		PostfixMathCommandI pfmc = asType(PostfixMathCommandI.class,0,fun);
		int n = 2;
		// The lambda's arity is checked before the list is read, so a wrong lambda fails even on
		// an empty list.
		if(!pfmc.checkNumberOfParameters(n)) {
			throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN","lambda", n,pfmc.getNumberOfParameters()));
		}
		pfmc.setCurNumberOfParameters(n);
		
		Iterable<?> it = lp.fromArgs(list);
		
		Stack<Object> stack = new Stack<Object>();
		
		int n1=0;
		// Trace with [1,2,3] and addition: push 1 with no call, then push 2 and run to get 3, then
		// push 3 and run to get 6, leaving one value.
		for(Object v: it) {
			stack.push(v);
			if(n1>0)
				pfmc.run(stack);
			n1++;
		}
			
		if(n1==0) {
			return zeroLengthResultOrException(getName());
		} else if(stack.size()==1) {
			return stack.pop();

		} else {
			throw new EvaluationException(JepMessages.format("functions.StackError","fold"));
		}	
	}

	@Override
	public void init(Jep jep) {
		this.lp = jep.getAdditionalComponent(ListProcessor.class);		
	}

	@Override
	public JepComponent getLightWeightInstance() {
		Fold f1 = new Fold();
		// Copies the configured empty-list behaviour and value, so the copy answers empty input
		// the same way as this instance.
		f1.zeroLengthHelper.setZeroLengthBehaviourAndValue(this.zeroLengthHelper);
		return f1;
	}

	@Override
	public ZeroLengthBehaviourI getZeroLengthHelper() {
		return zeroLengthHelper;
	}
}
