/*
 * Returns the values of a dictionary-like value as a vector built by the MatrixFactoryI, matching
 * the entry order of the keys. Matrices give column 1, maps give their values, and lists give the
 * second element of each entry. Entries without a value column, including every vector element,
 * yield nullValue. Any other input goes to the inherited eval.
 */
package com.brarovel.extensions.matrix.dictionary;

import com.brarovel.extensions.matrix.MatrixFactoryI;
import com.brarovel.extensions.matrix.MatrixI;
import com.brarovel.extensions.matrix.VectorI;
import com.brarovel.jep.EvaluationException;
import com.brarovel.jep.JepMessages;
import com.brarovel.jep.misc.dictionary.Values;

import java.util.List;
import java.util.Map;

public class MatrixDictValues extends Values {
  
    private static final long serialVersionUID = 410L;

    protected MatrixFactoryI mf;
    
    public MatrixDictValues(Object nullVal, MatrixFactoryI mf) {
        super(nullVal);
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
        else  {
            return super.eval(r);
        }
    }
    
    protected VectorI eval(MatrixI m) throws EvaluationException {
        int n = m.getNRows();
        Object[] a = new Object[n];
        for(int i=0; i<n; ++i) {
            // A one-column matrix has no value column, so each row gives nullValue. For example,
            // [[a,1],[b,2]] gives [1,2].
            a[i] = (m.getNCols()>1) ? (m.getEle(i, 1)) : nullValue;
        }
        return mf.newVector(a);
    }

    protected VectorI eval(VectorI v) throws EvaluationException {
        int n = v.getNEles();
        Object[] a = new Object[n];
        for(int i=0; i<n; ++i) {
            // Vector elements are keys with no stored value, so the result has the same length,
            // filled with nullValue.
            a[i] = nullValue;
        }
        return mf.newVector(a);
    }

  
    @Override
    protected VectorI eval(Map<Object, Object> map) throws EvaluationException {
        // Values come out in the map's own iteration order.
        return mf.newVector(map.values());
    }

    @Override
    protected VectorI eval(List<?> list) throws EvaluationException {
        Object[] a = new Object[list.size()];
        int i = 0;
        for(Object o : list) {
            try {
                List l = (List)o;
                // For example, [[a,1],[b]] gives [1, nullValue]. An entry that is not a list is
                // reported as an EvaluationException naming that entry.
                if(l.size()>1)
                    a[i++] =  l.get(1);
                else 
                    a[i++] =  nullValue;
            } catch (ClassCastException e) {
                throw new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", o));
            } catch (IndexOutOfBoundsException e) {
                throw new EvaluationException(JepMessages.format("misc.dictionary.AllEntriesShouldBeLists", o));
            }
        }
        return mf.newVector(a);
    }

 }
