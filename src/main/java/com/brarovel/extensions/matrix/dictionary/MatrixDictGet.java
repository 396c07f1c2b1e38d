/*
 * Looks up a key in a matrix, vector, list or map and returns the value stored for it. Keys are
 * compared with the eq method of the FieldI given at construction. Matrix and vector inputs are
 * handled here, while list and map inputs go to the inherited overloads. A matrix holds one entry
 * per row, with the key in column 0 and the value in column 1.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.misc.dictionary.Get;

import java.util.List;
import java.util.Map;

public class MatrixDictGet extends Get {
    
    private static final long serialVersionUID = 410L;
    
    protected FieldI mf;

    public MatrixDictGet(Object nullVal, FieldI mf) {
        super(nullVal);
        this.mf = mf;
    }

    @Override
    public Object eval(Object r, Object key) throws EvaluationException {
        // MatrixI is tested before VectorI, so an object that implements both is read as a matrix.
        // Any other type is rejected as parameter 0.
        if(r instanceof MatrixI) {
            return eval((MatrixI)r, key);
        }
        else if(r instanceof VectorI) {
            return eval((VectorI)r, key);
        }
        else if(r instanceof List) {
            return eval((List)r, key);
        }
        else if(r instanceof Map) {
            return eval((Map)r, key);
        }
        throw new IllegalParameterException(this,0,r);
    }

    /**
     * A vector holds keys only, so a match returns nullValue. For example, key 3 in [1,3] gives
     * nullValue, while key 5 goes to the zero-length fallback with this function's name.
     */
    protected Object eval(VectorI v, Object key) throws EvaluationException {
        for(Object o:v) {
            if(equals(key,o)) {
                return nullValue;
            }
        }
        return zeroLengthResultOrException(getName());
    }
    
    protected Object eval(MatrixI m, Object key) throws EvaluationException {
        int n = m.getNRows();
        for(int i=0; i<n; ++i) {
            // Only column 0 is compared. For example, [[1,10],[2,20]] with key 2 matches row 1 and
            // returns 20. A one-column matrix returns nullValue on a match.
            if(equals(key, m.getEle(i,0))) {
                if(m.getNCols()>1) {
                    return m.getEle(i,1);
                }
                else {
                    return nullValue;
                }
            }
        }
        return zeroLengthResultOrException(getName());
    }

    @Override
    protected boolean equals(Object arg1, Object arg2)
            throws EvaluationException {
        return mf.eq(arg1, arg2);
    }
    

}
