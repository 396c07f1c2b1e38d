/*
 * Extends map construction so that a single matrix or vector argument becomes a map. Matrix rows
 * give key/value pairs, and vector elements become keys mapped to nullValue. Every other call goes
 * to the inherited eval.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.misc.dictionary.MakeMap;

import java.util.Map;
import java.util.function.Supplier;

public class MatrixDictMakeMap extends MakeMap {

	private static final long serialVersionUID = 410L;

	public MatrixDictMakeMap(Type type) {
        super(type);
    }

    public MatrixDictMakeMap(Supplier<Map<Object,Object>> sup) {
        super(sup);
    }

     
    @Override
    public Object eval(Object[] params) throws EvaluationException {
        // Only one-argument calls with a matrix or vector are handled here. A single list or map
        // argument, and any call with more arguments, falls through to super.
        if(curNumberOfParameters==1) {
            Object r = params[0];
            if(r instanceof MatrixI) {
                return  evalm((MatrixI)r);
            }
            else if(r instanceof VectorI) {
                return evalv((VectorI)r);
            }
        }
        return super.eval(params);
    }

    private Object evalv(VectorI v) {
        // sup supplies a new map on each call, so results are not shared between evaluations.
        Map<Object,Object> map = sup.get();
        for(Object o : v) {
            map.put(o,nullValue);
        }
        return map;
    }

    private Object evalm(MatrixI m) throws EvaluationException {
        Map<Object,Object> map = sup.get();
        int nr = m.getNRows();
        int nc = m.getNCols();
        // For example, [[a,1],[b,2]] gives {a=1, b=2}, and a one-column matrix maps each key to
        // nullValue. Under Map.put, a repeated key keeps the value from its last row.
        for(int i=0; i<nr; ++i) {
            if(nc > 1) {
                map.put(m.getEle(i, 0), m.getEle(i, 1));
            }
            else {
                map.put(m.getEle(i, 0), nullValue);
            }
        }
        return map;
    }


}
