package com.brarovel.jep.misc.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.ArrayFunctionBase;
import com.brarovel.jep.functions.Comparative;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

/**
 * Test to determine if an element is in a list of objects.
 *
 */
public class ElementOf extends ArrayFunctionBase {

	private static final long serialVersionUID = 350L;

	protected final Comparative comp;
	final boolean in;
	
	/**
	 * 
	 * Create an "in" operator.
	 * 
	 * @param comp a comparative object determining how to determine <code>a==b</code>
	 * @param elementOf if true then create an "in" operator, otherwise a "not in" operator
	 */
	public ElementOf(Comparative comp, boolean elementOf) {
		this.comp = comp;
		in = elementOf;
	}
	
	/** The algorithm used to determine whether the first element are amongst the rest.
	 * 
	 * @throws EvaluationException if thrown by the comparative object.
	 * 
	 */
	protected Object calc(Object first, List<Object> lst) throws EvaluationException {
		boolean match = false;
		// The search stops at the first value for which comp.eq is true.
		ListIterator<Object> itt = lst.listIterator(lst.size());
		while(itt.hasPrevious()) { // search from the end of the list
			Object val = itt.previous();
			if(comp.eq(first, val)) {
				match=true;
				break;
			}
		}
		// in chooses between membership and non-membership; with no list values, "in" gives false
		// and "not in" gives true.
		if(in)
			return Boolean.valueOf(match);
		else
			return Boolean.valueOf(!match);
	}

	/**
	 * Check that we have at least one argument.
	 * @throws EvaluationException if we have no arguments.
	 */
	@Override
	public void run(Stack<Object> stack) throws EvaluationException {
		// The first argument is pushed first, so it is popped last, after the list values.
		if(curNumberOfParameters==0) throwAtLeastOneExcep();
		List<Object> v = new ArrayList<Object>();
		for(int i=0; i<curNumberOfParameters-1;++i)
			addToArray(v,stack.pop());
		Object first = stack.pop();
		Object res = calc(first, v);
		stack.push(res);
	}
	
	/**
	 * This implementation of ElementOf does not use the standard calc(List&lt;Object&gt;) method.
	 * @throws EvaluationException Always thrown.
	 */
	@Override
	protected Object calc(List<Object> p) throws EvaluationException {
		throw new EvaluationException(getName()+JepMessages.getString("ElementOf.CalcMethodShouldNotBeCalled"));
	}
	
}
