/*
 * Calls the function given as first argument on all the remaining arguments at once. Any stream
 * argument is first turned into a list, so the function receives a list value. The arguments are
 * pushed in order, so apply(f, a, b) runs f with a and b, and the single result is popped and
 * returned.
 */
package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.NaryFunction;

import java.util.Stack;
import java.util.stream.Stream;

public class StreamApply  extends NaryFunction implements JepComponent {
	private static final long serialVersionUID = 400L;
	StreamListProcessor lp;
	
	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}
	
	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamApply();
	}
	
	@Override
	public Object eval(Object[] params) throws EvaluationException {
		PostfixMathCommandI fun = asType(PostfixMathCommandI.class,0,params[0]);
		Stack stack = new Stack();
		for(int i=1; i<params.length; i++) {
			Object o = params[i];
			if(o instanceof Stream) {
				@SuppressWarnings("unchecked")
				Stream<Object> s = (Stream<Object>) o;
				o = lp.argToList(s);
			}
			stack.push(o);
		}
		// One fewer than the arguments, because the function itself is not an operand.
		fun.setCurNumberOfParameters(params.length-1);
		fun.run(stack);
		return stack.pop();
	}

}
