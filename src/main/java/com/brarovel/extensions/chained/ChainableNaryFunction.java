package com.brarovel.extensions.chained;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.functions.NaryFunction;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.parser.Node;

/**
 * Wraps a NaryFunction as a ChainedNaryFunction or NaryFunction depending on how it is called.
 * If it if called with one less parameter than it was declared to take,
 * then the ChainedNaryFunction version is used, otherwise the plain NaryFunction version is used.
 */
public class ChainableNaryFunction extends OverloadedFunctionByStructure implements ChainedFunctionI{

	private static final long serialVersionUID = 410L;

	@Override
	public boolean checkNumberOfParameters(int n) {
		// n is accepted if the wrapped function takes n arguments directly, or n+1 once the
		// chained value is added; a function declared for 3 accepts 2 or 3.
		if( getFunction1().checkNumberOfParameters(n) 
				|| getFunction1().checkNumberOfParameters(n+1)) return true;
		return false;
	}

	@Override
	public int getNumberOfParameters() {
		return -1;
	}



	/**
	 * Constructs from a passed NaryFunction adapting it as a ChainedFunctionI
	 * @param function the function to wrap
	 */
	public ChainableNaryFunction(NaryFunction function) {
		//The Chained version is called if the number of arguments (n)
		//is one less than the number of actual parameters
		//otherwise the non-chained version is called
		super(function, new ChainedNaryFunction(function), 
				node -> 
				function.checkNumberOfParameters(node.jjtGetNumChildren())
		);
	}

	/**
	 * function2 holds the ChainedNaryFunction passed second to the constructor, so chained calls
	 * always reach it.
	 */
	public Object apply(Evaluator ev, Node parent, Object lhs) throws EvaluationException {
		return ((ChainedFunctionI)function2).apply(ev, parent, lhs);
	}

}
