/*
 * Removes a dictionary entry using the inherited Remove logic, but compares keys with the FieldI's
 * eq.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.misc.dictionary.Remove;

public class MatrixDictRemove extends Remove {

    private static final long serialVersionUID = 410L;
    
    protected FieldI mf;

    public MatrixDictRemove(Object nullVal, FieldI mf) {
        super(nullVal);
        this.mf = mf;
    }

 
    /**
     * Overriding equality is the only change, so every inherited removal path uses field
     * comparison.
     */
    protected boolean equals(Object arg1, Object arg2)
            throws EvaluationException {
        return mf.eq(arg1, arg2);
    }
    
}
