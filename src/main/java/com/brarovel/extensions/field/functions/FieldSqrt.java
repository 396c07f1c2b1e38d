package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.UnaryFunction;

/**
 * Square root function. First transforms to interval [1/16,16] to find
 * a starting value, then uses successive approximations.
 *
 */
public class FieldSqrt extends UnaryFunction {
    
    /** Versioning */
    private static final long serialVersionUID = 350L;
    
    /** flag to set debugging behaviour */
    static final boolean DEBUG = false;

    /** The field instance */
    final FieldI f;

    /** 1 element */
    final Object one;

    /** 2 element */
    Object two;

    /** 4 element */
    Object four;

    /** 1/4 element */
    Object quarter;

    /** 16 element */
    Object sixteen;

    /** 1/16 element */
    Object sixteenth;

    /** Num of iterations for sqrt */
    int num_itts;

    /**
     * Constructor.
     *
     * @param field the field instance
     * @param num_itts number of iterations to attempt
     */
    public FieldSqrt(FieldI field, int num_itts) {
        this.f = field;
        this.one = field.getOne();
        // Constants are built from one by field arithmetic, so they are exact in the field's own
        // representation.
        try {
            this.two = field.add(one, one);
            this.four = field.add(two, two);
            sixteen = field.mul(four, four);
            quarter = field.div(one, four);
            sixteenth = field.div(one, sixteen);
        } catch (EvaluationException ex) {

        }
        this.num_itts = num_itts;
    }

    /**
     * Returns the square root.
     * @param n the value
     * @return sqrt(n)
     */
    @Override
    public Object eval(Object n) throws EvaluationException {

        int i;

        // sqrt(0) is 0; the scaling and Newton steps below never reach it.
        if(f.eq(n, f.getZero()))
            return n;

        Object m = n;
        Object nshift = one;

        // Dealing with large numbers -- iterate down 
        for(; f.ge(m, sixteen) ;) {
        	m = f.mul(m, sixteenth);
        	nshift = f.mul(nshift, four);
        	if(DEBUG)
        		System.out.println("n="+m+",shift="+nshift);        		
        }
        // Dealing with small numbers -- iterate up 
        for(; f.le(m, sixteenth) && !f.le(f.mul(m, sixteen), m) ; ) {
        	m = f.mul(m, sixteen);
        	nshift = f.mul(nshift, quarter);
           	if(DEBUG)
        		System.out.println("n="+m+",shift="+nshift);        		
        }

        i = 0;
        Object np = n;
        // The start is nshift alone, which ignores sqrt(m) and so lies within a factor of 4 of the
        // root.
        Object xp = nshift;
        Object x = nshift;

        // This is a Newton step, x=(x+n/x)/2, on the unscaled n. For n=100 it starts 4, 14.5, ...
        for (; i < num_itts; ) {
            Object sum = f.add(x, f.div(np, x));
            x = f.div(sum, two);
            ++i;
            // It stops early once a step leaves x unchanged under field equality; otherwise it
            // ends after num_itts steps.
            if (f.eq(x, xp))
                break;
            xp = x;
        }
        if (DEBUG)
            System.out.println("Num itts = " + i);
        return x;
    }

    /**
     * Get the number of iterations to attempt.
     * @return the number of iterations
     */
    public int getNum_itts() {
        return num_itts;
    }

    /**
     * Set the number of iterations to attempt.
     * @param num_itts the number of iterations
     */
    public void setNum_itts(int num_itts) {
        this.num_itts = num_itts;
    }

    /**
     * Returns a description of he square root object.
     *
     * @return str
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "FieldSqrt(" + f.getClass().getSimpleName() + "," + num_itts + ")";
    }

}
