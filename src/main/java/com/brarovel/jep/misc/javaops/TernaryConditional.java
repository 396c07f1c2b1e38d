/*
 * Chooses between the second and third operand of c ? a : b. A number counts as true when it is
 * not zero, and a Boolean counts as itself. Any other condition type raises
 * IllegalParameterException. evaluate computes only the chosen branch, while run receives all
 * three values already evaluated on the stack.
 */
package com.brarovel.jep.misc.javaops;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.functions.CallbackEvaluationI;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.PostfixMathCommand;
import com.brarovel.jep.parser.Node;

import java.util.Stack;

/**
 * This implementation supports numbers and booleans
 * as the values of the conditional
 *
 */
public class TernaryConditional extends PostfixMathCommand implements
		CallbackEvaluationI {

	private static final long serialVersionUID = 300L;

	public TernaryConditional() {
		super(3);
	}
	
	@Override
	public void run(Stack<Object> aStack) throws EvaluationException {
		// Operands come off the stack in reverse order, so the first pop is the third operand.
		Object rhs = aStack.pop();
		Object middle = aStack.pop();
		Object lhs = aStack.pop();
		
		if(lhs instanceof Number) {
		    // NaN is not equal to zero, so a NaN condition picks the middle operand.
		    if(((Number) lhs).doubleValue()!=0) {
				aStack.push(middle);
			} else {
				aStack.push(rhs);
			}	
		} else if(lhs instanceof Boolean) {
			if( (Boolean) lhs) {
				aStack.push(middle);
			} else {
				aStack.push(rhs);
			}
		} else {
			throw new IllegalParameterException(this,0,lhs);
		}
	}

	@Override
	public Object evaluate(Node node, Evaluator pv) throws EvaluationException {
		// Only the chosen child is evaluated. With c true, c ? x++ : y++ changes x and leaves y
		// alone.
		Object lhs = pv.eval(node.jjtGetChild(0));
		
		if(lhs instanceof Number) {
            if(((Number) lhs).doubleValue()!=0) {
				Object mid = pv.eval(node.jjtGetChild(1));
				return mid;
			} else {
				Object rhs = pv.eval(node.jjtGetChild(2));
				return rhs;
			}	
		} else if(lhs instanceof Boolean) {
			if( (Boolean) lhs) {
				Object mid = pv.eval(node.jjtGetChild(1));
				return mid;
			} else {
				Object rhs = pv.eval(node.jjtGetChild(2));
				return rhs;
			}
		} else {
			throw new IllegalParameterException(this,0,lhs);
		}
	}

}
