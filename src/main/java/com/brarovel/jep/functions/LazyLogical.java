/*
 * Evaluates a two-operand logical operator straight from the parse tree, choosing AND or OR by id,
 * and evaluates the right operand only when the left one does not already decide the result.
 * Operands may be Booleans or, unless numbers are disallowed, Numbers that count as true when
 * non-zero.
 */
package com.brarovel.jep.functions;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Evaluator;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.parser.Node;

import java.text.MessageFormat;

/**
 * Gives a lazy evaluation of logical binary operations. i.e. the right hand side
 * is only evaluated if necessary.
 */

public class LazyLogical extends PostfixMathCommand implements
        CallbackEvaluationI {
	private static final long serialVersionUID = 300L;
	protected final int id;

    /**
     * Values passed as id to select the operator used in evaluate.
     */
    public static final int AND = 0, OR =1;
    
	protected boolean allowNumbers = true;
	
    public LazyLogical(int id_in) {
        id = id_in;
        numberOfParameters = 2;
    }

	/**
	 * @param disallowNumbers if true, arguments must evaluate to booleans rather than numbers
	 */
	public LazyLogical(int id_in, boolean disallowNumbers) {
        id = id_in;
        numberOfParameters = 2;
        allowNumbers = !disallowNumbers;
	}

	/**
	 * @param node 
	 * @param pv
	 * @return Object
	 * @throws EvaluationException 
	 */
	@Override
    public Object evaluate(Node node,Evaluator pv) throws EvaluationException {
        if (node.jjtGetNumChildren() != 2) {
            throw new EvaluationException(MessageFormat.format(
                    JepMessages.getString("functions.IncorrectNumberOfArgumentsExpected"), getName(), 2));
        }
        boolean lhsBool=false;
        Object lhsVal = pv.eval(node.jjtGetChild(0));
        if (lhsVal instanceof Boolean) {
        	lhsBool = (Boolean)lhsVal;
        } else if(allowNumbers && lhsVal instanceof Number) {
        	// Any non-zero value counts as true, including NaN, since NaN != 0.0 holds.
        	lhsBool = ((Number)lhsVal).doubleValue() != 0.0;
        } else {
            // The requirement text names what was expected, which depends on allowNumbers;
            // argument 0 marks the left side.
            throw new IllegalParameterException(this,0,allowNumbers ? JepMessages.getString("functions.ANumberOrBoolean") : JepMessages.getString("functions.ABoolean"),lhsVal);
        }
        
        // AND with a false left side or OR with a true one returns at once, so the right side's
        // errors and side effects never occur: in false && (1/0) the division is never evaluated.
        switch(id) {
        case AND:
        	if(!lhsBool) 
        		return Boolean.FALSE;
        	break;
        case OR:
        	if(lhsBool)
        		return Boolean.TRUE;
        	break;
        }
        
        // Once the left side has not decided the result, the right side alone is the answer for
        // both AND and OR.
        boolean rhsBool = false;
        Object rhsVal = pv.eval(node.jjtGetChild(1));
        if (rhsVal instanceof Boolean) {
            rhsBool = (Boolean) rhsVal;
        }
        else if(allowNumbers && rhsVal instanceof Number) {
        	rhsBool = ((Number)rhsVal).doubleValue() != 0.0;
        }
        else {
            throw new IllegalParameterException(this,1,allowNumbers ? JepMessages.getString("functions.ANumberOrBoolean") : JepMessages.getString("functions.ABoolean"),rhsVal);
        }
         
        return rhsBool;
    }

    public int getId() {
		return id;
	}

	public boolean isAllowNumbers() {
		return allowNumbers;
	}

}
