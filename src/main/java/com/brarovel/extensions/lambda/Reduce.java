/*
 * Folds a list into one value: the arguments are the starting value, a two-argument function and
 * the list. The accumulator stays on a stack, and each element is pushed and combined with it by
 * running the function.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Stack;

/**
 * Combine elements of a vector or list using a binary operation.
 * e.g. <code>reduce('',\(x,y){x+y},['this','is','a','list']) 
 * returns 'thisisalist'</code>.
 * 
 *
 */
public class Reduce extends NaryFunction implements JepComponent {
	
	private static final long serialVersionUID = 400L;

	ListProcessor lp;
	
	public Reduce() {
		super(3);
	}
	

	@Override
	public Object eval(Object[] args) throws EvaluationException {
		PostfixMathCommandI fp = asType(PostfixMathCommandI.class, 1, args[1]);
		// The function must accept two parameters before it is fixed at two for the run calls.
		if (!fp.checkNumberOfParameters(2))
			throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN", fp.getName(), 2, fp.getNumberOfParameters()));
		fp.setCurNumberOfParameters(2);
		Iterable<Object> iterable = lp.fromArgs(args[2]);

		Stack<Object> s = new Stack<>();

		s.push(args[0]);
		for (Object o : iterable) {
			s.push(o);
			// For reduce(0,\(x,y){x+y},[1,2,3]) the stack holds 0, then 1, 3 and 6; an empty list
			// leaves just the starting value.
			fp.run(s);
		}
		if (s.size()!=1)
			throw new EvaluationException(JepMessages.format("functions.StackError", fp.getName()));
		return s.pop();
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#init(com.brarovel.jep.Jep)
	 */
	public void init(Jep j) {
		lp = j.getAdditionalComponent(ListProcessor.class);
	}

	/* (non-Javadoc)
	 * @see com.brarovel.jep.JepComponent#getLightWeightInstance()
	 */
	public JepComponent getLightWeightInstance() {
		return new Reduce();
	}

}
