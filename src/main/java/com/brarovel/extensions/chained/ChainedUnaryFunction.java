/*
 * Adapts a UnaryFunction for the chaining operator, so the left-hand value becomes its single
 * argument. The chained call takes no written arguments, and apply ignores the right-hand node
 * entirely.
 */
package com.brarovel.extensions.chained;

import com.brarovel.extensions.xjep.DirtyFunction;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.functions.UnaryFunction;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

public class ChainedUnaryFunction extends PostfixMathCommand implements ChainedFunctionI, JepComponent, DirtyFunction {

	private static final long serialVersionUID = 1L;

	final UnaryFunction inner;
	
	public ChainedUnaryFunction(UnaryFunction inner) {
		super(0);
		this.inner = inner;
	}
	
	@Override
	public Object apply(Evaluator caller, Node lhsnode, Object lhs)
			throws EvaluationException {
		return inner.eval(lhs);
	}

	public void init(Jep j) {
		if(inner instanceof JepComponent) {
			((JepComponent) inner).init(j);
		}
	}

	@Override
	public JepComponent getLightWeightInstance() {
		// If the inner function yields a different lightweight instance, a new wrapper is built
		// around it; otherwise this same wrapper is returned and shared.
		PostfixMathCommandI altinner = inner instanceof JepComponent ? (PostfixMathCommandI) ((JepComponent)inner).getLightWeightInstance() : inner;
		
		return altinner==inner ? this : new ChainedUnaryFunction((UnaryFunction) altinner);
	}
	
	/**
	 * Gets the inner.
	 *
	 * @return the inner
	 */
	public UnaryFunction getInner() {
		return inner;
	}

	/**
	 * An explicitly set description wins. Otherwise the class's description pattern is formatted
	 * with the inner function's description as its argument.
	 */
	public String getDescription() {
		if(description!=null) return description;
		return MessageFormat.format(
				getDescription(this.getClass().getName()+".description"),  //$NON-NLS-1$
				inner.getDescription()
				);
	}

}
