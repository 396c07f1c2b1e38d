/*
 * Applies a one-parameter function to each element of a list and returns the results as a list,
 * using a ListProcessor set by init both to read the argument and to build the output.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.Stack;

public class Map extends BinaryFunction implements JepComponent {
    private static final long serialVersionUID = 400L;
    ListProcessor lp;

    @Override
    public Object eval(Object fn, Object arg) throws EvaluationException {
        PostfixMathCommandI fun = (PostfixMathCommandI) fn;
        if(!fun.checkNumberOfParameters(1)) {
            throw new EvaluationException(JepMessages.format("FunctionRequiresNArgumentsFoundN", 
                    "lambda", 1, fun.getNumberOfParameters() ));
        }
        fun.setCurNumberOfParameters(1);
        Iterable<Object> iterable;
        try {
            iterable = lp.fromArgs(arg);
        } catch(NullPointerException ex) {
            if (lp==null) {
                throw new EvaluationException("map: list processor not set");    
            } else {
                throw ex;
            }
        }
        
        java.util.List<Object> list = lp.makeList();
        Stack<Object> stack = new Stack<Object>();
        // Each element is pushed, run consumes it and leaves one result, and that result is
        // popped, so the stack is empty again before the next element.
        for(Object ele:iterable) {
            stack.push(ele);
            fun.run(stack);            
            list.add(stack.pop());
        }
        return lp.fromList(list);
    }

    @Override
    public void init(Jep jep) {
        lp = jep.getAdditionalComponent(ListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        return new Map();
    }
}
