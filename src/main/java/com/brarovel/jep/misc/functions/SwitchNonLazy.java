package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.NaryFunction;

import java.text.MessageFormat;

/** Non-lazy version of the switch function.  This uses the evaluated values of
 * it's parameters rather than the unevaluated parse nodes.
 *
 */
public class SwitchNonLazy extends NaryFunction
{
private static final long serialVersionUID = 330L;

public enum NullBehaviour { ERROR, RETURN_NULL };

NullBehaviour nullBehaviour = NullBehaviour.ERROR;

public SwitchNonLazy() {
	super(-1);
}

public SwitchNonLazy(NullBehaviour nullBehaviour) {
	super(-1);
	this.nullBehaviour=nullBehaviour;
}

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
public Object eval(Object[] args) throws EvaluationException
{
	// Unlike Switch, every argument was evaluated before this call, including unselected ones.
	Object cond = args[0];

	if(cond==null && nullBehaviour==NullBehaviour.RETURN_NULL)
		return null;

	// throws exception if cond is not integer
	int index = asStrictInt(0,cond);

	// range check and throw exception
	if(index<args.length&&index>0) {
		// args[0] is the selector, so index 1 returns the first value.
		Object res = args[index];
		return res;
	} else
		throw new EvaluationException(
				MessageFormat.format(
						JepMessages.getString("functions.IndexOutOfRangeMax"),
						getName(),
						index,
						args.length-1
		));
}

}
