package com.brarovel.extensions.chained;

import com.brarovel.extensions.xjep.DirtyFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * A Unary Function that can also be chained
 * 
 */
public class ChainableUnaryFunction extends AlternateFunctions implements ChainedFunctionI, DirtyFunction {
	private static final long serialVersionUID = 410L;

	/**
	 * Constructs a chianable version of a given unary function.
	 * 
	 * @param ufn The unary function to wrap.
	 */
	public ChainableUnaryFunction(UnaryFunction ufn) {
		// Both halves wrap the same ufn, with the plain form at index 0 and the chained form at
		// index 1.
		super(ufn, new ChainedUnaryFunction(ufn));
	}

	@Override
	public Object apply(Evaluator ev, Node node, Object invalue) throws EvaluationException {
		// Index 1 holds the ChainedUnaryFunction created in the constructor.
		return ((ChainedFunctionI) functions[1]).apply(ev, node, invalue);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// A new wrapper is built only when the inner function's light-weight instance differs from
		// it; otherwise this instance is shared.
		if (functions[0] instanceof JepComponent) {
			PostfixMathCommandI lightWeightConstituent = (PostfixMathCommandI) ((JepComponent) functions[0])
					.getLightWeightInstance();
			if (lightWeightConstituent != functions[0]) {
				// The light-weight instance must still be a UnaryFunction; both halves are rebuilt
				// around it.
				return new ChainableUnaryFunction((UnaryFunction) lightWeightConstituent);
			}
		}
		return this;
	}

	@Override
	public String getDescription() {
		if (description != null)
			return description;
		return MessageFormat.format(getDescription(getClass().getName() + ".description"), functions[0].getDescription());
	}

	/**
	 * The wrapped normal function.
	 * 
	 * @return The unary function.
	 */
	public UnaryFunction getRootFunction() {
		return (UnaryFunction) functions[0];
	}

	/**
	 * The chained version of the wrapped function.
	 * 
	 * @return The chained function.
	 */
	public ChainedUnaryFunction getChainedFunction() {
		return (ChainedUnaryFunction) functions[1];
	}
}
