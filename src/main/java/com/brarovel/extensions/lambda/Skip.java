/*
 * Drops the first n elements of a list and returns the rest, where n is the first argument and the
 * list is the second. The ListProcessor fetched in init turns the argument into an iterable and
 * builds the result, so init must run before eval.
 */
package com.brarovel.extensions.lambda;

import com.brarovel.extensions.field.IntegerConvertor;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.Jep;
import com.brarovel.jep.JepComponent;
import com.brarovel.jep.functions.BinaryFunction;

import java.util.List;

public class Skip extends BinaryFunction implements JepComponent {
    private static final long serialVersionUID = 400L;
    ListProcessor lp;
    final IntegerConvertor ic;

    public Skip(IntegerConvertor ic){
        this.ic = ic;
    }

    public Skip() {
        this.ic = null;
    }

    @Override
    public Object eval(Object a1, Object a2) throws EvaluationException {
        // The optional IntegerConvertor is tried first; if it is absent or returns null, the
        // standard integer conversion of argument 0 is used.
        Integer n = null;
        if( ic != null ) {
            n = ic.convertToInt(a1);
        }
        if( n == null ){
            n = asInt(0, a1);
        }

        Iterable<Object> source;
        try {
            source = lp.fromArgs(a2);
        } catch(NullPointerException ex) {
            // With lp unset, init was never called. Any other NullPointerException is rethrown
            // unchanged.
            if( lp == null ) {
                throw new EvaluationException("map: list processor not set");
            }
            throw ex;
        }
        List<Object> vector = lp.makeList();
        int j=0;
        for(var o: source) {
            // Keeps indexes j >= n: n = 2 on [a,b,c] keeps [c]. An n of 0 or less keeps
            // everything, and an n past the end gives an empty list.
            if( j>=n)
                vector.add(o);
            j++;
        }
        return lp.fromList(vector);
    }

    @Override
    public void init(Jep jep) {
        lp = jep.getAdditionalComponent(ListProcessor.class);
    }

    @Override
    public JepComponent getLightWeightInstance() {
        // Shares the convertor; the copy has no list processor until its own init runs.
        return new Skip(ic);
    }
}
