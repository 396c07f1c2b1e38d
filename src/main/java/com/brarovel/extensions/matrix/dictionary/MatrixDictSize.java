/*
 * Counts the entries of a dictionary-like value. A matrix has one entry per row and a vector one
 * per element, and other inputs go to the inherited eval.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.misc.dictionary.Size;

public class MatrixDictSize extends Size {

	private static final long serialVersionUID = 410L;


    @Override
    public Object eval(Object r) throws EvaluationException {
        if(r instanceof MatrixI) {
            return eval((MatrixI)r);
        }
        else if(r instanceof VectorI) {
            return eval((VectorI)r);
        }
        else {
            return super.eval(r);
        }
    }
    
    protected Object eval(MatrixI m)  {
        // A 3x2 matrix reports 3, because columns do not add entries.
        return m.getNRows();
    }

    protected Object eval(VectorI v)  {
        return v.getNEles();
    }
}
