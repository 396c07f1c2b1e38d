package com.brarovel.extensions.chained;

import com.brarovel.extensions.xjep.DirtyFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.misc.overloadedfunctions.OverloadedFunctionByStructure;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;
import java.util.function.Predicate;

/**
 * GeneralFunction which can also be chained
 * 
 */
public class ChainableGeneralFunction extends OverloadedFunctionByStructure implements ChainedFunctionI, DirtyFunction {
	ChainedFunctionI chained_fun;
	private static final long serialVersionUID = 410L;

	/**
	 * Creates the Chainable version of a GeneralFunction by providing a Unary
	 * and a general version.
	 * 
	 * @param chained_fun The chained version of the chainable function.
	 * @param inner_fun The general version of the function.
	 * @param condition Condition for using the chained function for evaluation; otherwise the general one is used
	 */
	public ChainableGeneralFunction(ChainedFunctionI chained_fun, PostfixMathCommandI inner_fun,
			Predicate<Node> condition) {
		// chained_fun must also implement PostfixMathCommandI, or this cast throws
		// ClassCastException.
		super((PostfixMathCommandI) chained_fun, inner_fun, condition);
		this.chained_fun = chained_fun;
	}

	@Override
	public Object apply(Evaluator ev, Node node, Object invalue) throws EvaluationException {
		return chained_fun.apply(ev, node, invalue);
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// Each half is replaced by its light-weight instance when it is a JepComponent, and the
		// original condition is kept.
		PostfixMathCommandI chained = getFunction1();
		if (chained instanceof JepComponent) {
			chained = (PostfixMathCommandI) ((JepComponent) chained).getLightWeightInstance();
		}

		PostfixMathCommandI pmc = getFunction2();
		if (pmc instanceof JepComponent) {
			pmc = (PostfixMathCommandI) ((JepComponent) pmc).getLightWeightInstance();
		}

		// This always builds a new object, and the cast requires the chained half's light-weight
		// instance to still be a ChainedFunctionI.
		return new ChainableGeneralFunction((ChainedFunctionI) chained, pmc, argTest);
	}

	@Override
	public String getDescription() {
		if (description != null)
			return description;
		// function2 is the general half, so its description is the one embedded.
		return MessageFormat.format(getDescription(getClass().getName() + ".description"), function2.getDescription());
	}

	/**
	 * The general function used by this function.
	 * 
	 * @return The general function
	 */
	public PostfixMathCommandI getRootFunction() {
		// Function 2 is the general form and function 1 the chained form, matching the order
		// passed to super.
		return getFunction2();
	}

	/**
	 * The chained function used by this function.
	 * 
	 * @return The chained function.
	 */
	public ChainedFunctionI getChainedFunction() {
		return chained_fun;
	}
}
