/*
 * Returns the keys of a dictionary-like value as a vector built by the MatrixFactoryI. Matrices
 * give their column 0, vectors give themselves, maps give their key set, and lists give the first
 * element of each entry. Any other input goes to the inherited eval.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.misc.dictionary.Keys;

import java.util.List;
import java.util.Map;

public class MatrixDictKeys extends Keys {
    
    private static final long serialVersionUID = 410L;
    
    protected MatrixFactoryI mf;
    
    public MatrixDictKeys(MatrixFactoryI mf) {
        this.mf = mf;
    }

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
    
    protected VectorI eval(MatrixI m) throws EvaluationException {
        int n = m.getNRows();
        // The array has one slot per row, so a matrix with no rows gives an empty vector.
        Object[] a = new Object[n];
        for(int i=0; i<n; ++i) {
            a[i] = m.getEle(i, 0);
        }
        return mf.newVector(a);
    }

    protected VectorI eval(VectorI v) throws EvaluationException {
        // A vector is read as a set of keys, so the result is whatever mf.duplicate returns for
        // it.
        return mf.duplicate(v); 
    }

    @Override
    protected VectorI eval(Map<Object, Object> map) throws EvaluationException {
        // Keys come out in the map's own iteration order.
        return mf.newVector(map.keySet());
    }

    @Override
    protected VectorI eval(List<?> list) throws EvaluationException {
        Object[] a = new Object[list.size()];
        int i = 0;
        for(Object o : list) {
            try {
                // Each entry must be a non-empty list. For example, [[a,1],[b]] gives [a,b]. A
                // non-list entry raises ClassCastException and an empty entry raises
                // IndexOutOfBoundsException, and both are reported as one EvaluationException
                // naming that entry.
                Object key = ((List)o).get(0);
                a[i++] = key;
            } catch (ClassCastException e) {
                throw new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", o));
            } catch (IndexOutOfBoundsException e) {
                throw new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", o));
            }
        }
        return mf.newVector(a);
    }
}
