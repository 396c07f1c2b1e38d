package com.brarovel.jep.functions;

import java.util.Stack;
import java.util.Vector;

/**
 * Takes items from the stack and returns as a Vector
 */
public class List
	extends
		PostfixMathCommand {
	private static final long serialVersionUID = 300L;

	public List() {
		numberOfParameters = -1;
	}

	/**
	 * Pops the current number of parameters from the stack
	 * and pushes them, in their original order, as a Vector.
	 * @param inStack The stack on which to perform the function
	 */
	public void run(Stack<Object> inStack) {
		Vector<Object> res;
		// Pops run from the last slot back, so the first-pushed argument ends at index 0. Pushes
		// a, b, c pop c into slot 2.
		if (curNumberOfParameters > 0) {
            res = new Vector<Object>(curNumberOfParameters);
            // setSize is needed so setElementAt at each slot is in range.
            res.setSize(curNumberOfParameters);

			for (int i = curNumberOfParameters - 1; i >= 0; i--) {
				Object param = inStack.pop();
				res.setElementAt(param, i);
			}
		} else
			res = new Vector<Object>(0);
		inStack.push(res);
	}
}
