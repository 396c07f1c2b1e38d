/*
 * Left-folds a list with a two-parameter lambda, like the two-argument fold, but takes three
 * arguments in the order lambda, default, list. An empty list returns the default instead of
 * consulting a zero-length behaviour. After each step the lambda's result stays on the stack as
 * the accumulator for the next element.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Stack;

public class FoldOr extends NaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;
	ListProcessor lp;

	@Override
	public Object eval(Object[] args) throws EvaluationException {		
		Object fun = args[0];
		Object def = args[1];
		Object list = args[2];
		
		PostfixMathCommandI pfmc = asType(PostfixMathCommandI.class,0,fun);
		int n = 2;
		if(!pfmc.checkNumberOfParameters(n)) {
			throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN","lambda", n,pfmc.getNumberOfParameters()));
		}
		pfmc.setCurNumberOfParameters(n);
		
		Iterable<?> it = lp.fromArgs(list);
		
		Stack<Object> stack = new Stack<Object>();
		
		int n1=0;
		for(Object v: it) {
			stack.push(v);
			if(n1>0)
				pfmc.run(stack);
			n1++;
		}
			
		// The default never goes through the lambda: an empty list returns def, and a one-element
		// list returns that element unchanged.
		if(n1==0) {
			return def;
		} else if(stack.size()==1) {
			return stack.pop();

		} else {
			throw new EvaluationException(JepMessages.format("functions.StackError",getName()));
		}	
	}

	@Override
	public void init(Jep jep) {
		this.lp = jep.getAdditionalComponent(ListProcessor.class);		
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new FoldOr();
	}
}
