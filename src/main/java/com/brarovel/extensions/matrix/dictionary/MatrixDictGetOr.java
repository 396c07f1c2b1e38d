/*
 * Like a dictionary get, but a missing key returns a caller-supplied default instead of failing.
 * Matrix and vector inputs are searched here, and list and map inputs go to the inherited
 * overloads. Keys are compared with the FieldI's eq.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.field.FieldI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.functions.IllegalParameterException;
import com.brarovel.jep.misc.dictionary.GetOr;

import java.util.List;
import java.util.Map;

public class MatrixDictGetOr extends GetOr {
    private static final long serialVersionUID = 410L;
        
    protected FieldI mf;

    public MatrixDictGetOr(Object nullVal, FieldI mf) {
        super(nullVal);
        this.mf = mf;
   }

    public Object eval(Object[] params) throws EvaluationException {
        // params must hold at least three elements, in this order: the container, the key and the
        // default.
        Object r = params[0];
        Object key = params[1];
        Object def = params[2];
        if(r instanceof MatrixI) {
            return eval((MatrixI)r, key, def);
        }
        else if(r instanceof VectorI) {
            return eval((VectorI)r, key, def);
        }
        else if(r instanceof List) {
            return eval((List)r, key, def);
        }
        else if(r instanceof Map) {
            return eval((Map)r, key, def);
        }
        throw new IllegalParameterException(this,0,r);
    }
    
    protected Object eval(MatrixI m, Object key, Object def) throws EvaluationException {
        int n = m.getNRows();
        for(int i=0; i<n; ++i) {
            // The first matching row wins. For example, key 7 in [[1,10],[2,20]] matches no row,
            // so def is returned. Key 1 returns 10.
            if(equals(key, m.getEle(i,0))) {
                if(m.getNCols()>1) {
                    return m.getEle(i,1);
                }
                else {
                    return nullValue;
                }
            }
        }
        return def;
    }

    protected Object eval(VectorI v, Object key, Object def) throws EvaluationException {
        for(Object o:v) {
            // A match in a vector carries no value, so it returns nullValue. def is returned only
            // when no element matches.
            if(equals(key,o)) {
                return nullValue;
            }
        }
        return def;
    }
    
    @Override
    protected boolean equals(Object arg1, Object arg2) throws EvaluationException {
        return mf.eq(arg1, arg2);
   }
}
