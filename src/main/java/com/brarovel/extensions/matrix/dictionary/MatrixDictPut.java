/*
 * Sets the value stored for an existing key in a matrix, vector, list or map. The matrix case
 * writes in place and returns the previous value. Keys are compared with the FieldI's eq. A key
 * that is absent from a matrix or vector goes to the zero-length helper, whose message is built by
 * getErrorMessage.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.functions.ZeroLengthBehaviourI;
import com.brarovel.jep.misc.dictionary.Put;

import java.util.List;
import java.util.Map;

public class MatrixDictPut extends Put implements ZeroLengthBehaviourI.DefaultZeroLengthBehaviourI {

    private static final long serialVersionUID = 410L;
    protected FieldI mf;
    /**
     * Each instance owns its helper, and getZeroLengthHelper returns it.
     */
    protected ZeroLengthBehaviourI.ZeroLengthHelper zeroLengthHelper = new ZeroLengthBehaviourI.ZeroLengthHelper();

    public MatrixDictPut(Type type, Object nullVal, FieldI mf) {
        super(type, nullVal);
        this.mf = mf;
   }

    @Override
    public Object eval(Object[] params) throws EvaluationException {
        Object r = params[0];
        Object key = params[1];
        // The two-argument form carries no value, so nullValue stands in for it and the call acts
        // as a membership check.
        Object value = (curNumberOfParameters==2) ? nullValue : params[2];
        if(r instanceof MatrixI) {
            return eval((MatrixI)r, key, value);
        }
        else if(r instanceof VectorI) {
            return eval((VectorI)r, key, value);
        }
        else if(r instanceof List) {
            return eval((List)r, key, value);
        }
        else if(r instanceof Map) {
            return eval((Map)r, key, value);
        }
        throw new IllegalParameterException(this,0,r);
    }
    
    @SuppressWarnings("unchecked")
    protected Object eval(MatrixI m, Object key, Object value) throws EvaluationException {
        int n = m.getNRows();
        int nc = m.getNCols();
        // This check runs before the search, so a three-argument put on a one-column matrix fails
        // even when the key is absent.
        if(nc < 2 && curNumberOfParameters==3) {
            throw new EvaluationException(JepMessages.format("matrix.dictionary.MatrixMustHaveMoreThanOneColumn", m));
        }
        for(int i=0; i<n; ++i) {
            // For example, put([[1,10],[2,20]], 2, 99) returns 20 and leaves row 1 as [2,99]. Only
            // the first matching row is changed.
            if(equals(key, m.getEle(i,0))) {
                if(nc>1) {
                    Object oldValue = m.getEle(i,1);
                    m.setEle(i,1,value);
                    return oldValue;
                }
                else {
                    // This branch is reached only with two arguments, because a one-column matrix
                    // with three arguments was rejected above.
                    return nullValue;
                }
            }
        }
        // The key's text, rather than the function name, is passed to the fallback.
        return zeroLengthResultOrException(key.toString());
    }

    protected Object eval(VectorI v, Object key, Object value) throws EvaluationException {
        // A vector has no value column, so a three-argument put is refused. The two-argument form
        // only reports whether the key is present.
        if(curNumberOfParameters==3) {
            throw new EvaluationException(JepMessages.format("matrix.dictionary.MatrixMustHaveMoreThanOneColumn", v));
        }
        else {
            for(Object o:v) {
                if(equals(key,o)) {
                    return nullValue;
                }
            }
        }
        return zeroLengthResultOrException(key.toString());
    }
    
    @Override
    protected boolean equals(Object arg1, Object arg2)
            throws EvaluationException {
        return mf.eq(arg1, arg2);
    }

    @Override
    public ZeroLengthBehaviourI getZeroLengthHelper() {
        return zeroLengthHelper;
    }

    
    @Override
    public String getErrorMessage(String key) {
        return JepMessages.format("misc.dictionary.KeyNotFound", key);
    }


}
