/*
 * Answers whether all, any or none of a stream's elements satisfy a one-argument function, with
 * the mode fixed by the type given at construction. Each element passes through a Filter that runs
 * the function on its own stack. Matching stops early as Java streams do, and an empty stream
 * gives true for ALL and NONE and false for ANY.
 */
package com.brarovel.extensions.stream;

import com.brarovel.extensions.lambda.AnyMatch;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Stack;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Tests whether all, any or none of the elements of a stream match the predicate.<br>
 * Arguments: <b>(predicate, stream)</b>
 */
public class StreamAnyMatch extends BinaryFunction implements JepComponent {

	private static final long serialVersionUID = 400L;
	StreamListProcessor lp;
	AnyMatch.Type type;
	
	public StreamAnyMatch( AnyMatch.Type type)  {
		this.type = type;
	}
	
	@Override
	public Object eval(Object arg1, Object arg2) throws EvaluationException {
		PostfixMathCommandI fun = asType(PostfixMathCommandI.class,0,arg1);
		Stream<Object> stream = lp.argAsStream(arg2);
		switch(type) {
		case ALL:
			return stream.allMatch(new Filter(fun));
		case ANY:
			return stream.anyMatch(new Filter(fun));
		case NONE:
			return stream.noneMatch(new Filter(fun));
		default:
			throw new EvaluationException("Unknown type: "+type);
		}
	}

	@Override
	public void init(Jep jep) {
		// The processor is fetched here, so init must run before eval can turn its argument into a
		// stream.
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		return new StreamAnyMatch(type);
	}
	
	@Override
	public String getDescription() {
		// The description key is built from the type name, so each mode has its own text.
		return getDescription("com.brarovel.extensions.stream.StreamAnyMatch."+type.name()+".description");
	}

	class Filter implements Predicate<Object> {
		final PostfixMathCommandI fun;
		final Stack<Object> stack = new Stack<>();
		public Filter(PostfixMathCommandI fun) {
			this.fun = fun;
		}
		@Override
		public boolean test(Object t) {
			try {
				// Set before each run so the function pops exactly one operand.
				fun.setCurNumberOfParameters(1);
				stack.push(t);
				fun.run(stack);
				// The function must leave a Boolean on the stack; any other result fails this
				// cast.
				return (boolean) stack.pop();
			} catch (EvaluationException e) {
				throw new JepRuntimeException(e);
			}
		}
	}
}
