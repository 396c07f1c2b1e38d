package com.brarovel.extensions.chained;

import com.brarovel.extensions.xjep.DirtyFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * A chianable function which defines the function when used through a chained
 * function but when used in the normal way treats the first argument as a value 
 * and passes onto a Binary Function.
 * 
 */
public class ChainedBinaryFunctionSwapped extends PostfixMathCommand implements ChainedFunctionI, JepComponent, DirtyFunction {
	private static final long serialVersionUID = 410L;

	final BinaryFunction inner;

	/**
	 * Creates a chained function which takes one argument as an object. The object from 
	 * when used as a value is passed via. The chained_binfun can be seen as the
	 * the chained part of the function which is effectly a Binary Function.
	 * 
	 * @param chained_binfun The Binary Function which treats the first argument to it as an object.
	 */
	public ChainedBinaryFunctionSwapped(BinaryFunction chained_binfun) {
		// The node carries one written argument; the other operand comes from the chain.
		super(1);
		inner = chained_binfun;
	}

	@Override
	public Object apply(Evaluator v, Node node, Object invalue) throws EvaluationException {
		Object chain = v.eval(node.jjtGetChild(0));
		// The order is reversed from ChainedBinaryFunction: piped value first, written argument
		// second, e.g. piping L into append(y) calls Append.eval(L, y).
		return inner.eval(invalue, chain);
	}

	@Override
	public void init(Jep jep) {
		// init is passed on only when the inner function is a JepComponent.
		if (inner instanceof JepComponent) {
			((JepComponent) inner).init(jep);
		}
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// A new wrapper is made only when the inner function's light-weight instance differs from
		// it; otherwise this instance is returned unchanged.
		PostfixMathCommandI newChained = inner;
		if (inner instanceof JepComponent) {
			PostfixMathCommandI lightWeightInstance = (PostfixMathCommandI) ((JepComponent) inner)
					.getLightWeightInstance();
			if (lightWeightInstance != inner) {
				newChained = lightWeightInstance;
			}
		}

		if (newChained != inner) {
			// The light-weight instance must still be a BinaryFunction, or this cast throws.
			return new ChainedBinaryFunctionSwapped((BinaryFunction) newChained);
		}
		return this;
	}

	/**
	 * The inner binary function.
	 * 
	 * @return The Binary Function.
	 */
	public BinaryFunction getInner() {
		return inner;
	}

	@Override
	public String getDescription() {
		if (description != null)
			return description;
		// The fallback wraps the inner function's description in the pattern under this class name
		// plus ".description".
		return MessageFormat.format(getDescription(getClass().getName() + ".description"), inner.getDescription());
	}
}
