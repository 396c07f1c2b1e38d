/*
 * Returns the longest prefix of a list whose elements all satisfy a predicate function given as
 * the first argument. The list comes from the ListProcessor set in init, which also builds the
 * result.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.PostfixMathCommandI;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.List;
import java.util.Stack;

/**
 * Keeps the leading elements of a list for which the function returns true.
 */
public class WhileFilter extends BinaryFunction implements JepComponent {
    private static final long serialVersionUID = 400L;
    ListProcessor lp;

    @Override
    public Object eval(Object o1, Object o2) throws EvaluationException {
        PostfixMathCommandI fun = asType(PostfixMathCommandI.class, 0, o1);
        Iterable<Object> l  = lp.fromArgs(o2);
        var p = lp.makeList();
        // One stack is reused for every element: each element is pushed before fun runs, and the
        // Boolean result is popped straight after.
        var stack = new Stack<Object>();
        for(var o: l) {
            stack.push(o);
            fun.run(stack);
            boolean v = ((Boolean)stack.pop()).booleanValue();
            // Stops at the first false: with x<3 on [1,2,5,1], the result is [1,2], and the final
            // 1 is never tested.
            if( !v ) break;
            p.add(o);
        }
        return lp.fromList(p);
    }

    @Override
    public void init(Jep jep) {
        lp = jep.getAdditionalComponent(ListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        return new WhileFilter();
    }
}
