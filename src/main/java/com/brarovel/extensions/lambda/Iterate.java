/*
 * Builds a list by repeated application. Starting from a seed, it tests each value with a
 * predicate lambda. While the test holds, it records the value and feeds it to the body lambda to
 * get the next value. Both lambdas share one stack, pushing one argument and popping one result.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.List;
import java.util.Stack;

/**
 * Implementation of iterate
 * 
 */
public class Iterate extends NaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;
	ListProcessor lp;
	
	public Iterate() {
		// Exactly three arguments: seed, body lambda and predicate lambda.
		super(3);
	}

	@Override
	public void init(Jep jep) {
		this.lp = jep.getAdditionalComponent(ListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new Iterate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object eval(Object[] args) throws EvaluationException {
		Object seed = args[0]; 
		PostfixMathCommandI loopBody = asType(PostfixMathCommandI.class,1,args[1]);
		PostfixMathCommandI predicate = asType(PostfixMathCommandI.class,2,args[2]);		
		Stack<Object> s = new Stack<Object>();
		List<Object> result = lp.makeList();

		Object current = seed;
		
		while(true) {
			s.push(current);
			predicate.run(s);
			// The predicate's result is cast to Boolean, so a non-Boolean result raises
			// ClassCastException. Example: seed 1, body x*2 and predicate x<10 give [1,2,4,8]. A
			// seed that fails the test gives an empty list.
			if((Boolean)s.pop()) {
				result.add(current);
				s.push(current);
				loopBody.run(s);
				current = s.pop();
			} else {
				break;
			}
		}

		return lp.fromList(result);
	}	
}
