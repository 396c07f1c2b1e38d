package com.brarovel.extensions.field.functions;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.UnaryFunction;

/**
 * Absolute value function, must be >=0.
 *
 */
public class FieldAbs extends UnaryFunction {
    
    /** Versioning */
    private static final long serialVersionUID = 350L;
    
    /** The field instance */
    final FieldI field;
    
    /** The 0 element */
    final Object zero;

    /**
     * Constructor.
     *
     * @param field FieldI
     */
    public FieldAbs(FieldI field) {
        // The field is kept, and zero is looked up once here rather than on every eval.
        this.field = field;
        this.zero = field.getZero();
    }

    /**
     * Returns the absolute value.
     *
     * @param x the argument
     * @return the absolute value of x
     * @throws com.brarovel.jep.EvaluationException on evaluation error
     */
    @Override
    public Object eval(Object x) throws EvaluationException {
        // Non-negative values are returned as the same object; anything else is negated by the
        // field.
        if (field.ge(x, zero))
            return x;
        return field.neg(x);
    }

}
