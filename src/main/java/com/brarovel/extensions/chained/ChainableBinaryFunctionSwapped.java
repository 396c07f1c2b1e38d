package com.brarovel.extensions.chained;

import com.brarovel.extensions.xjep.DirtyFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.AlternateFunctions;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * A Binary Function that can also be chained with arguments swapped, ie 
 * x $ binfun(y,z)
 * 
 */
public class ChainableBinaryFunctionSwapped extends AlternateFunctions implements ChainedFunctionI, DirtyFunction {
	private static final long serialVersionUID = 410L;

	BinaryFunction biFun;
	ChainedBinaryFunctionSwapped chainedFun;

	/**
	 * Constructs a chianable version of a given binary function.
	 * 
	 * @param bif The binary function to wrap.
	 */
	public ChainableBinaryFunctionSwapped(BinaryFunction bif) {
		// The plain function is passed first and its swapped chained form second, so functions[1]
		// is the chained one.
		super(bif, new ChainedBinaryFunctionSwapped(bif));
		this.biFun = bif;
		// This cast only holds while index 1 is the second constructor argument.
		chainedFun = (ChainedBinaryFunctionSwapped) functions[1];
	}

	@Override
	public Object evaluate(Node node, Evaluator ev) throws EvaluationException {
		// Unchained use needs exactly two arguments in normal order; only the chained form swaps
		// them.
		if (node.jjtGetNumChildren() != 2) {
			throw new EvaluationException(MessageFormat.format(
					JepMessages.getString("FunctionIllegalNumberOfArguments"), getName(), node.jjtGetNumChildren()));
		}

		Object arg1 = ev.eval(node.jjtGetChild(0));
		Object arg2 = ev.eval(node.jjtGetChild(1));
		return biFun.eval(arg1, arg2);
	}

	@Override
	public Object apply(Evaluator ev, Node node, Object invalue) throws EvaluationException {
		// Here the piped value becomes the first argument of the wrapped function and the written
		// argument the second.
		return chainedFun.apply(ev, node, invalue);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// do nothing as both functions are light weight
		return this;
	}

	@Override
	public String getDescription() {
		if (description != null)
			return description;
		// The fallback wraps the inner function's description in the pattern under this class name
		// plus ".description".
		return MessageFormat.format(getDescription(getClass().getName() + ".description"), biFun.getDescription());
	}

	/**
	 * The wrapped normal function.
	 * 
	 * @return The binary function.
	 */
	public BinaryFunction getRootFunction() {
		return biFun;
	}

	/**
	 * The chained version of the wrapped function.
	 * 
	 * @return The chained function.
	 */
	ChainedBinaryFunctionSwapped getChainedFunction() {
		return chainedFun;
	}
}
