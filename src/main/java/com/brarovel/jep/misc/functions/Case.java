package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * Switch function.
 * Mimics the C or VBA select case or switch statements for selecting a value.
 * <p>
 * It takes a variable number of arguments. The first argument is the value to test.
 * Then each pair of arguments is tested for equality with this first argument.
 * If equality is achieved then the next value is returned. If non of the test arguments
 * match then either the last argument is returned, if it is left over, or the default value if
 * given or an error otherwise.
 *
 */
public class Case extends PostfixMathCommand implements CallbackEvaluationI {
	private static final long serialVersionUID = 330L;

	/** What to do when the test value is null */
	public enum NullBehaviour {
		/** Throw an {@link IllegalParameterException} */
		ERROR,
		/** Return null */
		RETURN_NULL,
		/** Test the arguments for equality to null */
		TEST_ARG
	}
	
	/**
	 * With hasDefault false, an unmatched test with no leftover argument throws.
	 */
	boolean hasDefault=false;
	Object defaultVal=null;
	NullBehaviour nullBehaviour=NullBehaviour.ERROR;
	
	public Case() {
		super(-1); // any number
	}
	
	/**
	 * Create a case function with given null behaviour
	 * @param nullBehaviour what to do if the test value is null
	 */
	public Case(NullBehaviour nullBehaviour) {
		super(-1);
		this.nullBehaviour = nullBehaviour;
	}
	
	/**
	 * Create a case function with default value
	 * @param defaultVal 	the value to return if no match in list
	 */
	public Case(Object defaultVal) {
		super(-1); // any number
		hasDefault = true;
		this.defaultVal = defaultVal;
	}

	/**
	 * Create a case function with default value and null behaviour
	 * @param defaultVal the value to return if no match in list
	 * @param nullBehaviour  what to do if the test value is null
	 */
	public Case(Object defaultVal, NullBehaviour nullBehaviour) {
		super(-1); // any number
		hasDefault = true;
		this.defaultVal = defaultVal;
		this.nullBehaviour = nullBehaviour;
	}
	
	public boolean isHasDefault() {
		return hasDefault;
	}

	public Object getDefaultVal() {
		return defaultVal;
	}

	public NullBehaviour getNullBehaviour() {
		return nullBehaviour;
	}

	@Override
	public boolean checkNumberOfParameters(int n) {
		// must have at least 3 parameters
		// pTest, p1,r1
		if(n>=3)
			return true;
		else
			return false;
	}

	@Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException {
		int nchild = node.jjtGetNumChildren();
		// Children are evaluated lazily; only the test value, the comparisons up to the first
		// match, and the chosen result are evaluated.
		Object cond = pv.eval(node.jjtGetChild(0));
		if(cond==null) {
			switch(nullBehaviour) {
			case ERROR: throw new IllegalParameterException(this,0,cond);
			case RETURN_NULL: return null;
			// With TEST_ARG, a null test value matches only a comparison that evaluates to null.
			default: // continue and compare to each argument
			}
		}
		
		// Comparisons are pairs starting at child 1, e.g. with 5 children the pairs are (1,2) and
		// (3,4); the first match wins.
		for(int i=1; i<nchild-1; i+=2) {
			Object test = pv.eval(node.jjtGetChild(i));
			if((cond!=null && cond.equals(test)) || (cond==null && test==null)) {
					return pv.eval(node.jjtGetChild(i+1));
			}
		}
		// if leftover
		if(nchild%2==0)
			return pv.eval(node.jjtGetChild(nchild-1));
		// or has default
		else if(hasDefault)
			return defaultVal;
		// say has not matched
		else
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("misc.functions.Case.NoArgumentsMatch"),getName(),cond));
	}

}
