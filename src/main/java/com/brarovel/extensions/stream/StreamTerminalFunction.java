package com.brarovel.extensions.stream;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.functions.UnaryFunction;

import java.text.MessageFormat;
import java.util.Stack;
import java.util.stream.Stream;

/**
 * Wrap a PFMC operating on an array in a function that operates on a stream.
 * <p>
 * Output is a single element/value rather than a stream.
 * <p>
 * IMPORTANT: do not use this if the inner processor can also use streams.
 */
public class StreamTerminalFunction extends UnaryFunction implements JepComponent {
	private static final long serialVersionUID = 410L;

	/**
	 * Constructor.
	 *
	 * @param inner the inner command
	 */
	public StreamTerminalFunction(PostfixMathCommand inner) {
		this.inner = inner;
	}

	@Override
	public Object eval(Object lhs) throws EvaluationException {
		// Convert to a stream as all functions should accept a stream.
		Stream<?> s = lp.argAsStream(lhs);
		// copy the elements onto a stack
		Stack<Object> stack = new Stack<>();
		// forEachOrdered keeps stream order, so the first element ends up deepest on the stack as
		// the first argument.
		s.forEachOrdered(stack::add);
		// Check the number of parameters
		if (!inner.checkNumberOfParameters(stack.size()))
			throw new EvaluationException(
					JepMessages.format("FunctionIllegalNumberOfArguments", inner.getName(), stack.size()));

		// Execute the function..
		inner.setCurNumberOfParameters(stack.size());
		// run pops all the arguments and pushes a single result.
		inner.run(stack);
		// Return the output( on top of stack)
		return stack.pop();
	}

	@Override
	public void init(Jep jep) {
		lp = jep.getAdditionalComponent(StreamListProcessor.class);
		// The inner command is initialised with the same Jep so its own components are set.
		if (inner instanceof JepComponent) {
			((JepComponent) inner).init(jep);
		}
	}

	/** The inner processor */
	final PostfixMathCommand inner;
	private StreamListProcessor lp = null;

	@Override
	public JepComponent getLightWeightInstance() {
		// An inner command that is not a JepComponent is shared with the lightweight copy.
		PostfixMathCommand lwInner = inner;
		if (inner instanceof JepComponent) {
			lwInner = (PostfixMathCommand) ((JepComponent) inner).getLightWeightInstance();
		}
		return new StreamTerminalFunction(lwInner);
	}

	@Override
	public String getDescription() {
		if (description != null)
			return description;
		else
			return MessageFormat.format(getDescription(getClass().getName() + ".description"), //$NON-NLS-1$
					inner.getDescription());
	}

}
