/*
 * Builds a list of doubles that starts at the left operand and steps by one without passing the
 * right operand, using the ListProcessor set by init.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

/**
 * Creates a range from two numbers
 */
public class Range extends BinaryFunction implements JepComponent {

    private static final long serialVersionUID = 1L;
    ListProcessor lp;
    
    @Override
    public Object eval(Object left, Object right) throws EvaluationException {
        Double lower = (Double)left;
        Double upper = (Double)right;
        
        double diff = upper-lower;
        // For 1.0 and 3.5, diff is 2.5 and n is 2, giving 1.0, 2.0, 3.0; when upper is below
        // lower, n is negative and the list is empty.
        int n = (int) Math.floor(diff);
        
        java.util.List<Object> list = lp.makeList();
        for(int i=0;i<=n;i++) {
            list.add(lower+i);
        }

        return lp.fromList(list);
    }

    public void init(Jep jep) {
        lp = jep.getAdditionalComponent(ListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        return new Range();
    }
}
