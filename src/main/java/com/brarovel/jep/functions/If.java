package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.parser.Node;
import com.brarovel.jep.standard.Complex;

import java.text.MessageFormat;

/**
 * The implementation of  the if-then-else structure that for convenience we refer to
 * as a function. The syntax is the same as that for functions, i.e. 'If ( &lt;cond&gt;,
 * &lt;option1&gt;, &lt;option2&gt;, optional &lt;option3&gt;)'.   if cond is TRUE or positive option1 is
 * evaluated, else if it is FALSE or negative option2 is evaluated, else (zero) option3
 * is evaluated, or option2 if there is no option3.
 * 
 * If needed, only the required option is evaluated. For example, for which
 * x==0, the expression If ( x >0, 1/x, 20)does not generate a error.
 */
public class If extends PostfixMathCommand implements CallbackEvaluationI {

	private static final long serialVersionUID = 300L;

	public If() {
		// -1 means a variable count; checkNumberOfParameters sets the allowed counts.
		numberOfParameters = -1;
	}

	/**
	 * Value returned when there are only two arguments and the condition is false
	 */
	protected Object falseValue=null;
	
	/**
	 * @param falseValue the value to return if there are two arguments and the condition is false
	 */
	public If(Object falseValue) {
		// A non-null falseValue is what makes the two-argument form legal.
		this.falseValue=falseValue;
	}
	
	/**
	 * @return boolean
	 */
	public boolean checkNumberOfParameters(int n) {
		
		// Two arguments are allowed only when a falseValue exists to return.
		if (n == 3 || n == 4 || (n==2 && falseValue!=null)) return true;
		return false;
	}

	/**
	 * @param node 
	 * @param pv
	 * @return Object
	 * @throws EvaluationException 
	 */
	public Object evaluate(Node node,Evaluator pv) throws EvaluationException {
		int num = node.jjtGetNumChildren();
		// The node comes straight to this method, so the count is checked here.
		if (!checkNumberOfParameters(num)) {
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.IncorrectNumberOfArguments"), getName(), num));
		}
		
		
		// Only the condition is evaluated up front; after it, at most one branch is evaluated.
		Object condVal = pv.eval(node.jjtGetChild(0));
		if (condVal instanceof Boolean) {
			if (((Boolean) condVal).booleanValue())
				return pv.eval(node.jjtGetChild(1));
			else if (num == 2)
				return falseValue;
			else
				return pv.eval(node.jjtGetChild(2));
		}

		double val;
		// Only the real part counts, so 0+5i is treated as zero.
		if (condVal instanceof Complex)
			val = ((Complex) condVal).re();
		else if (condVal instanceof Number) {
			val = ((Number) condVal).doubleValue();
			// A NaN condition is returned as NaN, and no branch is evaluated.
			if (Double.isNaN(val))
				return val;
		} else {
			throw new EvaluationException(MessageFormat.format(JepMessages.getString("functions.If.ConditionMustBeBooleanOrNumber"), getName(),condVal.toString()));
		}

		if (val > 0)
			return pv.eval(node.jjtGetChild(1));
		else {
			if(num==2) 
				return falseValue;
			// A negative value, or zero with only three arguments, picks option2. Zero with four
			// arguments picks option3.
			if( num == 3 || val<0) 
				return pv.eval(node.jjtGetChild(2));
			return pv.eval(node.jjtGetChild(3));
		}
	}

	
	public Object getFalseValue() {
		return falseValue;
	}



}
