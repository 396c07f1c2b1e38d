package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * A function based on a switch statement:
 * switch(I,v<sub>1</sub>,v<sub>2</sub>,...,v<sub>n</sub>)
 * returns v<sub>I</sub>.
 * I should be an integer between 1 and n. If I is out of bounds or not
 * an integer then an exception is raised.
 *
 */
public class Switch extends PostfixMathCommand implements CallbackEvaluationI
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
		RETURN_NULL 
		};
	
	NullBehaviour nullBehaviour = NullBehaviour.ERROR;
	
	public Switch() {
		// -1 allows a variable number of arguments, and checkNumberOfParameters limits the count.
		super(-1);
	}
	
	/**
	 * Specifies the operation when the condition is null.
	 * @param nullBehaviour specifies the operation when the condition is null
	 */
	public Switch(NullBehaviour nullBehaviour) {
		super(-1);
		this.nullBehaviour=nullBehaviour;
	}
	
	/**
	 * Returns the behaviour when the condition is null.
	 * @return behaviour when the condition is null
	 */
	public NullBehaviour getNullBehaviour() {
		return nullBehaviour;
	}
	
	@Override 
	public boolean checkNumberOfParameters(int n) {
		// Needs a selector and at least one value.
		if(n>=2)
			return true;
		return false;
	}
	
	
	 @Override
	    public Object evaluate(Node node, Evaluator pv) throws EvaluationException
	    {
		    // Only the selector is evaluated here. The chosen child is evaluated later, so
		    // unselected branches never run.
		    Object cond = pv.eval(node.jjtGetChild(0));

		    // Under ERROR a null selector goes on to asStrictInt, which reports it.
		    if(cond==null && nullBehaviour==NullBehaviour.RETURN_NULL)
		    	return null;
		    
		    // throws exception if cond is of wrong type
		    int index = asStrictInt(0,cond);
		    
		    // range check and throw exception
	    	if(index<node.jjtGetNumChildren()&&index>0) {
	    		// Child 0 is the selector, so valid indexes run from 1 to n-1. For example,
	    		// switch(2,a,b,c) evaluates only b. The error reports n-1 as the maximum.
	    		Object res = pv.eval(node.jjtGetChild(index));
	    		return res;
	    	}
	    	else
				throw new EvaluationException(
						MessageFormat.format(
								JepMessages.getString("functions.IndexOutOfRangeMax"),
								getName(),
								index,
								node.jjtGetNumChildren()-1
				));
	    }

}
