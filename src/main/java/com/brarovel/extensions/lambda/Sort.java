/*
 * Sorts the list given as the second argument using a two-argument comparison function given as
 * the first. The elements are copied into an ArrayList and sorted with a comparator that calls the
 * function through calcFun. The result is converted back by the ListProcessor obtained in init.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.JepRuntimeException;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;
import com.brarovel.jep.functions.NaryBinaryFunction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Stack;

public class Sort extends BinaryFunction implements JepComponent {
    private static final long serialVersionUID = 400L;
    ListProcessor lp;
    @Override
    public Object eval(Object o1, Object o2) throws EvaluationException {
        PostfixMathCommandI fun = asType(PostfixMathCommandI.class, 0, o1);
        // The sort is stable, so elements the function compares as 0 keep their order. The
        // function's result must be a Number.
        Comparator<Object> order = ( o3, o4) -> {
            double rv = 0;
            try {
                // Only the sign of the result counts: with fun(a,b) = a-b, comparing 3 with 1
                // gives 2, so 3 sorts after 1.
                var t = calcFun(fun, o3, o4);
                rv = ((Number)t).doubleValue();
            } catch (EvaluationException ex) {
                // A Comparator cannot throw checked exceptions, so the EvaluationException is
                // wrapped here and unwrapped in the catch around the sort.
                throw new JepRuntimeException(ex);
            }
            return Double.compare(rv, 0);
        };

        Iterable<Object> source = lp.fromArgs(o2);
        var sorted = new ArrayList<Object>();
        try {
            for (var o : source) {
                sorted.add(o);
            }
            sorted.sort(order);
        } catch(JepRuntimeException ex) {
            throw (EvaluationException)ex.getCause();
        }
        return lp.fromCollection(sorted);
    }


    /**
     * Calls fun with two arguments. Binary and n-ary binary functions are invoked directly; any
     * other function runs on a fresh stack with a pushed before b, and its result is popped from
     * the top.
     */
    Object calcFun(PostfixMathCommandI fun, Object a, Object b ) throws EvaluationException {
        // Rejects functions that cannot take two parameters before making any call.
        if (!fun.checkNumberOfParameters(2)) {
            throw new EvaluationException(
                    JepMessages.format("FunctionRequiresNArgumentsFoundN", fun.getName(), 2, fun.getNumberOfParameters()));
        }
        fun.setCurNumberOfParameters(2);
        if (fun instanceof BinaryFunction) {
            return ((BinaryFunction) fun).eval(a, b);
        } else if (fun instanceof NaryBinaryFunction) {
            return ((NaryBinaryFunction) fun).eval(a, b);
        } else {
            var stack = new Stack<Object>();
            stack.push(a);
            stack.push(b);
            fun.run(stack);
            return stack.pop();
        }
    }

    @Override
    public void init(Jep jep) {
        lp = jep.getAdditionalComponent(ListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        return new Sort();
    }
}
