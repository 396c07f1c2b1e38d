package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.NaryFunction;

import java.text.MessageFormat;

/**
 * A non-lazy version of switchDefault which just uses the values of it parameters
 * not the parse nodes.
 *
 */public class SwitchDefaultNonLazy extends NaryFunction {
private static final long serialVersionUID = 330L;

public enum NullBehaviour { ERROR, RETURN_NULL };
protected NullBehaviour nullBehaviour = NullBehaviour.ERROR;

public SwitchDefaultNonLazy() {
	super(-1);
}

public SwitchDefaultNonLazy(NullBehaviour nullBehaviour) {
	super(-1);
	this.nullBehaviour=nullBehaviour;
}

@Override 
public boolean checkNumberOfParameters(int n) {
	// Needs a selector, at least one value and a default.
	if(n>2)
		return true;
	return false;
}

public NullBehaviour getNullBehaviour() {
	return nullBehaviour;
}

@Override
public Object eval(Object[] args) throws EvaluationException
{
	// Every argument is already evaluated before this call, even though only one is returned.
	Object cond = args[0];

	if(cond==null && nullBehaviour== NullBehaviour.RETURN_NULL)
		return null;

	Object res;
	int nchild = args.length;

	// throws exception if cond is not integer
	int index = asStrictInt(0,cond);

	// args[nchild-1] is the default. For example, (7,a,b) returns b, and so does index 2.
	if(index>=(nchild-1) ) {
		// index out of range return default value
		res = args[nchild-1];
	} else if(index>0) {
		res = args[index];
	} else {
		// index<=0
		throw new EvaluationException(
				MessageFormat.format(
						JepMessages.getString("functions.IndexOutOfRangeMax"),
						getName(),
						index,
						args.length-1
		));
	}
	return res;
}

}
