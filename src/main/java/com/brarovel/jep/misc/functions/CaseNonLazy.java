package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.NaryFunction;

import java.text.MessageFormat;

/**
 * Non lazy version of {@link Case} function.
 *
 */
public class CaseNonLazy extends NaryFunction {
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
	
	/**
	 * Create a Case function with no default or null processing.
	 */
	public CaseNonLazy() {
	}
	
	/**
	 * Create a Case function with no default, but with the given null processing option.
	 * @param nullBehaviour the null processing option
	 */
	public CaseNonLazy(NullBehaviour nullBehaviour) {
		this.nullBehaviour = nullBehaviour;
	}
	
	/**
	 * Create a Case function with a default value.
	 * @param defaultVal the default value.
	 */
	public CaseNonLazy(Object defaultVal) {
		hasDefault = true;
		this.defaultVal = defaultVal;
	}

	/**
	 * Create a Case function with a default value and null processing option.
	 * @param defaultVal the default value.
	 * @param nullBehaviour the null processing option
	 */
	public CaseNonLazy(Object defaultVal, NullBehaviour nullBehaviour) {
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
		if(n>=3)
			return true;
		else
			return false;
	}

	/**
	 * All arguments are already evaluated, unlike Case, so every branch value is computed even
	 * though only one is returned.
	 */
	@Override
	public Object eval(Object[] vals) throws EvaluationException {
		int nchild = vals.length;
		Object cond = vals[0];
		if(cond==null) {
			switch(nullBehaviour) {
			case ERROR: throw new IllegalParameterException(this,0,cond);
			case RETURN_NULL: return null;
			default: // continue and compare to each argument
			}
		}
		
		// Comparisons are pairs starting at index 1, e.g. with 5 values the pairs are (1,2) and
		// (3,4); the first match wins.
		for(int i=1; i<nchild-1; i+=2) {
			Object test = vals[i];
			if((cond!=null && cond.equals(test)) || (cond==null && test==null)) {
					Object res = vals[i+1];
					return res;
			}
		}
		// if leftover
		if(nchild%2==0) {
			Object res = vals[nchild-1];
			return res;
		} else if(nchild%2==0)
			return vals[nchild-1];
		// or has default
		else if(hasDefault)
			return defaultVal;
		// say has not matched
		else
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("misc.functions.Case.NoArgumentsMatch"),getName(),cond));
	}	

}
