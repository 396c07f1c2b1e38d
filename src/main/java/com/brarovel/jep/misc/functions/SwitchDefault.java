package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * switchDefault(I,v<sub>1</sub>,v<sub>2</sub>,...,v<sub>n</sub>)
 * returns v<sub>I</sub> if 0&lt;I&lt;n, v<sub>n</sub> if I&ge;n,
 * otherwise an exception is raised.
 *
 */
public class SwitchDefault extends PostfixMathCommand implements CallbackEvaluationI
{
	private static final long serialVersionUID = 330L;

	
	/**
	 * Specifies the operation when the condition is null.
	 */
	public enum NullBehaviour { 
		/**
		 * When the condition is null an EvaluationException is thrown.
		 */
		 ERROR, 
		 /**
		  * When the condition is null the result of the function is null.
		  */
		 RETURN_NULL };
	
	/**
	 * Specifies the operation when the condition is null.
	 */
	protected NullBehaviour nullBehaviour = NullBehaviour.ERROR;

	
	public SwitchDefault() {
		super(-1);
	}
	
	/**
	 * Specifies the operation when the condition is null.
	 * @param nullBehaviour specifies the operation for when the condition is null
	 */
	public SwitchDefault(NullBehaviour nullBehaviour) {
		super(-1);
		this.nullBehaviour=nullBehaviour;
	}
	
	@Override 
	public boolean checkNumberOfParameters(int n) {
		// Needs a selector, at least one value and the default, so three or more arguments.
		if(n>2)
			return true;
		return false;
	}
	
	/**
	 * Returns the behaviour when the condition is null.
	 * @return behaviour when the condition is null
	 */
	public NullBehaviour getNullBehaviour() {
		return nullBehaviour;
	}

	@Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException
	{
		// Only the selector and the one chosen child are evaluated, so other branches never run.
		Object cond = pv.eval(node.jjtGetChild(0));

		// Under ERROR a null selector goes on to asStrictInt, which reports it.
		if(cond==null && nullBehaviour== NullBehaviour.RETURN_NULL)
			return null;

		Object res;
		// nchild includes the selector, so the default sits at nchild-1.
		int nchild = node.jjtGetNumChildren();

		// throws exception if cond is not integer
		int index = asStrictInt(0,cond);

		// The last child is the default. For switchDefault(5,a,b,c), nchild-1 = 3, so both 3 and 5
		// return c.
		if(index>=(nchild-1) ) {
			// index out of range return default value
			res = pv.eval(node.jjtGetChild(nchild-1));
		} else if(index>0) {
			res = pv.eval(node.jjtGetChild(index));
		} else {
			// Zero or negative indexes are errors and never take the default.
			throw new EvaluationException(
					MessageFormat.format(
							JepMessages.getString("functions.IndexOutOfRangeMax"),
							getName(),
							index,
							node.jjtGetNumChildren()-1
			));
		}
		return res;
	}

}
